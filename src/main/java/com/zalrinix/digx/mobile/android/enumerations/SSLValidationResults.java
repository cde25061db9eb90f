/*
 * Lists outcomes of a server certificate check, each carrying a string equal to its own constant
 * name, which toString and both getters return.
 */
package com.zalrinix.digx.mobile.android.enumerations;

public enum SSLValidationResults {

	SSL_PINNING_FAILED("SSL_PINNING_FAILED"),
	SSL_VALIDATION_FAILED("SSL_VALIDATION_FAILED"),
	SSL_SUCCESS("SSL_SUCCESS"),
	SSL_SERVER_ERROR("SSL_SERVER_ERROR");
	private String value;
	private SSLValidationResults(String value)
	{
		this.value = value;
	}	
	private SSLValidationResults()
	{
		this.value = "";
	}
	/**
	 * Compares each constant's toString with the input, so "SSL_SUCCESS" yields SSL_SUCCESS, while
	 * an unknown string, one in other letter case, or null yields null; fromString behaves the
	 * same way.
	 */
	public static SSLValidationResults fromValue(String value){
		for (SSLValidationResults enumValue:SSLValidationResults.values()){
			if (enumValue.toString().equals(value)){
				return enumValue;
			}
		}
		return null;	
	}
	public static SSLValidationResults fromString(String value){
		for (SSLValidationResults enumValue:SSLValidationResults.values()){
			if (enumValue.toString().equals(value)){
				return enumValue;
			}
		}
		return null;
	}
	public String getEnumValue(){
		return value;
	}
	public String getValue(){
		return getEnumValue();
	}
	public String toString(){
		return value;
	}
}
