/*
 * Holds one masked account value and lets Android flatten it into a Parcel, so it can travel in an
 * Intent or Bundle. CREATOR rebuilds it through the protected Parcel constructor, which must read
 * exactly what writeToParcel writes.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account shown in a TransactionSnapshot, by its masked value.
 */
public class AccountId implements Parcelable
{

	public static final Parcelable.Creator<AccountId> CREATOR = new Creator<AccountId>()
	{

		public AccountId createFromParcel(Parcel in)
		{
			return new AccountId(in);
		}

		public AccountId[] newArray(int size)
		{
			return (new AccountId[size]);
		}

	};
	private String displayValue;

	protected AccountId(Parcel in)
	{
		// Parcel.readValue gives back null when null was written, so an account with no display
		// value survives the round trip.
		this.displayValue = ((String) in.readValue((String.class.getClassLoader())));
	}

	public AccountId()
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
		return 0;
	}

}
