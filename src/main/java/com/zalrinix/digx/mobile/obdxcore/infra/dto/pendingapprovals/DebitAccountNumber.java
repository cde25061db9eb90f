/*
 * Holds the masked debit account value of a snapshot and makes it Parcelable. The single string
 * goes out through writeToParcel and comes back in the protected constructor that CREATOR calls;
 * both sides must agree on the order.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Debit account of a TransactionSnapshot, by its masked value.
 */
public class DebitAccountNumber implements Parcelable
{

	public static final Parcelable.Creator<DebitAccountNumber> CREATOR = new Creator<DebitAccountNumber>()
	{

		public DebitAccountNumber createFromParcel(Parcel in)
		{
			return new DebitAccountNumber(in);
		}

		public DebitAccountNumber[] newArray(int size)
		{
			return (new DebitAccountNumber[size]);
		}

	};
	private String displayValue;

	protected DebitAccountNumber(Parcel in)
	{
		this.displayValue = ((String) in.readValue((String.class.getClassLoader())));
	}

	public DebitAccountNumber()
	{}

	public String getDisplayValue()
	{
		return displayValue;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		// writeValue tags the value with its type, which is what lets the String-typed readValue
		// in the constructor rebuild it, null included.
		dest.writeValue(displayValue);
	}

	public int describeContents()
	{
		return 0;
	}

}
