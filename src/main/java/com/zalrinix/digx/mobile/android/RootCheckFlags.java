/*
 * Constant switches and settings shared as interface fields; playIntegrityAPICallTime is the nonce
 * reuse period in seconds.
 */
package com.zalrinix.digx.mobile.android;

public interface RootCheckFlags {
	boolean enableManualRootCheck = true;
	boolean enablePlayIntegrity  = true;
	boolean isAppUpdateManagerEnable  = true;
	long playIntegrityAPICallTime = 300;
	boolean enableSSL = true;
	String autoOTPRegX =  "(\\d{6})";
}
