/*
 * Maps an access-type string to the singleton controller for that login flow; NONOAM, OAUTH, OAM
 * and OBDXTOKEN each pick their own, and any other value falls back to NonOAMLoginController. A
 * null accessType throws NullPointerException from the switch.
 */
package com.zalrinix.digx.mobile.obdxcore.infra;

import android.content.Context;

public class LoginControllerFactory {

    public static AbstractLoginController getLoginController(String accessType, Context context) {
        switch (accessType) {
            case "NONOAM":
                return NonOAMLoginController.getInstance(context);
            case "OAUTH":
                return OAuthLoginController.getInstance(context);
            case "OAM":
                return OAMLoginController.getInstance(context);
            case "OBDXTOKEN":
                return OBDXTokenLoginController.getInstance(context);
            default:
                return NonOAMLoginController.getInstance(context);

        }
    }
}
