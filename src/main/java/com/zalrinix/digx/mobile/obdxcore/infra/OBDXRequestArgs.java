/*
 * Holds the settings for one API call that OAuthLoginController.process sends: a path relative to
 * /digx/v1/, the HTTP method, an optional JSON body, whether a session is needed, and extra
 * headers. The fields are plain package-private values with getters and setters, and the
 * controller reads them when it builds the request and its headers.
 */
package com.zalrinix.digx.mobile.obdxcore.infra;

import java.util.Map;

import org.json.JSONObject;

public class OBDXRequestArgs {
	/**
	 * Relative path, for example "me", which fireRequest appends after serverUrl + "/digx/v1/".
	 */
	String requestUrl;
	AbstractLoginController.TypeMethod method;
	JSONObject requestPayload;
	/**
	 * NOT_REQUIRED skips login and sends JSON headers only; any other value needs a session and
	 * adds the cookie, nonce and target unit.
	 */
	AbstractLoginController.Authentication authentication;
	/**
	 * Applied after the default headers, so an entry here replaces a default header with the same
	 * name.
	 */
	Map<String, String> extraRequestHeaders;

	/**
	 * requestPayload is only sent when the method is POST or PATCH. extraRequestHeaders may be null, and in
	 * that case no extra headers are added.
	 */
	public OBDXRequestArgs(String requestUrl, AbstractLoginController.TypeMethod method, JSONObject requestPayload, AbstractLoginController.Authentication authentication, Map<String, String> extraRequestHeaders) {
		super();
		this.requestUrl = requestUrl;
		this.method = method;
		this.requestPayload = requestPayload;
		this.authentication = authentication;
		this.extraRequestHeaders = extraRequestHeaders;
	}

	public Map<String, String> getExtraRequestHeaders() {
		return extraRequestHeaders;
	}

	public void setExtraRequestHeaders(Map<String, String> extraRequestHeaders) {
		this.extraRequestHeaders = extraRequestHeaders;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public AbstractLoginController.TypeMethod getMethod() {
		return method;
	}

	public void setMethod(AbstractLoginController.TypeMethod method) {
		this.method = method;
	}

	public JSONObject getRequestPayload() {
		return requestPayload;
	}

	public void setRequestPayload(JSONObject requestPayload) {
		this.requestPayload = requestPayload;
	}

	public AbstractLoginController.Authentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(AbstractLoginController.Authentication authentication) {
		this.authentication = authentication;
	}
}
