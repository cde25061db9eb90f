/*
 * Carries the masked debit account value of a transaction as a Parcelable. CREATOR rebuilds an
 * instance from a Parcel through the protected constructor, which reads the one string that
 * writeToParcel puts in.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Debit account of a TransactionDTO, by its masked value.
 */
public class DebitAccountNumber_ implements Parcelable
{

	public static final Parcelable.Creator<DebitAccountNumber_> CREATOR = new Creator<DebitAccountNumber_>()
	{

		public DebitAccountNumber_ createFromParcel(Parcel in)
		{
			return new DebitAccountNumber_(in);
		}

		public DebitAccountNumber_[] newArray(int size)
		{
			return (new DebitAccountNumber_[size]);
		}

	};
	private String displayValue;

	protected DebitAccountNumber_(Parcel in)
	{
		this.displayValue = ((String) in.readValue((String.class.getClassLoader())));
	}

	public DebitAccountNumber_()
	{}

	public String getDisplayValue()
	{
		return displayValue;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(displayValue);
	}

	public int describeContents()
	{
		// Zero: the flattened data contains no file descriptors, so no special marshalling flag is
		// needed.
		return 0;
	}

}
