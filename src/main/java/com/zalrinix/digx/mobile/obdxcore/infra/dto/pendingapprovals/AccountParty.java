/*
 * A Parcelable with no fields: writeToParcel puts nothing in the Parcel, and the Parcel
 * constructor takes nothing out.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account party of a TransactionDTO; nothing in it is read.
 */
public class AccountParty implements Parcelable
{

	public static final Parcelable.Creator<AccountParty> CREATOR = new Creator<AccountParty>()
	{

		public AccountParty createFromParcel(Parcel in)
		{
			return new AccountParty(in);
		}

		public AccountParty[] newArray(int size)
		{
			return (new AccountParty[size]);
		}

	};

	protected AccountParty(Parcel in)
	{
	}

	public AccountParty()
	{}

	/**
	 * Writes nothing; a field added later must be written here and read back in the Parcel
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
