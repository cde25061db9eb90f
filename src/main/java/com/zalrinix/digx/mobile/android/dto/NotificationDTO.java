/*
 * Carries the parts of one notification from the code that fills them to the code that reads them:
 * a title, body, time, summary and two images held as plain strings, plus a sound Uri and a
 * PendingIntent. Getters and setters only pass references through, with no checks or defaults, so
 * any field left unset reads as null.
 */
package com.zalrinix.digx.mobile.android.dto;

import android.app.PendingIntent;
import android.net.Uri;

public class NotificationDTO {
	/**
	 * Fields are package-private, so classes in this package can read and write them directly,
	 * bypassing the setters.
	 */
	String title;
	String body;
	String large_icon;
	String large_image;
	String time;
	String summary_text;
	Uri soundUri;
	PendingIntent intent;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getLarge_icon() {
		return large_icon;
	}

	public void setLarge_icon(String large_icon) {
		this.large_icon = large_icon;
	}

	public String getLarge_image() {
		return large_image;
	}

	public void setLarge_image(String large_image) {
		this.large_image = large_image;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSummary_text() {
		return summary_text;
	}

	public void setSummary_text(String summary_text) {
		this.summary_text = summary_text;
	}

	public Uri getSoundUri() {
		return soundUri;
	}

	public void setSoundUri(Uri soundUri) {
		this.soundUri = soundUri;
	}

	public PendingIntent getIntent() {
		return intent;
	}

	public void setIntent(PendingIntent intent) {
		this.intent = intent;
	}
}
