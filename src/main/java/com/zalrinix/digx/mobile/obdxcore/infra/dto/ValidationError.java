package com.zalrinix.digx.mobile.obdxcore.infra.dto;

/**
 * One entry of the server's validationError list.
 */
public class ValidationError {
	private String errorMessage;

	public String getErrorMessage() {
		// Null when the entry has no errorMessage.
		return errorMessage;
	}
}
