/*
 * Maps a response code string to a constant; the only one, SUCCESS, carries "200", and toString,
 * getValue and getEnumValue all return that code rather than the constant name.
 */
package com.zalrinix.digx.mobile.android.enumerations;

public enum ResponseCodeType {
	SUCCESS("200");
	private String value;
	private ResponseCodeType(String value)
	{
		this.value = value;
	}	
	private ResponseCodeType()
	{
		this.value = "";
	}
	public static ResponseCodeType fromValue(String value){
		for (ResponseCodeType enumValue:ResponseCodeType.values()){
			if (enumValue.toString().equals(value)){
				return enumValue;
			}
		}
		return null;	
	}
	/**
	 * Matches on the code exactly as fromValue does: "200" gives SUCCESS, while "SUCCESS" or null
	 * gives null.
	 */
	public static ResponseCodeType fromString(String value){
		for (ResponseCodeType enumValue:ResponseCodeType.values()){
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
