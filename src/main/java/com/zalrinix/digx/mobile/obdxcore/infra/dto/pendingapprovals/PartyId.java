/*
 * Holds a party's masked value and lets it be parcelled. writeToParcel writes the single string,
 * and the Parcel constructor that CREATOR invokes reads it back from the same position.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The party the transaction belongs to, by its masked value.
 */
public class PartyId implements Parcelable
{

	public static final Parcelable.Creator<PartyId> CREATOR = new Creator<PartyId>()
	{

		public PartyId createFromParcel(Parcel in)
		{
			return new PartyId(in);
		}

		public PartyId[] newArray(int size)
		{
			return (new PartyId[size]);
		}

	};
	private String displayValue;

	protected PartyId(Parcel in)
	{
		// A null written by writeValue comes back as null here, so the cast does not fail on an
		// empty value.
		this.displayValue = ((String) in.readValue((String.class.getClassLoader())));
	}

	public PartyId()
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
