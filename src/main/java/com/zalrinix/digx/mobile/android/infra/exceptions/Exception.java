/*
 * Describes an application error with a code, a user-facing message and related details, most of
 * them held in getter/setter fields for callers to fill in. The constructor needs a Context: it
 * resolves the message by looking up a string resource named exactly like the error code, falling
 * back to a generic message when there is none. Because the class is named Exception, a plain
 * Exception in any file that imports it, as the HTTP worker does, means this type and not
 * java.lang.Exception.
 */
package com.zalrinix.digx.mobile.android.infra.exceptions;

import android.content.Context;

import com.zalrinix.digx.mobile.android.enumerations.ResponseCodeType;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.ValidationError;

import java.util.ArrayList;

/**
 * With no explicit serialVersionUID, the runtime computes one from the class structure, so
 * serialized instances match only this exact class shape.
 */
@SuppressWarnings("serial")
public class Exception extends java.lang.Exception {

    private String originatedClassName;
    private String originatedLineNumber;
    private String timeStamp;
    private String errorCode;
    private String displayMessage;
    private String relatedErrorCode;
    private String relatedErrorMessage;
    private ArrayList<String> traceInfo;
    private String errorReferenceNo;
    private ResponseCodeType responseCodeType;
    /**
     * Marked transient, so it is left out of Java serialization and reads as null after an
     * instance is deserialized.
     */
    private transient ValidationError[] validationErrors;
    private String localizedMessage;

    public String getOriginatedClassName() {
        return originatedClassName;
    }

    public void setOriginatedClassName(String originatedClassName) {
        this.originatedClassName = originatedClassName;
    }

    public String getOriginatedLineNumber() {
        return originatedLineNumber;
    }

    public void setOriginatedLineNumber(String originatedLineNumber) {
        this.originatedLineNumber = originatedLineNumber;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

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

    public ArrayList<String> getTraceInfo() {
        return traceInfo;
    }

    public void setTraceInfo(ArrayList<String> traceInfo) {
        this.traceInfo = traceInfo;
    }

    public String getErrorReferenceNo() {
        return errorReferenceNo;
    }

    public void setErrorReferenceNo(String errorReferenceNo) {
        this.errorReferenceNo = errorReferenceNo;
    }

    public ResponseCodeType getResponseCodeType() {
        return responseCodeType;
    }

    public void setResponseCodeType(ResponseCodeType responseCodeType) {
        this.responseCodeType = responseCodeType;
    }

    public ValidationError[] getValidationErrors() {
        return validationErrors;
    }

    public void setValidationErrors(ValidationError[] validationErrors) {
        this.validationErrors = validationErrors;
    }

    /**
     * Overrides Throwable.getLocalizedMessage to return this field, while getMessage stays null
     * because super() is called without a message.
     */
    public String getLocalizedMessage() {
        return localizedMessage;
    }

    public void setLocalizedMessage(String localizedMessage) {
        this.localizedMessage = localizedMessage;
    }

    public String getRelatedErrorCode() {
        return relatedErrorCode;
    }

    public void setRelatedErrorCode(String relatedErrorCode) {
        this.relatedErrorCode = relatedErrorCode;
    }

    public String getRelatedErrorMessage() {
        return relatedErrorMessage;
    }

    public void setRelatedErrorMessage(String relatedErrorMessage) {
        this.relatedErrorMessage = relatedErrorMessage;
    }

    /**
     * Exception constructor to set error code and display message.
     *
     * @param errorCode the error code, also the name of the string resource.
     */
    public Exception(Context context, String errorCode) {
        super();
        this.setErrorCode(errorCode);
        String mPackageName = context.getPackageName();
        // getIdentifier returns 0 when no string resource carries the code as its name, and
        // error_msg then supplies the text; a code "X" shows R.string.X only if that resource
        // exists.
        int resId = context.getResources().getIdentifier(errorCode,
                "string", mPackageName);
        if (resId == 0) {
            resId = com.zalrinix.digx.mobile.android.R.string.error_msg;
        }
        this.setDisplayMessage(context.getString(resId));
        // Both fields get the same resolved text, so getDisplayMessage and getLocalizedMessage
        // always agree after construction.
        this.setLocalizedMessage(context.getString(resId));
    }

}
