/*
 * Pairs an error code with a message to show the user. The Context constructor uses the code as
 * the name of a string resource and falls back to the GENERIC_ERROR resource when none exists,
 * while the other constructor takes both values as given. accessType is set only through its
 * setter.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.util;

import android.content.Context;

import com.zalrinix.digx.mobile.obdxcore.infra.OBDXCredentials;

public class DigxError {
    private String errorCode, displayMessage;
    private OBDXCredentials.AccessType accessType;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public OBDXCredentials.AccessType getAccessType() {
        return accessType;
    }

    public void setAccessType(OBDXCredentials.AccessType accessType) {
        this.accessType = accessType;
    }

    public DigxError(Context ctx, String errorCode) {
        setErrorCode(errorCode);
        String packageName = ctx.getPackageName();
        // getIdentifier returns 0 when the app has no string resource named exactly like the code.
        int resId = ctx.getResources().getIdentifier(errorCode, "string", packageName);
        if (resId != 0) {
            setDisplayMessage(ctx.getString(resId));
        } else {
            // If the GENERIC_ERROR resource is missing too, the identifier is 0 and getString
            // throws Resources.NotFoundException.
            setDisplayMessage(ctx.getString(ctx.getResources().getIdentifier(DigxErrorCode.GENERIC_ERROR, "string", packageName)));
        }
    }

    public DigxError(String errorCode, String displayMessage) {
        setErrorCode(errorCode);
        setDisplayMessage(displayMessage);
    }
}
