package com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One account transaction; Parcelable because the widget hands the list to its list service in
 * an intent.
 */
public class Transaction implements Parcelable
{

	public static final Parcelable.Creator<Transaction> CREATOR = new Creator<Transaction>()
	{

		public Transaction createFromParcel(Parcel in)
		{
			return new Transaction(in);
		}

		public Transaction[] newArray(int size)
		{
			return (new Transaction[size]);
		}

	};
	private String description;
	private String transactionDate;
	private Amount amountInAccountCurrency;
	private String transactionType;

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected Transaction(Parcel in)
	{
		this.description = ((String) in.readValue((String.class.getClassLoader())));
		this.transactionDate = ((String) in.readValue((String.class.getClassLoader())));
		// readValue finds Amount's CREATOR through this class loader; writeValue writes the Amount
		// with its class name.
		this.amountInAccountCurrency = ((Amount) in.readValue((Amount.class.getClassLoader())));
		this.transactionType = ((String) in.readValue((String.class.getClassLoader())));
	}

	public Transaction()
	{}

	public String getDescription()
	{
		return description;
	}

	public String getTransactionDate()
	{
		return transactionDate;
	}

	public Amount getAmountInAccountCurrency()
	{
		return amountInAccountCurrency;
	}

	/**
	 * "D" for a debit, "C" for a credit.
	 */
	public String getTransactionType()
	{
		return transactionType;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		// Adding, removing or reordering a field here needs the same change in the Parcel
		// constructor.
		dest.writeValue(description);
		dest.writeValue(transactionDate);
		dest.writeValue(amountInAccountCurrency);
		dest.writeValue(transactionType);
	}

	public int describeContents()
	{
		return 0;
	}

}
