/*
 * Holds the string codes for SSL pinning, certificate, server connection, timeout, network and app
 * verification failures as public static final constants, so the code that raises an error and the
 * code that handles it compare identical values.
 */
package com.zalrinix.digx.mobile.android.constants;

/**
 * Constitute ERROR CODES constants needed by application for processing
 */
public class ErrorCodes {

    public static final String SSL_PINNING_FAILED = "sslpinning_unknown_host_error";
    public static final String SSL_PINNING_CERT_ERROR = "ssl_pinning_certificate_error";
    public static final String SSL_SERVER_ERROR = "server_connection_error";
    public static final String TIMEOUT = "timeout";

    public static final String APP_VERIFICATION_FAILED = "app_verification_failed";

    /**
     * This is an alias rather than a separate code: it equals SSL_PINNING_FAILED, so an equality
     * check cannot tell the two apart.
     */
    public static final String SSL_VALIDATION_FAILED = SSL_PINNING_FAILED;
    public static final String CERTIFICATE_IS_NOT_YET_VALID = "certificate_not_valid";
    public static final String CERTIFICATE_IS_EXPIRED = "certificate_is_expired";
    public static final String CERTIFICATE_NOT_TRUSTED = "certificate_not_trusted";
    public static final String NO_NETWORK = "no_network";
}
