/*
 * A Parcelable that keeps no fields: CREATOR returns an empty instance, and the Parcel carries no
 * data for it either way.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Processing details of a TransactionDTO; nothing in it is read.
 */
public class ProcessingDetails implements Parcelable
{

	public static final Parcelable.Creator<ProcessingDetails> CREATOR = new Creator<ProcessingDetails>()
	{

		public ProcessingDetails createFromParcel(Parcel in)
		{
			return new ProcessingDetails(in);
		}

		public ProcessingDetails[] newArray(int size)
		{
			return (new ProcessingDetails[size]);
		}

	};

	protected ProcessingDetails(Parcel in)
	{
	}

	public ProcessingDetails()
	{}

	/**
	 * Nothing is written; adding a field means writing it here and reading it in the Parcel
	 * constructor, in the same order.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
	}

	public int describeContents()
	{
		return 0;
	}

}
