/*
 * Signs a user in through a chain of HTTP calls on one shared Volley queue, then sends API
 * requests that carry the resulting session headers. With token credentials, login validates the
 * JWT and exchanges it for a user token. It then reads an application context from a redirect,
 * gets an access token, opens a session through the nonce endpoint and loads the user's profile,
 * and each step starts the next from its success callback. The access token, session cookie,
 * target unit and a queue of single-use nonces live in fields of one shared instance, and the
 * header builders read them. process sends requests at once when no authentication is needed or a
 * session exists, and logs in first otherwise; logout ends the server sessions and then clears
 * those fields.
 */
package com.zalrinix.digx.mobile.obdxcore.infra;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.me.MeResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxError;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxErrorCode;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAMLoginController extends AbstractVolleyLoginController {

	/**
	 * Copied from the credentials when a token login starts and passed to validateJWTToken;
	 * clearTokens resets it.
	 */
	private String jwtToken;

	/**
	 * Session cookie taken from the nonce response and sent back as the Cookie header; a non-null
	 * value here together with a non-null accessToken is what login and process treat as an open
	 * session.
	 */
	private String jSessionID;

	/**
	 * Token from the access step, sent as "OAM-Auth <token>" in the Authorization header of
	 * session requests and nonce refills.
	 */
	private String accessToken;

	/**
	 * The profile's homeEntity, sent as X-Target-Unit; it stays null until fireMe succeeds.
	 */
	private String xTargetUnit;

	/**
	 * Both base URLs are read once at construction; oamUrl prefixes the identity endpoints and
	 * serverUrl prefixes the /digx/v1 API and the home page.
	 */
	private String oamUrl;
	private String serverUrl;

	/**
	 * Nonces gathered from response headers; fetchNonce polls one from the head for each request
	 * that uses default headers, so each pooled nonce is handed out once.
	 */
	private ConcurrentLinkedQueue<String> noncePool;

	private static OAMLoginController uniqueInstance;

	/**
	 * The queue field is inherited; all requests in this class, including the blocking nonce
	 * refill, go through it.
	 */
	private OAMLoginController(Context context) {
		super();
		queue = Volley.newRequestQueue(context.getApplicationContext(), new CustomHurlStack(context));
		noncePool = new ConcurrentLinkedQueue<>();
		oamUrl = Helper.getOamUrl(context);
		serverUrl = Helper.getServerUrl(context);
	}

	/**
	 * Synchronized so two first calls cannot create two instances; later calls ignore their
	 * context, so the URLs stay those read from the first one.
	 */
	public static synchronized OAMLoginController getInstance(Context context) {
		if (uniqueInstance == null) {
			uniqueInstance = new OAMLoginController(context);
		}
		return uniqueInstance;
	}

	/**
	 * The header value is itself JSON: for example X-Nonce: {"nonce":["a","b"]} appends "a" and
	 * then "b" to the tail of the pool. The exact-case name is checked first, then the lower-case
	 * one. A JSON error at any point, such as no headers object, an unparsable value or no nonce
	 * array, is ignored, and nonces already added stay in the pool.
	 */
	private void populateNoncePool(JSONObject response) {
		JSONObject noncesJSON = null;
		try {
			if (response.getJSONObject("headers").has("X-Nonce")) {
				String noncesJSONString = response.getJSONObject("headers").getString("X-Nonce");
				noncesJSON = new JSONObject(noncesJSONString);
			} else if (response.getJSONObject("headers").has("x-nonce")) {
				String noncesJSONString = response.getJSONObject("headers").getString("x-nonce");
				noncesJSON = new JSONObject(noncesJSONString);
			}
			if (noncesJSON != null) {
				JSONArray nonceJsonArray = noncesJSON.getJSONArray("nonce");
				for (int i = 0; i < nonceJsonArray.length(); i++) {
					noncePool.add(nonceJsonArray.getString(i));
				}
			}
		} catch (JSONException e) {
			// Do nothing.
		}
	}

	/**
	 * Nonces are taken from every response, including rejected ones, before the status is checked.
	 * Only 200, 201 and 302 pass; any other code hides the loading dialog and returns false. A
	 * response with no statusCode also returns false but leaves the dialog shown.
	 */
	boolean responsePreChecks(JSONObject response) {
		populateNoncePool(response);
		try {
			int responseCode = response.getInt("statusCode");
			if (responseCode == 200 || responseCode == 201 || responseCode == 302) {
				return true;
			} else {
				hideLoadingDialog();
				return false;
			}
		} catch (JSONException e) {
			// Response does not contain the status code.
			return false;
		}
	}

	/**
	 * Each call takes one nonce, and when the pool is empty that means a blocking refill from the
	 * server.
	 */
	void populateDefaultHeaders(Map<String, String> headers) {
		headers.put("Accept", "application/json");
		headers.put("User-Agent", "OIC-Authentication");
		headers.put("Authorization", "OAM-Auth " + accessToken);
		headers.put("Cookie", jSessionID);
		headers.put("x-nonce", fetchNonce());
		headers.put("X-Target-Unit", xTargetUnit);
	}

	/**
	 * Extra headers go in after the defaults, so an extra header with the same key replaces the
	 * default value.
	 */
	void populateExtraHeaders(Map<String, String> headers, Map<String, String> extraHeaders) {
		if (extraHeaders != null) {
			for (String key : extraHeaders.keySet()) {
				headers.put(key, extraHeaders.get(key));
			}
		}
	}

	/**
	 * Synchronized so that callers seeing an empty pool refill it one at a time; a caller that
	 * waited finds the pool already refilled and returns at once. A refill asks the server for 15
	 * nonces and returns the head of the pool, or "" when the refill failed or brought no X-Nonce
	 * header.
	 */
	private synchronized String fetchNonce() {
		if (!noncePool.isEmpty()) {
			return noncePool.poll();
		}
		String url = serverUrl + "/digx/v1/session/nonce";

		RequestFuture<JSONObject> future = RequestFuture.newFuture();

		// The body is ignored, and only headers and status are wrapped into the {"headers",
		// "statusCode"} shape that populateNoncePool and responsePreChecks read.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, future, future) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("User-Agent", "OIC-Authentication");
				headers.put("Content-Type", "application/json");
				headers.put("Authorization", "OAM-Auth " + accessToken);
				headers.put("x-noncecount", "15");
				return headers;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				try {
					JSONObject result = new JSONObject();
					result.put("headers", new JSONObject(response.headers));
					result.put("statusCode", response.statusCode);
					return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
				} catch (JSONException e) {
					return Response.error(new ParseError(e));
				}
			}
		};
		// Caching is off so each refill reaches the server and cannot replay a stored response
		// holding nonces already used.
		request.setShouldCache(false);
		queue.add(request);

		try {
			// The future is awaited on a background task, and execute().get() makes this thread
			// wait until it ends. Errors in either wait are ignored, and the pool check below
			// decides the result.
			new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... strings) {
					try {
						JSONObject response = future.get();
						populateNoncePool(response);
					} catch (InterruptedException | ExecutionException e) {
						// Do nothing
					}
					return null;
				}
			}.execute().get();
		} catch (InterruptedException | ExecutionException e) {
			// Do nothing.
		}
		if (!noncePool.isEmpty()) {
			return noncePool.poll();
		} else {
			return "";
		}
	}

	/**
	 * First step of the token login: a GET to the token info endpoint with the JWT in the query
	 * string. An accepted status moves on to getUserTokenFromJWT, a rejected one gives
	 * AUTHENTICATION_ERROR, and a transport error is mapped by getDigxError.
	 */
	private void validateJWTToken(final String jwtToken, final Context context,
			final SuccessListener successListener, final ErrorListener errorListener) {

		String url = oamUrl + "/oic_rest/rest/jwtoamauthentication/tokens/info?X-Idaas-Rest-Subject-Value=" + jwtToken + "&X-Idaas-Rest-Subject-Type=TOKEN";

		OBDXJsonObjectRequest request = new OBDXJsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (responsePreChecks(response)) {
								// Its IOException can come only from getBytes("UTF-8"), and every
								// Java platform supports UTF-8, so the empty catch is never
								// reached in practice.
								getUserTokenFromJWT(jwtToken, context, successListener, errorListener);
							} else {
								errorListener.onErrorReceived(new DigxError(context,
										DigxErrorCode.AUTHENTICATION_ERROR));
							}
						} catch (IOException e) {
							// This should NEVER happen.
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
				Map<String, String> headers = new HashMap<>();
				headers.put("User-Agent", "OIC-Authentication");
				headers.put("X-IDAAS-SERVICEDOMAIN", "Default");
				return headers;
			}
		};

		queue.add(request);
	}

	/**
	 * Sends the JWT as the subject and the device id as its credential, and asks for a token of
	 * type USERTOKEN::OAMUT. The value under X-Idaas-Rest-Token-Value in the response body goes on
	 * to getAccessContext for the server's home page; if that key is missing, the JSONException
	 * gives AUTHENTICATION_ERROR.
	 */
	private void getUserTokenFromJWT(final String subjectValue, final Context context,
			final SuccessListener successListener, final ErrorListener errorListener) throws IOException {

		String url = oamUrl + "/oic_rest/rest/jwtoamauthentication/authenticate";

		Map<String, String> jsonParams = new HashMap<>();
		String deviceId = getCredentials().getDeviceId();

		jsonParams.put("X-Idaas-Rest-Subject-Type", "TOKEN");
		jsonParams.put("X-Idaas-Rest-New-Token-Type-To-Create", "USERTOKEN::OAMUT");
		jsonParams.put("X-Idaas-Rest-Subject-Value", subjectValue);
		jsonParams.put("X-Idaas-Rest-Subject-Credential", deviceId);

		final JSONObject jsonObject = new JSONObject(jsonParams);
		// Counted in UTF-8 bytes, not characters, so non-ASCII values are counted fully; for
		// example, a single "é" in a value adds 2 to the length.
		final int postlength = jsonObject.toString().getBytes("UTF-8").length;

		OBDXJsonObjectRequest request = new OBDXJsonObjectRequest(Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (responsePreChecks(response)) {
								String userToken = response.get("X-Idaas-Rest-Token-Value").toString();
								getAccessContext(userToken, serverUrl + "/pages/home.html/", context, successListener, errorListener);
							} else {
								errorListener.onErrorReceived(new DigxError(
										context, DigxErrorCode.AUTHENTICATION_ERROR));
							}
						} catch (JSONException e1) {
							errorListener.onErrorReceived(new DigxError(context,
									DigxErrorCode.AUTHENTICATION_ERROR));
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
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Length", String.valueOf(postlength));
				headers.put("Content-Type", "application/json");
				headers.put("User-Agent", "OIC-Authentication");
				headers.put("X-IDAAS-SERVICEDOMAIN", "Default");
				return headers;
			}
		};

		queue.add(request);
	}

	/**
	 * Only the error path carries the chain on: a redirect response reaches onErrorResponse, where
	 * the application context is read from it. A successful response calls neither listener.
	 */
	private void getAccessContext(final String userToken, final String applicationResource, final Context context,
								  final SuccessListener successListener, final ErrorListener errorListener) {

		OBDXJsonObjectRequest request = new OBDXJsonObjectRequest(Request.Method.GET, applicationResource, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						//do nothing
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The application context is taken from the query of the redirect's Location header;
				// a Location without a query gives the authentication error below.
				if (error.networkResponse != null && error.networkResponse.allHeaders != null) {
					for (Header header : error.networkResponse.allHeaders) {
						if ("Location".equals(header.getName()) && header.getValue().split("\\?").length > 1) {
							String headerValue = header.getValue();
							String[] params = headerValue.split("\\?");
							String applicationContext = params[1];
							try {
								getAccessToken(userToken, applicationContext, applicationResource, context, successListener, errorListener);
								// Returning here stops the error report below from running after
								// the chain has moved on.
								return;
							} catch (UnsupportedEncodingException e) {
								errorListener.onErrorReceived(new DigxError(
										context, DigxErrorCode.AUTHENTICATION_ERROR));
							}
						}
					}
				}
				errorListener.onErrorReceived(new DigxError(
						context, DigxErrorCode.AUTHENTICATION_ERROR));
			}
		});

		// A 10-second timeout with zero retries, so the redirect request goes out once.
		request.setRetryPolicy(
				new DefaultRetryPolicy(
						10 * 1000,
						0,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(request);
	}

	private void getAccessToken(final String subjectValue, final String applicationContext,
								final String applicationResource, final Context context,
								final SuccessListener successListener, final ErrorListener errorListener) throws UnsupportedEncodingException {
		String url = oamUrl + "/oic_rest/rest/oamauthentication/access";

		Map<String, String> jsonParams = new HashMap<>();
		jsonParams.put("X-Idaas-Rest-Subject-Type", "TOKEN");
		jsonParams.put("X-Idaas-Rest-New-Token-Type-To-Create", "ACCESSTOKEN");
		jsonParams.put("X-Idaas-Rest-Subject-Value", subjectValue);
		jsonParams.put("X-Idaas-Rest-Application-Context", applicationContext);
		jsonParams.put("X-Idaas-Rest-Application-Resource", applicationResource.replace("https", "http"));

		final JSONObject jsonObject = new JSONObject(jsonParams);
		final int postlength = jsonObject.toString().getBytes("UTF-8").length;

		OBDXJsonObjectRequest request = new OBDXJsonObjectRequest(Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (responsePreChecks(response)) {
								// The field is set before getNonce runs, so nonce refills and
								// later header builders read this token.
								accessToken = response.getString("X-Idaas-Rest-Token-Value");
								getNonce(accessToken, context, successListener, errorListener);
							} else {
								errorListener.onErrorReceived(new DigxError(
										context, DigxErrorCode.AUTHENTICATION_ERROR));
							}
						} catch (JSONException e1) {
							errorListener.onErrorReceived(new DigxError(context,
									DigxErrorCode.AUTHENTICATION_ERROR));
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
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Length", String.valueOf(postlength));
				headers.put("Content-Type", "application/json");
				headers.put("User-Agent", "OIC-Authentication");
				headers.put("X-IDAAS-SERVICEDOMAIN", "Default");
				return headers;
			}
		};

		queue.add(request);
	}

	/**
	 * The accessToken parameter hides the field; both hold the same value at this point. The
	 * response status is checked as usual, and responsePreChecks also fills the pool from this
	 * response's nonce header.
	 */
	private void getNonce(final String accessToken, final Context context, final SuccessListener successListener,
	                      final ErrorListener errorListener) {
		String url = serverUrl + "/digx/v1/session/nonce";
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (responsePreChecks(response)) {
								// The exact-case name is checked first; if neither form is
								// present, the JSONException from get gives AUTHENTICATION_ERROR.
								if (response.getJSONObject("headers").has("Set-Cookie")) {
									// The header value is stored exactly as received and is later
									// sent back unchanged as the Cookie header.
									jSessionID = (String) response.getJSONObject("headers").get("Set-Cookie");
								} else {
									jSessionID = (String) response.getJSONObject("headers").get("set-cookie");
								}
								fireMe(context, successListener, errorListener);
							} else {
								errorListener.onErrorReceived(new DigxError(
										context, DigxErrorCode.AUTHENTICATION_ERROR));
							}
						} catch (JSONException e) {
							errorListener.onErrorReceived(new DigxError(context,
									DigxErrorCode.AUTHENTICATION_ERROR));
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorListener.onErrorReceived(getDigxError(error, context));
			}
		}) {
			// Same header-and-status wrapping as the nonce refill, which the Set-Cookie lookup
			// above depends on.
			@Override
			protected Response<JSONObject> parseNetworkResponse(
					NetworkResponse response) {
				try {
					JSONObject result = new JSONObject();
					result.put("headers", new JSONObject(response.headers));
					result.put("statusCode", response.statusCode);
					return Response.success(result,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (JSONException e) {
					return Response.error(new ParseError(e));
				}
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json");
				headers.put("x-noncecount", "15");
				headers.put("User-Agent", "OIC-Authentication");
				headers.put("Authorization", "OAM-Auth " + accessToken);
				return headers;
			}
		};
		// Caching is off so each call reaches the server for a fresh cookie and fresh nonces.
		request.setShouldCache(false);
		queue.add(request);
	}

	/**
	 * Last step of the token login: it loads the current user with the default session headers,
	 * which use up one nonce. On success it stores homeEntity for later requests and the parsed
	 * profile, then signals success.
	 */
	private void fireMe(final Context context, final SuccessListener successListener,
			final ErrorListener errorListener) {
		String url = serverUrl + "/digx/v1/me";

		OBDXJsonObjectRequest request = new OBDXJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (responsePreChecks(response)) {
						xTargetUnit = response.getJSONObject("userProfile").getString("homeEntity");
						// userProfile is an inherited field, and Gson fills it from the whole
						// response JSON.
						userProfile = new Gson().fromJson(response.toString(), MeResponseDTO.class);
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
				Map<String, String> headers = new HashMap<>();
				populateDefaultHeaders(headers);
				return headers;
			}
		};

		queue.add(request);
	}

	/**
	 * POST and PATCH send the payload. GET goes out with no body, and any method other than POST
	 * or PATCH is sent as GET. The URL is built from the path relative to /digx/v1/.
	 */
	private void fireRequest(final OBDXRequestArgs requestArgs, final Context context,
	                         final ResponseListener<JSONObject> responseListener, final ErrorListener errorListener) {
		// The relative path is appended, e.g. "accounts/list" becomes serverUrl +
		// "/digx/v1/accounts/list".
		String url = serverUrl + "/digx/v1/" + requestArgs.getRequestUrl();
		int method;
		JSONObject jsonObject = null;
		// A POST with a null payload goes out with no body.
		if (requestArgs.getMethod() == TypeMethod.POST) {
			method = Request.Method.POST;
			if (requestArgs.getRequestPayload() != null) {
				jsonObject = requestArgs.getRequestPayload();
			}
		} else if (requestArgs.getMethod() == TypeMethod.PATCH){
			method = Request.Method.PATCH;
			jsonObject = requestArgs.getRequestPayload();
		} else { //Default as GET
			method = Request.Method.GET;
		}

		OBDXJsonObjectRequest request = new OBDXJsonObjectRequest(method, url, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A response outside the accepted status codes is turned into a DigxError
						// built from the response JSON itself.
						if (responsePreChecks(response)) {
							responseListener.onResponseReceived(response);
						} else {
							errorListener.onErrorReceived(getDigxError(response, context));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A non-empty error body is parsed as JSON for the server's error details,
						// and a body that is not JSON gives the generic error. An empty body falls
						// back to the VolleyError; new String uses the platform default charset.
						if (error.networkResponse != null) {
							if (error.networkResponse.data.length != 0) {
								try {
									JSONObject response = new JSONObject(new String(error.networkResponse.data));
									errorListener.onErrorReceived(getDigxError(response, context));
								} catch (JSONException e) {
									errorListener.onErrorReceived(getGenericDigxError(context));
								}
							} else {
								errorListener.onErrorReceived(getDigxError(error, context));
							}
						} else {
							//No network response, e.g. a timeout
							errorListener.onErrorReceived(getDigxError(error, context));
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				// Content-Length is the byte length of the actual body, and it is set only for a
				// POST that has a body.
				if(requestArgs.getMethod() == TypeMethod.POST && getBody() != null){
					headers.put("Content-Length", String.valueOf(getBody().length));
				} else if(requestArgs.getMethod() == TypeMethod.PATCH){
					headers.put("Content-Type", "application/json");
				}
				//Overriding content type set by the above if condition
				if(requestArgs.getAuthentication() == Authentication.NOT_REQUIRED){
					headers.put("Content-Type", "application/json");
					headers.put("Accept", "application/json");
				} else {
					populateDefaultHeaders(headers);
				}
				// Applied last so that caller headers can override anything set above.
				populateExtraHeaders(headers, requestArgs.getExtraRequestHeaders());
				return headers;
			}
		};

		queue.add(request);
	}

	/**
	 * Synchronized, and it returns at once when a session is already open. Otherwise logout finds
	 * the same condition false and only calls clearTokens, so the login starts from empty state.
	 */
	@Override
	public synchronized void login(final Context context, final SuccessListener successListener,
			final ErrorListener errorListener) {
		//OBDX Login Init
		if (jSessionID != null && accessToken != null) {
			successListener.onSuccess();
			return;
		} else {
			logout();
		}
		// getCredentials is inherited and must be set before login; a null value throws instead of
		// sending anything.
		if (getCredentials() == null) {
			throw new IllegalStateException("Please provide login credentials in form of OBDXCredentials object.");
		}
		// Only TOKEN credentials start the request chain; for any other type the method returns
		// without calling either listener.
		if(getCredentials().getCredentialType() == OBDXCredentials.CredentialType.TOKEN) {
			jwtToken = credentials.getToken();
			showLoadingDialog(context);
			validateJWTToken(jwtToken, context, new SuccessListener() {
				@Override
				public void onSuccess() {
					hideLoadingDialog();
					// The session fields are checked again before success is reported, so success
					// is given only when both were set by the chain.
					if (jSessionID != null && accessToken != null) {
						successListener.onSuccess();
					} else {
						errorListener.onErrorReceived(new DigxError(context, DigxErrorCode.AUTHENTICATION_ERROR));
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorReceived(DigxError error) {
					hideLoadingDialog();
					errorListener.onErrorReceived(error);
				}
			});
		}
	}

	/**
	 * The loading dialog is shown once here, and each path hides it before forwarding. A failed
	 * login is always reported as AUTHENTICATION_ERROR, whatever the cause.
	 */
	@Override
	public void process(final OBDXRequestArgs requestArgs, final Context context,
			final ResponseListener responseListener, final ErrorListener errorListener) {
		showLoadingDialog(context);
		//If authentication is not required, fire the request.
		if(requestArgs.getAuthentication() == Authentication.NOT_REQUIRED) {
			fireRequest(requestArgs, context, new ResponseListener<JSONObject>() {
				@Override
				public void onResponseReceived(JSONObject response) {
					hideLoadingDialog();
					responseListener.onResponseReceived(response);
				}
			}, new ErrorListener() {
				@Override
				public void onErrorReceived(DigxError error) {
					hideLoadingDialog();
					errorListener.onErrorReceived(error);
				}
			});
		} else { //Authentication is required
			// With a session open, the request goes out directly with the stored session headers
			// and no new login.
			if(jSessionID != null && accessToken != null) {
				fireRequest(requestArgs, context, new ResponseListener<JSONObject>() {
					@Override
					public void onResponseReceived(JSONObject response) {
						hideLoadingDialog();
						responseListener.onResponseReceived(response);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorReceived(DigxError error) {
						hideLoadingDialog();
						errorListener.onErrorReceived(error);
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
							public void onErrorReceived(DigxError error) {
								hideLoadingDialog();
								errorListener.onErrorReceived(error);
							}
						});
					}
				}, new ErrorListener() {
					@Override
					public void onErrorReceived(DigxError error) {
						hideLoadingDialog();
						errorListener.onErrorReceived(
								new DigxError(context, DigxErrorCode.AUTHENTICATION_ERROR
						));
					}
				});
			}
		}
	}

	/**
	 * Ends the API session with the default headers, which take one nonce. deleteOAMSession runs
	 * on both success and error, so the OAM logout happens either way.
	 */
	private void deleteOBDXSession() {
		String url = serverUrl + "/digx/v1/session";

		OBDXJsonObjectRequest request = new OBDXJsonObjectRequest(Request.Method.DELETE, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						deleteOAMSession();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				deleteOAMSession();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				populateDefaultHeaders(headers);
				return headers;
			}
		};

		queue.add(request);
	}

	/**
	 * The server sessions are deleted only when both session values are set, one after the other;
	 * the delete requests read their headers when they are sent, so local state is cleared last.
	 */
	@Override
	public void logout() {
		if (jSessionID != null && accessToken != null) {
			deleteOBDXSession();
		} else {
			clearTokens();
		}
	}

	/**
	 * Resets every session field and drops all pooled nonces, so no nonce from the ended session
	 * is reused; after this, process treats the session as closed.
	 */
	private void clearTokens() {
		jwtToken = null;
		jSessionID = null;
		accessToken = null;
		xTargetUnit = null;
		noncePool.clear();
	}

	/**
	 * Sends the current token and cookie to the OAM logout endpoint, and clears local state on
	 * both outcomes so it ends empty even if the call fails.
	 */
	private void deleteOAMSession() {
		String url = oamUrl + "/oam/server/logout";

		OBDXJsonObjectRequest request = new OBDXJsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						clearTokens();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				clearTokens();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json");
				headers.put("Accept", "application/json");
				headers.put("User-Agent", "OIC-Authentication");
				headers.put("Authorization", "OAM-Auth " + accessToken);
				headers.put("Cookie", jSessionID);
				return headers;
			}
		};

		queue.add(request);
	}

	/**
	 * Both hooks do nothing in this class; process, login and responsePreChecks call them around
	 * requests.
	 */
	void showLoadingDialog(Context context) {
	}

	void hideLoadingDialog() {}
}
