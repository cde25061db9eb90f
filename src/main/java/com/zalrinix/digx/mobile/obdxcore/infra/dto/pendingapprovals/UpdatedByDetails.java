/*
 * Keeps the first name of the user who last changed the transaction and sends it through a Parcel.
 * CREATOR calls the protected constructor, which reads back the one string written by
 * writeToParcel.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user who last changed the transaction.
 */
public class UpdatedByDetails implements Parcelable
{

	public static final Parcelable.Creator<UpdatedByDetails> CREATOR = new Creator<UpdatedByDetails>()
	{

		public UpdatedByDetails createFromParcel(Parcel in)
		{
			return new UpdatedByDetails(in);
		}

		public UpdatedByDetails[] newArray(int size)
		{
			return (new UpdatedByDetails[size]);
		}

	};
	private String firstName;

	protected UpdatedByDetails(Parcel in)
	{
		// readValue returns null for a null that was written, so the cast is safe on an absent
		// first name.
		this.firstName = ((String) in.readValue((String.class.getClassLoader())));
	}

	public UpdatedByDetails()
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
