/*
 * Holds a currency string and a Double amount and parcels them as two values, currency first and
 * then amount, with the constructor reading them in the same order.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

public class TxnAmount implements Parcelable
{

	public static final Parcelable.Creator<TxnAmount> CREATOR = new Creator<TxnAmount>()
	{

		public TxnAmount createFromParcel(Parcel in)
		{
			return new TxnAmount(in);
		}

		public TxnAmount[] newArray(int size)
		{
			return (new TxnAmount[size]);
		}

	};
	private String currency;
	/**
	 * Boxed, so a null amount survives the parcel as null, and a value such as 125.5 round trips
	 * unchanged as a Double.
	 */
	private Double amount;

	protected TxnAmount(Parcel in)
	{
		this.currency = ((String) in.readValue((String.class.getClassLoader())));
		this.amount = ((Double) in.readValue((Double.class.getClassLoader())));
	}

	public TxnAmount()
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
