/*
 * Gson target for the error body of a failed call. Callers read code, title and detail from
 * getMessage(), which is null when the body has no message object, and read per-field texts from
 * the validationError list.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto;

import java.util.List;

/**
 * Error body of a failed call: {"message":{"code","title","detail","validationError":[...]}}.
 */
public class ErrorDTO {
	private Message message;

	public Message getMessage() {
		return message;
	}

	public static class Message {
		private String code;
		private String title;
		private String detail;
		private List<ValidationError> validationError;

		public String getCode() {
			return code;
		}

		public String getTitle() {
			return title;
		}

		public String getDetail() {
			return detail;
		}

		public List<ValidationError> getValidationError() {
			return validationError;
		}
	}
}
