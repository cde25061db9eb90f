package com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts;

/**
 * An account or card number: the raw value used in requests and the masked value shown.
 */
public class Id {
	private String value;
	private String displayValue;

	public String getValue() {
		return value;
	}

	public String getDisplayValue() {
		return displayValue;
	}
}
