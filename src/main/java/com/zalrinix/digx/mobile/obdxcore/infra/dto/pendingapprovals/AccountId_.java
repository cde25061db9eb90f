/*
 * Carries the masked value of a transaction's account as a Parcelable. writeToParcel stores the
 * single string and CREATOR hands the Parcel to the protected constructor, which reads it back in
 * the same position.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account of a TransactionDTO (debit or credit side), by its masked value.
 */
public class AccountId_ implements Parcelable
{

	public static final Parcelable.Creator<AccountId_> CREATOR = new Creator<AccountId_>()
	{

		public AccountId_ createFromParcel(Parcel in)
		{
			return new AccountId_(in);
		}

		public AccountId_[] newArray(int size)
		{
			return (new AccountId_[size]);
		}

	};
	private String displayValue;

	protected AccountId_(Parcel in)
	{
		this.displayValue = ((String) in.readValue((String.class.getClassLoader())));
	}

	public AccountId_()
	{}

	public String getDisplayValue()
	{
		return displayValue;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(displayValue);
	}

	/**
	 * Zero means the flattened form holds no file descriptors, which is true for a lone string.
	 */
	public int describeContents()
	{
		return 0;
	}

}
