/*
 * Gathers string constants that name data fields, user types, Play Integrity token entries and
 * personal offer attributes, plus one mutable Uri slot shared across the process.
 */
package com.zalrinix.digx.mobile.android.constants;

import android.net.Uri;

/**
 * Constitutes KEY SET needed by application for processing
 */
public class KeySet {

	public static final String DATA = "data";
	public static final String TOKEN = "token";
	public static final String ACTION = "action";
	public static final String REF_NO = "referenceNumber";
	public static final String AUTO_OTP_REGX = "auto_otp_regx";
	public static final String CLASS_REF = "class_ref";
	public static final String RETAIL = "RETAILUSER";
	public static final String CORPORATE = "CORPORATEUSER";
	/**
	 * This is neither final nor a constant and stays null until some code assigns it, so every
	 * reader must handle null, and a later assignment replaces the value for all readers.
	 */
	public static Uri OPENBANKINGURI = null;
	public static final String NOTYPE = "";

	//Key set for Android Integrity
	public static final String PLAY_INTEGRITY_TOKEN = "play_integrity_token";
	public static final String PLAY_INTEGRITY_TOKEN_REQ_TIME = "play_integrity_token_req_time";

	//Key set for Personal campaign
	public static String KEY_OFFERS = "offers";
	/**
	 * These offer keys lack final, like KEY_OFFERS above them, so any code may reassign one and
	 * every later reader sees the change.
	 */
	public static String KEY_PERSONAL_OFFERS = "personal_offers";
	public static String KEY_SHORT_DESC = "shortDescription";
	public static String KEY_EXPIRY_DATE = "expiryDate";
	public static String KEY_IMAGE_URL = "imageURL";
	public static String KEY_OFFER_NAME = "offerName";
	public static String KEY_OFFER_ID = "offerId";
	public static String KEY_BEACON_ID = "beaconId";
	public static String KEY_UUID = "key_uuid";
	public static String KEY_URL = "url";
	public static String KEY_SERVER_URL = "KEY_SERVER_URL";

	public static final String INIIATE_JUMIO = "jumio";
}
