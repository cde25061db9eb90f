/*
 * Parcelable with no state: CREATOR builds an empty instance, and nothing is written to or read
 * from the Parcel.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Approval details of a TransactionDTO; nothing in it is read.
 */
public class ApprovalDetails implements Parcelable
{

	public static final Parcelable.Creator<ApprovalDetails> CREATOR = new Creator<ApprovalDetails>()
	{

		public ApprovalDetails createFromParcel(Parcel in)
		{
			return new ApprovalDetails(in);
		}

		public ApprovalDetails[] newArray(int size)
		{
			return (new ApprovalDetails[size]);
		}

	};

	protected ApprovalDetails(Parcel in)
	{
	}

	public ApprovalDetails()
	{}

	/**
	 * Writes nothing, so the Parcel constructor reads nothing; any field added here must be read
	 * back there in the same order.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
	}

	public int describeContents()
	{
		return 0;
	}

}
