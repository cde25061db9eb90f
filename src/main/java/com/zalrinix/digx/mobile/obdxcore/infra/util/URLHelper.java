/*
 * Maps each API group to a relative path prefix ending in "/", for callers to extend with endpoint
 * names.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.util;

public class URLHelper {
    public enum ApiType {
        MOBILE, USER, DDA, APPROVAL, LOCATION, PAYMENT, LOGIN, SECURITY
    }

    /**
     * Every enum constant has its own case, so PAYMENT gives "/digx-payments/payment/v1/"; a null
     * type throws NullPointerException at the switch.
     */
    public static String getURL(ApiType type) {
        String url = "";
        switch (type) {
            case LOGIN:
                url = "/digx-infra/login/v1/";
                break;
            case MOBILE:
                url = "/digx-infra/mobile/v1/";
                break;
            case DDA:
                url = "/digx-common/dda/v1/";
                break;
            case APPROVAL:
                url = "/digx-admin/approval/v1/";
                break;
            case USER:
                url = "/digx-common/user/v1/";
                break;
            case PAYMENT:
                url = "/digx-payments/payment/v1/";
                break;
            case LOCATION:
                url = "/digx-common/location/v1/";
                break;
            case SECURITY:
                url = "/digx-admin/security/v1/";
                break;
            default:
                url = "";
        }
        return url;
    }
}
