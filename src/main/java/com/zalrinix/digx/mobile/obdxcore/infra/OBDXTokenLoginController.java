/*
 * Signs a mobile client in to a server with a stored token and then sends JSON API calls that
 * carry that session's headers. One shared instance holds the Volley queue, the server URL and the
 * session state: the cookie, the JWT, the target unit from the user profile, and a queue of server
 * nonces. process either sends a request directly, when no authentication is needed or a session
 * cookie exists, or calls login first. login exchanges the credential token in getShortTermToken,
 * and that method chains into fireMe to load the user profile before success is reported. Every
 * response goes through responsePreChecks, which pools any nonces and accepts only status 200, 201
 * or 302.
 */
package com.zalrinix.digx.mobile.obdxcore.infra;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.me.MeResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxError;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxErrorCode;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;
import com.zalrinix.digx.mobile.obdxcore.infra.util.ResourceMapper;
import com.zalrinix.digx.mobile.obdxcore.infra.util.URLHelper;
import com.zalrinix.digx.mobile.obdxcore.infra.util.URLHelper.ApiType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OBDXTokenLoginController extends AbstractVolleyLoginController {

	private final String						TAG				= this.getClass().getSimpleName();
	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static OBDXTokenLoginController	uniqueInstance;
	/**
	 * FIFO of nonces taken from response headers; each authenticated request removes the oldest
	 * one with poll().
	 */
	private ConcurrentLinkedQueue<String>	noncePool;
	private String							serverUrl;

	/**
	 * Raw value of the login response's Set-Cookie header, sent back as Cookie; a non-null value
	 * is what process and login treat as being logged in.
	 */
	private String							jSessionID;
	private String							jwtToken;
	/**
	 * homeEntity from the user profile response, sent as X-Target-Unit.
	 */
	private String							xTargetUnit;

	/**
	 * Synchronized so that concurrent first calls build only one instance; the context is used
	 * only by the call that creates it and is ignored afterwards.
	 */
	public static synchronized OBDXTokenLoginController getInstance(final Context context) {
		if (uniqueInstance == null) {
			uniqueInstance = new OBDXTokenLoginController(context);
		}
		return uniqueInstance;
	}

	private OBDXTokenLoginController(final Context context) {
		// The queue is built from the application context rather than the caller's context; the
		// server URL is read once here and never refreshed.
		queue = Volley.newRequestQueue(context.getApplicationContext(), new CustomHurlStack(context));
		noncePool = new ConcurrentLinkedQueue<String>();
		serverUrl = Helper.getServerUrl(context);
	}

	/**
	 * Nonces from every response are appended in server order and taken one per request by poll()
	 * in fireMe and populateDefaultHeaders, so this runs before the status check and pools nonces
	 * from failed responses too.
	 */
	private void populateNoncePool(JSONObject responseFromServer) {
		JSONObject nonceHeader = null;
		String nonceStr = null;
		// Any JSONException, such as a missing headers object or a header value that is not JSON,
		// stops parsing; nonces added before it stay in the pool.
		try {
			// The nonce header is checked in both casings, and its value is itself JSON text. For
			// example, {"nonce":["a","b"]} appends "a" and then "b".
			if (responseFromServer.getJSONObject("headers").has("X-Nonce")) {
				nonceStr = responseFromServer.getJSONObject("headers").getString("X-Nonce");
				nonceHeader = new JSONObject(nonceStr);
			} else if (responseFromServer.getJSONObject("headers").has("x-nonce")) {
				nonceStr = responseFromServer.getJSONObject("headers").getString("x-nonce");
				nonceHeader = new JSONObject(nonceStr);
			}
			if (nonceHeader != null) {
				JSONArray nonceJsonArray = nonceHeader.getJSONArray("nonce");
				for (int i = 0; i < nonceJsonArray.length(); i++)
					noncePool.add(nonceJsonArray.getString(i));
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Returns true only for statusCode 200, 201 or 302; a missing or non-integer statusCode
	 * returns false.
	 */
	private boolean responsePreChecks(JSONObject responseFromServer) {
		populateNoncePool(responseFromServer);
		try {
			int statusCode = responseFromServer.getInt("statusCode");
			if ((statusCode == 200) || (statusCode == 201) || (statusCode == 302)) {
				return true;
			}
			// Rejected responses hide the loading dialog here; accepted ones leave that to the
			// caller's listeners.
			hideLoadingDialog();
			return false;
		} catch (JSONException e) {
		}
		return false;
	}

	/**
	 * Posts the credential token and device ID to the login endpoint. When the response is
	 * accepted, it stores the session cookie, replaces the credential's token with the returned
	 * one and calls fireMe, so successListener fires only after the profile also loads.
	 */
	public void getShortTermToken(final Context context, final SuccessListener successListener, final ErrorListener errorListener) {
		String url;

		// When domain-based categorization is "true" (in any case), the base path comes from
		// URLHelper for that API type; otherwise a fixed path is used.
		if (ResourceMapper.getDomainBasedCategorization(context).equalsIgnoreCase("true")) {
			url = serverUrl + URLHelper.getURL(ApiType.LOGIN) + "login";
		} else {
			url = serverUrl + "/digx-login/v1/login";
		}
		JSONObject reqBody = new JSONObject();
		try {
			reqBody.put("token", credentials.getToken());
			reqBody.put("deviceID", credentials.getDeviceId());
		} catch (JSONException e) {
			Log.i(TAG, "getLongTermToken ex " + e);
		}
		Log.i(TAG, "getLongTermToken req");
		OBDXJsonObjectRequest jsonObjReq = new OBDXJsonObjectRequest(Request.Method.POST, url, reqBody, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject responseFromServer) {
				try {
					Log.i(TAG, "response " + responseFromServer.optInt("statusCode"));
					if (responsePreChecks(responseFromServer)) {
						// If neither casing of the cookie header exists, get throws and the catch
						// below reports AUTHENTICATION_ERROR.
						if (responseFromServer.getJSONObject("headers").has("Set-Cookie")) {
							jSessionID = (String) responseFromServer.getJSONObject("headers").get("Set-Cookie");
						} else {
							jSessionID = (String) responseFromServer.getJSONObject("headers").get("set-cookie");
						}
						String longTermToken = responseFromServer.getString("token");
						// The returned token overwrites the credential's token, so jwtToken and
						// every later Bearer header use the new value.
						credentials.setToken(longTermToken);
						jwtToken = credentials.getToken();
						fireMe(context, successListener, errorListener);
					} else {
						errorListener.onErrorReceived(new DigxError(context, DigxErrorCode.AUTHENTICATION_ERROR));
					}
				} catch (Exception e) {
					errorListener.onErrorReceived(new DigxError(context, DigxErrorCode.AUTHENTICATION_ERROR));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, "error  " + error);
				errorListener.onErrorReceived(getDigxError(error, context));
			}

		}) {

			// The login call sends no nonce, cookie or bearer token, only these two headers.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("x-authentication-type", "JWT");
				return headers;
			}

		};
		queue.add(jsonObjReq);
	}

	/**
	 * GETs the user profile using the new session. It saves homeEntity as the target unit and the
	 * whole response as userProfile, then reports success to the listener passed from login.
	 */
	private void fireMe(final Context context, final SuccessListener successListener, final ErrorListener errorListener) {
		String url;
		if (ResourceMapper.getDomainBasedCategorization(context).equalsIgnoreCase("true")) {
			url = serverUrl + URLHelper.getURL(ApiType.USER) + "me";
		} else {
			url = serverUrl + "/digx-user/v1/me";
		}
		OBDXJsonObjectRequest jsonObjReq = new OBDXJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject responseFromServer) {
				try {
					if (responsePreChecks(responseFromServer)) {
						// homeEntity is read before parsing, so a response without it raises a
						// JSONException that becomes an authentication error and leaves
						// userProfile unset.
						xTargetUnit = responseFromServer.getJSONObject("userProfile").getString("homeEntity");
						userProfile = new Gson().fromJson(responseFromServer.toString(), MeResponseDTO.class);
						successListener.onSuccess();
					} else {
						errorListener.onErrorReceived(new DigxError(context, DigxErrorCode.AUTHENTICATION_ERROR));
					}
				} catch (JSONException e) {
					errorListener.onErrorReceived(new DigxError(context, DigxErrorCode.AUTHENTICATION_ERROR));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				errorListener.onErrorReceived(getDigxError(error, context));
			}

		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				headers.put("Accept", "application/json");
				// poll() takes the oldest pooled nonce, or returns null if the pool is empty.
				headers.put("x-nonce", noncePool.poll());
				headers.put("deviceKey", getCredentials().getDeviceId());
				headers.put("Authorization", "Bearer " + jwtToken);
				headers.put("X-Token-Type", "JWT");
				headers.put("Cookie", jSessionID);
				return headers;
			}

		};
		queue.add(jsonObjReq);
	}

	/**
	 * Copies each extra header over any header already set under the same key; a null map leaves
	 * headers unchanged.
	 */
	private void populateExtraHeaders(Map<String, String> headers, Map<String, String> extraHeaders) {
		if (extraHeaders != null) {
			for (String key : extraHeaders.keySet()) {
				headers.put(key, extraHeaders.get(key));
			}
		}
	}

	private void fireRequest(final OBDXRequestArgs requestArgs, final Context context, final ResponseListener<JSONObject> responseListener, final ErrorListener errorListener) {
		String url;
		if (ResourceMapper.getDomainBasedCategorization(context).equalsIgnoreCase("true")) {
			// In categorized mode the URL is tested for these words in this order, and the first
			// match wins. The text after "v1" is appended to that API's base path. For example,
			// "digx/v1/payments/x" matches "payment", gives "/payments/x", and the URL becomes
			// serverUrl plus the payment base plus "/payments/x".
			if (requestArgs.getRequestUrl().contains("demandDeposit")) {
				String apiPath = requestArgs.getRequestUrl().split("v1")[1];
				url = serverUrl + URLHelper.getURL(ApiType.DDA) + apiPath;
			} 
			else if (requestArgs.getRequestUrl().contains("locator")) {
				String apiPath = requestArgs.getRequestUrl().split("v1")[1];
				url = serverUrl + URLHelper.getURL(ApiType.LOCATION) + apiPath;
			} 
			else if (requestArgs.getRequestUrl().contains("approval")) {
				String apiPath = requestArgs.getRequestUrl().split("v1")[1];
				url = serverUrl + URLHelper.getURL(ApiType.APPROVAL) + apiPath;
			} 
			else if (requestArgs.getRequestUrl().contains("payment")) {
				String apiPath = requestArgs.getRequestUrl().split("v1")[1];
				url = serverUrl + URLHelper.getURL(ApiType.PAYMENT) + apiPath;
			} 
			else {
				// URLs that match no category are sent relative to the server root.
				url = serverUrl + "/" + requestArgs.getRequestUrl();
			}
		} 
		else {
			url = serverUrl + "/" + requestArgs.getRequestUrl();
		}
		int method = Request.Method.GET;
		JSONObject reqBody = null;
		// POST and PATCH send a body. GET sends none, and any method other than POST or PATCH is
		// sent as GET.
		if (requestArgs.getMethod() == TypeMethod.POST) {
			method = Request.Method.POST;
			// A POST without a payload is sent with no body.
			if (requestArgs.getRequestPayload() != null) {
				reqBody = requestArgs.getRequestPayload();
			}
		}
		else if(requestArgs.getMethod() == TypeMethod.PATCH){
			method = Request.Method.PATCH;
			reqBody = requestArgs.getRequestPayload();
		}
		OBDXJsonObjectRequest jsonObjReq = new OBDXJsonObjectRequest(method, url, reqBody, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject responseFromServer) {
				if (responsePreChecks(responseFromServer)) {
					responseListener.onResponseReceived(responseFromServer);
				} else {
					// A response that arrives but fails the status check is turned into an error
					// from its JSON body.
					errorListener.onErrorReceived(getDigxError(responseFromServer, context));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// When the error carries a non-empty body, that body is parsed as the server's
				// JSON error, and a body that is not JSON yields the generic error. With no
				// response or an empty body, the error is built from the VolleyError itself.
				if (error.networkResponse != null) {
					if (error.networkResponse.data.length != 0) {
						try {
							errorListener.onErrorReceived(getDigxError(new JSONObject(new String(error.networkResponse.data)), context));
						} catch (JSONException e) {
							errorListener.onErrorReceived(getGenericDigxError(context));
						}
					} else {
						errorListener.onErrorReceived(getDigxError(error, context));
					}
				} else {
					errorListener.onErrorReceived(getDigxError(error, context));
				}
			}

		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// the locator API is called without any headers
				 if(requestArgs.getRequestUrl().contains("locator"))
				 {
					return headers;
				 }
				// Content-Length is the byte length of the serialized body.
				if (requestArgs.getMethod() == TypeMethod.POST) {
					if (getBody() != null)
						headers.put("Content-Length", String.valueOf(getBody().length));
				}
				else if(requestArgs.getMethod() == TypeMethod.PATCH){
					headers.put("Content-Type", "application/json");
				}
				// Requests marked NOT_REQUIRED get only JSON type headers; all others also get the
				// nonce, cookie and target unit.
				if (requestArgs.getAuthentication() == Authentication.NOT_REQUIRED) {
					headers.put("Content-Type", "application/json");
					headers.put("Accept", "application/json");
				} else {
					populateDefaultHeaders(headers);
				}
					// Extra headers go in after the defaults, so they can override those.
					// Authorization, devicekey and x-token-type are put last, so they always win,
					// and they are added even to NOT_REQUIRED requests.
					populateExtraHeaders(headers, requestArgs.getExtraRequestHeaders());
					headers.put("Authorization", "Bearer " + jwtToken);
					headers.put("devicekey", getCredentials().getDeviceId());
					headers.put("x-token-type", "JWT");
			
				return headers;
			}

		};
		queue.add(jsonObjReq);
	}

	@Override
	public void process(final OBDXRequestArgs requestArgs, final Context context, final ResponseListener responseListener, final ErrorListener errorListener) {
		showLoadingDialog(context);
		if (requestArgs.getAuthentication() == Authentication.NOT_REQUIRED) {
			fireRequest(requestArgs, context, new ResponseListener<JSONObject>() {

				@Override
				public void onResponseReceived(JSONObject response) {
					hideLoadingDialog();
					responseListener.onResponseReceived(response);
				}
			}, new ErrorListener() {

				@Override
				public void onErrorReceived(DigxError digxError) {
					hideLoadingDialog();
					errorListener.onErrorReceived(digxError);
				}
			});
		} else {
			// Any non-null cookie is used as is; the session is not checked again here.
			if (jSessionID != null) {
				fireRequest(requestArgs, context, new ResponseListener<JSONObject>() {

					@Override
					public void onResponseReceived(JSONObject response) {
						hideLoadingDialog();
						responseListener.onResponseReceived(response);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorReceived(DigxError digxError) {
						hideLoadingDialog();
						errorListener.onErrorReceived(digxError);
					}
				});
			} else {
				login(context, new SuccessListener() {

					@Override
					public void onSuccess() {
						fireRequest(requestArgs, context, new ResponseListener<JSONObject>() {

							@Override
							public void onResponseReceived(JSONObject response) {
								hideLoadingDialog();
								responseListener.onResponseReceived(response);
							}
						}, new ErrorListener() {

							@Override
							public void onErrorReceived(DigxError digxError) {
								hideLoadingDialog();
								errorListener.onErrorReceived(digxError);
							}
						});
					}
				}, new ErrorListener() {

					@Override
					public void onErrorReceived(DigxError digxError) {
						hideLoadingDialog();
						errorListener.onErrorReceived(digxError);
					}
				});
			}
		}
	}

	@Override
	public synchronized void login(final Context context, final SuccessListener successListener, final ErrorListener errorListener) {
		if (jSessionID != null) {
			successListener.onSuccess();
		} else {
			logout();
			if (getCredentials() == null) {
				throw new IllegalStateException("Please provide login credentials in form of OBDXCredentials object.");
			}

			if (getCredentials().getCredentialType() == OBDXCredentials.CredentialType.TOKEN) {
				jwtToken = credentials.getToken();
				showLoadingDialog(context);
				getShortTermToken(context, new SuccessListener() {

					@Override
					public void onSuccess() {
						hideLoadingDialog();
						// Success is forwarded only if the exchange left a session cookie;
						// otherwise an authentication error is reported.
						if (jSessionID != null) {
							successListener.onSuccess();
						} else {
							errorListener.onErrorReceived(new DigxError(context, DigxErrorCode.AUTHENTICATION_ERROR));
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorReceived(DigxError digxError) {
						hideLoadingDialog();
						errorListener.onErrorReceived(digxError);
					}

				});
			}
		}
	}

	@Override
	public void logout() {
		clearTokens();
	}

	private void clearTokens() {
		jwtToken = null;
		jSessionID = null;
		userProfile = null;
		xTargetUnit = null;
		// Pooled nonces are dropped too, so a later session never sends nonces received in this
		// one.
		noncePool.clear();
	}

	private void showLoadingDialog(final Context androidContext) {
	}

	private void hideLoadingDialog() {
	}

	/**
	 * Takes one nonce per call, so each authenticated request relies on earlier responses having
	 * refilled the pool; Cookie carries the raw Set-Cookie value stored at login.
	 */
	private void populateDefaultHeaders(Map<String, String> headers) {
		headers.put("Accept", "application/json");
		headers.put("x-nonce", noncePool.poll());
		headers.put("Cookie", jSessionID);
		headers.put("X-Target-Unit", xTargetUnit);
	}
}
