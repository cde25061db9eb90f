/*
 * Keeps the initiator's first name and moves it through a Parcel. writeToParcel stores the one
 * string, and CREATOR passes the Parcel to the protected constructor, which reads it back.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user who initiated the transaction.
 */
public class CreatedByDetails implements Parcelable
{

	public static final Parcelable.Creator<CreatedByDetails> CREATOR = new Creator<CreatedByDetails>()
	{

		public CreatedByDetails createFromParcel(Parcel in)
		{
			return new CreatedByDetails(in);
		}

		public CreatedByDetails[] newArray(int size)
		{
			return (new CreatedByDetails[size]);
		}

	};
	private String firstName;

	protected CreatedByDetails(Parcel in)
	{
		// readValue returns what writeValue stored, including null, so a missing first name stays
		// null after unparcelling.
		this.firstName = ((String) in.readValue((String.class.getClassLoader())));
	}

	public CreatedByDetails()
	{}

	public String getFirstName()
	{
		return firstName;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(firstName);
	}

	public int describeContents()
	{
		return 0;
	}

}
