/*
 * Holds a currency code and a numeric amount as a Parcelable. The Parcel constructor reads the two
 * values back in the order writeToParcel wrote them, and CREATOR is how the platform rebuilds an
 * instance.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Currency and amount pair inside TransactionSnapshot.
 */
public class Amount implements Parcelable
{

	public static final Parcelable.Creator<Amount> CREATOR = new Creator<Amount>()
	{

		public Amount createFromParcel(Parcel in)
		{
			return new Amount(in);
		}

		public Amount[] newArray(int size)
		{
			return (new Amount[size]);
		}

	};
	private String currency;
	private Double amount;

	protected Amount(Parcel in)
	{
		this.currency = ((String) in.readValue((String.class.getClassLoader())));
		// The order must match writeToParcel. If the two reads were swapped, a written amount of
		// 12.5 would come back as a Double and the cast to String would throw ClassCastException.
		this.amount = ((Double) in.readValue((Double.class.getClassLoader())));
	}

	public Amount()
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
