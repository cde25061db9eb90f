/*
 * Keeps the last ten received notifications in one SQLite table that works as a ring buffer. A
 * counter in the default shared preferences, starting at 1, chooses which row id each insert
 * overwrites and then moves on by one. getAllNotifications reads the rows back from oldest to
 * newest and turns them into a JSON string with Gson. All callers share one instance through
 * getNotificationsDatabaseObject.
 */
package com.zalrinix.digx.mobile.android.plugins.fcm;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotificationsDatabase extends SQLiteOpenHelper {

	private static NotificationsDatabase notificationsDatabase;
	private SharedPreferences sharedPreferences;
	private Context context;

	private static final int DB_VER = 1;
	private static final String DB_NAME = "NOTIFICATIONS";
	private static final String DB_TABLE = "NOTIFICATIONS_TABLE";
	private static final String COLUMN_ID = "_ID";
	private static final String COLUMN_TITLE = "TITLE";
	private static final String COLUMN_MESSAGE = "MESSAGE";
	private static final String COLUMN_TIMESTAMP = "TIME";
	private static final String COLUMN_DATA = "DATA";
	private static final String CURRENT_NOTIFICATION_COUNT = "notification_count";
	private static final int MAX_NOTIFICATION_COUNT = 10;
	private static final String NOTIFICATIONS_TAG = "Notifications Database";

	private NotificationsDatabase(Context context) {
		super(context, DB_NAME, null, DB_VER);
		this.context = context;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Creates the shared instance on the first call; the context passed then is kept, and contexts
	 * passed later are ignored.
	 */
	public static NotificationsDatabase getNotificationsDatabaseObject(Context context) {
		if (notificationsDatabase == null) {
			notificationsDatabase = new NotificationsDatabase(context);
		}
		return notificationsDatabase;
	}

	/**
	 * Stores the running count, not a slot; insertNotification passes the count plus one.
	 */
	public void storeNotificationPosition(int currentPosition) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(CURRENT_NOTIFICATION_COUNT, currentPosition);
		editor.apply();
		editor.commit();
	}

	public int getCurrentNotificationCount() {
		// The default of 1 puts the first insert in slot 1, and slot 0 is first filled by the
		// tenth.
		return sharedPreferences.getInt(CURRENT_NOTIFICATION_COUNT, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// _ID holds the ring slot 0 to 9 rather than a growing key, so the table never has more
		// than ten rows.
		sqLiteDatabase.execSQL("CREATE TABLE " + DB_TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, " + COLUMN_TITLE
				+ " TEXT, " + COLUMN_MESSAGE + " TEXT, " + COLUMN_TIMESTAMP + " TEXT, " + COLUMN_DATA + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	}

	public void insertNotification(String title, String message, String data) {
		// The counter wraps into slots 0..9, so a count of 23 gives position 3; the row in that
		// slot is replaced.
		int position = getCurrentNotificationCount() % MAX_NOTIFICATION_COUNT;
		// The time is stored as text in the device's default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy,HH:mm:ss");
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, position);
		values.put(COLUMN_TITLE, title);
		values.put(COLUMN_MESSAGE, message);
		values.put(COLUMN_TIMESTAMP, simpleDateFormat.format(new Date()));
		values.put(COLUMN_DATA, data);
		// Once the ring has wrapped, CONFLICT_REPLACE overwrites the row already in the slot.
		getWritableDatabase().insertWithOnConflict(DB_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		storeNotificationPosition(getCurrentNotificationCount() + 1);
	}

	public String getAllNotifications() {
		// Oldest first: the next slot to be written holds the oldest row once the slots wrap.
		List<Map<String, String>> rows = new ArrayList<>();
		// Each slot is offset by the next slot to write: with count 23 the next slot is 3, so slot
		// 3 sorts first, then 4, and slot 2 last. Before the ring wraps, count 4 sorts slots 1, 2,
		// 3 as 7, 8, 9, which still gives insert order.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + DB_TABLE + " ORDER BY (" + COLUMN_ID
				+ " + " + MAX_NOTIFICATION_COUNT + " - ?) % " + MAX_NOTIFICATION_COUNT,
				new String[]{String.valueOf(getCurrentNotificationCount() % MAX_NOTIFICATION_COUNT)});
		while (cursor.moveToNext()) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("title", cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE)));
			row.put("message", cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE)));
			row.put("time", cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIMESTAMP)));
			row.put("data", cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATA)));
			rows.add(row);
		}
		cursor.close();
		return new GsonBuilder().disableHtmlEscaping().create().toJson(rows);
	}

}
