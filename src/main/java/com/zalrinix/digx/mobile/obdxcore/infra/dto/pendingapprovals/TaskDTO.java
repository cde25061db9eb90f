/*
 * Holds the task's name and makes it Parcelable. writeToParcel stores the name string, and CREATOR
 * rebuilds the object through the protected constructor, which reads that string back.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The task the transaction performs; its name is the shown description.
 */
public class TaskDTO implements Parcelable
{

	public static final Parcelable.Creator<TaskDTO> CREATOR = new Creator<TaskDTO>()
	{

		public TaskDTO createFromParcel(Parcel in)
		{
			return new TaskDTO(in);
		}

		public TaskDTO[] newArray(int size)
		{
			return (new TaskDTO[size]);
		}

	};
	private String name;

	protected TaskDTO(Parcel in)
	{
		// Must read the same single value that writeToParcel writes; a null name stays null.
		this.name = ((String) in.readValue((String.class.getClassLoader())));
	}

	public TaskDTO()
	{}

	public String getName()
	{
		return name;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(name);
	}

	public int describeContents()
	{
		return 0;
	}

}
