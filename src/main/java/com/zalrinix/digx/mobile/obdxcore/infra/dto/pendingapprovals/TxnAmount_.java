/*
 * Uses the same two-value layout as TxnAmount, currency then amount, but is a separate class.
 * Passed through writeValue, the recorded class name makes it rebuild as TxnAmount_, so casting
 * the result to TxnAmount fails.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

public class TxnAmount_ implements Parcelable
{

	public static final Parcelable.Creator<TxnAmount_> CREATOR = new Creator<TxnAmount_>()
	{

		public TxnAmount_ createFromParcel(Parcel in)
		{
			return new TxnAmount_(in);
		}

		public TxnAmount_[] newArray(int size)
		{
			return (new TxnAmount_[size]);
		}

	};
	private String currency;
	private Double amount;

	/**
	 * Reads currency then amount to match writeToParcel; either may come back null.
	 */
	protected TxnAmount_(Parcel in)
	{
		this.currency = ((String) in.readValue((String.class.getClassLoader())));
		this.amount = ((Double) in.readValue((Double.class.getClassLoader())));
	}

	public TxnAmount_()
	{}

	public String getCurrency()
	{
		return currency;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	public Double getAmount()
	{
		return amount;
	}

	public void setAmount(Double amount)
	{
		this.amount = amount;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(currency);
		dest.writeValue(amount);
	}

	public int describeContents()
	{
		return 0;
	}

}
