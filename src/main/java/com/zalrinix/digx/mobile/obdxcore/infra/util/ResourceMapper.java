/*
 * Reads build configuration from the app's resources (strings, one string array and booleans), one
 * resource per getter, with no caching or conversion. Values that act as flags, such as
 * ALLOW_SCREENSHOTS, come back as raw strings, while ENABLE_WIDGET and a few others are read as
 * booleans. Some pairs read the same resource: getOamUrl and getOAMUrl both return KEY_OAM_URL,
 * and getLoginController and getServerType both return SERVER_TYPE. Each resource is referenced
 * through R, so one that is missing fails the build rather than the call.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.util;

import android.content.Context;

import com.zalrinix.digx.mobile.obdxcore.R;

public class ResourceMapper {
    public static String getServerUrl(Context ctx) {
        return ctx.getResources().getString(R.string.KEY_SERVER_URL);
    }

    public static String getLoginController(Context ctx) {
        return ctx.getResources().getString(R.string.SERVER_TYPE);
    }

    public static String getOamUrl(Context ctx) {
        return ctx.getResources().getString(R.string.KEY_OAM_URL);
    }

    public static String getOAuthProviderUrl(Context ctx) {
        return ctx.getResources().getString(R.string.KEY_OAUTH_PROVIDER_URL);
    }

    public static String getLoginScope(Context ctx) {
        return ctx.getResources().getString(R.string.LOGIN_SCOPE);
    }

    public static String getOfflineScope(Context ctx) {
        return ctx.getResources().getString(R.string.OFFLINE_SCOPE);
    }

    public static String getXTokenType(Context ctx) {
        return ctx.getResources().getString(R.string.X_TOKEN_TYPE);
    }

    /**
     * The pre-login watch values come from the SNAPSHOT resources.
     */
    public static String getWatchPreloginClientId(Context ctx) {
        return ctx.getResources().getString(R.string.SNAPSHOT_CLIENT_ID);
    }

    public static String getWatchPreloginDomain(Context ctx) {
        return ctx.getResources().getString(R.string.SNAPSHOT_DOMAIN);
    }

    /**
     * The post-login watch values come from the WATCH resources.
     */
    public static String getWatchPostloginClientId(Context ctx) {
        return ctx.getResources().getString(R.string.WATCH_CLIENT_ID);
    }

    public static String getWatchPostloginDomain(Context ctx) {
        return ctx.getResources().getString(R.string.WATCH_DOMAIN);
    }

    /**
     * Returned as text; callers must convert it to a number themselves.
     */
    public static String getConnectionTimeout(Context ctx) {
        return ctx.getResources().getString(R.string.connection_timeout);
    }

    public static String getSSLCertificateName(Context ctx) {
        return ctx.getResources().getString(R.string.ssl_cert_name);
    }

    /**
     * Reads SERVER_TYPE, the same resource as getLoginController.
     */
    public static String getServerType(Context ctx) {
        return ctx.getResources().getString(R.string.SERVER_TYPE);
    }

    /**
     * Returns the certificate_public_keys array entries in the order the resource lists them.
     */
    public static String[] getCertificatePins(Context ctx) {
        return ctx.getResources().getStringArray(R.array.certificate_public_keys);
    }

    public static String getOAMUrl(Context ctx) {
        return ctx.getResources().getString(R.string.KEY_OAM_URL);
    }

    /**
     * Read as a string, unlike the getBoolean flags below, so callers compare the text themselves.
     */
    public static String getScreenShotAllowed(Context ctx) {
        return ctx.getResources().getString(R.string.ALLOW_SCREENSHOTS);
    }

    public static String getBeaconAllowed(Context ctx) {
        return ctx.getResources().getString(R.string.ALLOW_BEACON);
    }

    public static String getLXClientID(Context ctx) {
        return ctx.getResources().getString(R.string.LX_CLIENT_ID);
    }

    public static String getLXAddress(Context ctx) {
        return ctx.getResources().getString(R.string.LX_ADDRESS);
    }

    public static String getLXUserID(Context ctx) {
        return ctx.getResources().getString(R.string.LX_USER_ID);
    }

    public static String getAppType(Context ctx) {
        return ctx.getResources().getString(R.string.APP_TYPE);
    }

    public static String getDomainBasedCategorization(Context ctx) {
          return ctx.getResources().getString(R.string.DOMAIN_BASED_CATEGORIZATION);
      }

    /**
     * The maintenance flag is text too; its status code comes separately from
     * getMaintenancePageStatusCode.
     */
    public static String getShowMaintenacePage(Context ctx) {
        return ctx.getResources().getString(R.string.SHOW_MAINTENANCE_PAGE);
    }

    /**
     * getBoolean requires the resource to be declared as a bool; ALLOW_FACE_BIOMETRIC and
     * ENABLE_CUSTOM_ERROR_DIALOG are read the same way.
     */
    public static boolean isWidgetEnable(Context ctx) {
        return ctx.getResources().getBoolean(R.bool.ENABLE_WIDGET);
    }
    public static String getGoogleCloudProjectNo(Context ctx) {
        return ctx.getResources().getString(R.string.GOOGLE_CLOUD_PROJECT_NO);
    }

    public static boolean isFaceBiometricAllowed(Context ctx) {
        return ctx.getResources().getBoolean(R.bool.ALLOW_FACE_BIOMETRIC);
    }

    public static String getMaintenancePageStatusCode(Context ctx) {
        return ctx.getResources().getString(R.string.MAINTENANCE_PAGE_STATUS_CODE);
    }


    public static boolean enableCustomErrorDialog(Context ctx){
        return ctx.getResources().getBoolean(R.bool.ENABLE_CUSTOM_ERROR_DIALOG);
    }
}
