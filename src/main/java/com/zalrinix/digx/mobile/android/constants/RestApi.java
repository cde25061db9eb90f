/*
 * Defines REST path fragments for the security and mobile service versions and their endpoints,
 * along with three flag key names and a mutable user type.
 */
package com.zalrinix.digx.mobile.android.constants;

public class RestApi {

    /**
     * Both version prefixes start and end with a slash, so a relative endpoint such as
     * mobileClient/verify can be appended without an extra separator.
     */
    public static final String DIGX_SECURITY_VERSION_URL="/digx-security/v1/";
    public static final String DIGX_VERSION_URL = "/digx-mobile/v1/";
    /**
     * Unlike its neighbours this is not final and starts empty until assigned.
     */
    public static String USER_TYPE = "";
    public static final String MOBILE_VERIFY_API = "mobileClient/verify";
    /**
     * Unlike the relative endpoint names, this one starts with a slash and carries a fixed locale
     * query parameter.
     */
    public static final String ACCESS_TOKEN_API = "/liveExperience/accessToken?locale=en";
    public static final String PLAY_INTEGRITY_RESPONSE_VERIFY_API = "mobileClient/verifyPlayIntegrity";
    public static final String MOBILE_VERIFICATION_API = "locations";
    public static final String MOBILE_VERIFICATION_API_OAM = "";
    public static final String SSL_PINNING_API = "enumerations/gender";
    public static final String PLAY_INTEGRITY_TOKEN_API = "mobileClient/getRandomValue";
    public static final String ISPLAYINTEGRITY="IS_PLAY_INTEGRITY";
    public static final String ISSSL="IS_SSL";
    public static final String URIDATA="URI_DATA";
}
