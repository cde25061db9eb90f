/*
 * Three nested classes mirror the error JSON, so callers reach an error text through getMessage(),
 * then getValidationError(), then getErrorMessage(). Any level is null when the reply lacks that
 * key.
 */
package com.zalrinix.digx.mobile.android.dto;

import java.util.List;

/**
 * The server's error reply to a device verification, read by Gson:
 * {"message":{"validationError":[{"errorMessage":"..."}]}}.
 */
public class DeviceVerificationResponse {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        private List<ValidationErrorBean> validationError;

        public List<ValidationErrorBean> getValidationError() {
            return validationError;
        }

        public static class ValidationErrorBean {
            private String errorMessage;

            public String getErrorMessage() {
                return errorMessage;
            }
        }
    }
}
