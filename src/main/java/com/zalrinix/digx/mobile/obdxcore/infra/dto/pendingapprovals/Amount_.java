/*
 * Pairs a currency with an amount for a transaction and flattens both into a Parcel. The Parcel
 * constructor reads currency first, then amount, matching writeToParcel; CREATOR calls that
 * constructor when the platform unflattens it.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Currency and amount pair inside TransactionDTO.
 */
public class Amount_ implements Parcelable
{

	public static final Parcelable.Creator<Amount_> CREATOR = new Creator<Amount_>()
	{

		public Amount_ createFromParcel(Parcel in)
		{
			return new Amount_(in);
		}

		public Amount_[] newArray(int size)
		{
			return (new Amount_[size]);
		}

	};
	private String currency;
	private Double amount;

	protected Amount_(Parcel in)
	{
		this.currency = ((String) in.readValue((String.class.getClassLoader())));
		this.amount = ((Double) in.readValue((Double.class.getClassLoader())));
	}

	public Amount_()
	{}

	public String getCurrency()
	{
		return currency;
	}

	public Double getAmount()
	{
		return amount;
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
