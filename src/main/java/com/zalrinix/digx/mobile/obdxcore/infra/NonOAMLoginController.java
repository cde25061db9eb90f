/*
 * Talks to a digx server over Volley as a single shared instance. It opens a session with a JWT
 * token, then signs each authenticated call with a one-use nonce and the session cookie. A login
 * runs as a chain of callbacks: postSession creates the session and captures its JSESSIONID
 * cookie, getNonce fills the nonce pool, and fireMe loads the user profile and target unit before
 * success is reported. process sends each request either straight to fireRequest or through login
 * first, depending on whether the call needs authentication and whether a session cookie is
 * already held. The nonce pool, cookie, token and target unit are shared state that responses
 * refill and authenticated requests drain, and clearTokens resets them all.
 */
package com.zalrinix.digx.mobile.obdxcore.infra;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login controller that authenticates with a JWT token and keeps the server
 * session in a cookie, using nonces for each request.
 *
 */
public class NonOAMLoginController extends AbstractVolleyLoginController {

	/**
	 * Created lazily by getInstance; all callers share one queue, one nonce pool and one session.
	 */
	private static NonOAMLoginController uniqueInstance;
	/**
	 * One-use nonces, taken from the head with one per authenticated request. The pool is refilled
	 * from the X-Nonce header of any response passed through responsePreChecks and by fetchNonce.
	 * A concurrent queue is used because Volley callbacks and the AsyncTask in fetchNonce both
	 * touch it.
	 */
	private ConcurrentLinkedQueue<String> noncePool;
	/**
	 * JWT taken from TOKEN credentials and sent as the Bearer token on /me.
	 */
	private String jwtToken;
	/**
	 * homeEntity from the /me profile, sent as X-Target-Unit on authenticated requests.
	 */
	private String xTargetUnit;
	private String serverUrl;
	/**
	 * Whole Set-Cookie header value from the /me response, sent back verbatim as the Cookie
	 * header. A non-null value is what process and login treat as being logged in.
	 */
	private String jSessionID;

	private NonOAMLoginController(Context context) {
		super();
		// The application context is handed to Volley, and every request goes through
		// CustomHurlStack.
		queue = Volley.newRequestQueue(context.getApplicationContext(),
				new CustomHurlStack(context));
		noncePool = new ConcurrentLinkedQueue<>();
		// Read once, and getInstance never builds a second instance, so later changes to the
		// server URL are not picked up.
		serverUrl = Helper.getServerUrl(context);
	}

	/**
	 * This method is used for getting single instance of this class
	 * 
	 * @param context
	 * @return NonOAMLoginController
	 */
	public synchronized static NonOAMLoginController getInstance(Context context) {
		// Only the first caller's context is used; contexts passed on later calls are ignored.
		if (uniqueInstance == null) {
			uniqueInstance = new NonOAMLoginController(context);
		}
		return uniqueInstance;
	}

	/**
	 * The nonce header value is itself JSON: {"nonce":["a","b"]} appends a and then b to the tail
	 * of the pool. The exact-case name is tried before the lowercase one because JSONObject keys
	 * are case-sensitive. An absent headers object or an unparsable value adds nothing.
	 */
	private void populateNoncePool(JSONObject response) {
		try {
			JSONObject nonceJson = null;
			if (response.getJSONObject("headers").has("X-Nonce")) {
				String nonce = response.getJSONObject("headers").getString(
						"X-Nonce");
				nonceJson = new JSONObject(nonce);
			} else if (response.getJSONObject("headers").has("x-nonce")) {
				String nonce = response.getJSONObject("headers").getString(
						"x-nonce");
				nonceJson = new JSONObject(nonce);
			}
			if (nonceJson != null) {
				JSONArray nonceArr = nonceJson.getJSONArray("nonce");
				for (int i = 0; i < nonceArr.length(); i++) {
					noncePool.add(nonceArr.getString(i));
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Runs on every response, so nonces are collected even from failed calls. Only 200, 201 and
	 * 302 pass. Any other status hides the loading dialog and returns false, and a response with
	 * no statusCode also returns false.
	 */
	private boolean responsePreChecks(JSONObject response) {
		populateNoncePool(response);
		try {
			int statusCode = response.getInt("statusCode");
			if (statusCode == 200 || statusCode == 201 || statusCode == 302) {
				return true;
			} else {
				hideLoadingDialog();
				return false;
			}
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * First login step: POST /digx/v1/session with no body. On success the session cookie is
	 * handed to getNonce. A failing status, a missing cookie header or a transport error ends in
	 * errorListener.
	 */
	private void postSession(final String bearerToken, final Context context,
			final SuccessListener successListener,
			final ErrorListener errorListener) {

		String postSessionUrl = serverUrl + "/digx/v1/session";
		final JsonObjectRequest sessionRequest = new JsonObjectRequest(
				Method.POST, postSessionUrl, null,
				new com.android.volley.Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (responsePreChecks(response)) {
								// This local shadows the field, which is set only once /me
								// succeeds. If neither header spelling is present, get throws and
								// the catch reports AUTHENTICATION_ERROR.
								String jSessionID = null;
								if (response.getJSONObject("headers").has(
										"Set-Cookie")) {
									jSessionID = (String) response
											.getJSONObject("headers").get(
													"Set-Cookie");
								} else {
									jSessionID = (String) response
											.getJSONObject("headers").get(
													"set-cookie");
								}
								getNonce(bearerToken, jSessionID, context,
										successListener, errorListener);
							} else {
								errorListener
										.onErrorReceived(new DigxError(context,
												DigxErrorCode.AUTHENTICATION_ERROR));
							}
						} catch (JSONException e1) {
							errorListener
									.onErrorReceived(new DigxError(context,
											DigxErrorCode.AUTHENTICATION_ERROR));
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						errorListener.onErrorReceived(getDigxError(
								volleyError, context));
					}
				}) {
			// Replaces the body with an object holding only headers and statusCode. A Set-Cookie
			// header is kept only if it carries JSESSIONID, so of the cookies "a=1" and
			// "JSESSIONID=x" only the second survives. The map is keyed by name, so a later header
			// with the same name replaces an earlier one.
			protected com.android.volley.Response<JSONObject> parseNetworkResponse(
					NetworkResponse response) {
				try {
					JSONObject result = new JSONObject();
					HashMap<String, String> responseHeaders = new HashMap<String, String>();
					for (int i = 0; i < response.allHeaders.size(); i++) {
						if (response.allHeaders.get(i).getName()
								.equalsIgnoreCase("Set-Cookie")) {
							if (response.allHeaders.get(i).getValue()
									.contains("JSESSIONID")) {
								responseHeaders.put(response.allHeaders.get(i)
										.getName(), response.allHeaders.get(i)
										.getValue());
							}
						} else {
							responseHeaders.put(response.allHeaders.get(i).getName(),
									response.allHeaders.get(i).getValue());
						}
					}
					result.put("headers", new JSONObject(responseHeaders));
					result.put("statusCode", response.statusCode);
					return com.android.volley.Response.success(result,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (JSONException je) {
					return com.android.volley.Response
							.error(new ParseError(je));
				}
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				return headers;
			}
		};
		// With caching off, a stored response with an old cookie and old nonces is never returned
		// for this call.
		sessionRequest.setShouldCache(false);
		queue.add(sessionRequest);
	}

	/**
	 * Second login step: asks for a batch of nonces using the new cookie. The nonces arrive in a
	 * response header and are pooled by responsePreChecks before fireMe runs, which needs one of
	 * them.
	 */
	private void getNonce(final String bearerToken, final String jSessionID,
			final Context context, final SuccessListener successListener,
			final ErrorListener errorListener) {
		String nonceUrl = serverUrl + "/digx/v1/session/nonce";
		JsonObjectRequest nonceRequest = new JsonObjectRequest(Method.POST,
				nonceUrl, null,
				new com.android.volley.Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (responsePreChecks(response)) {
							fireMe(jSessionID, context, successListener,
									errorListener);
						} else {
							errorListener.onErrorReceived(new DigxError(
									context,
									DigxErrorCode.AUTHENTICATION_ERROR));
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						errorListener.onErrorReceived(getDigxError(volleyError,
								context));
					}
				}) {
			protected com.android.volley.Response<JSONObject> parseNetworkResponse(
					NetworkResponse response) {
				try {
					JSONObject result = new JSONObject();
					result.put("headers", new JSONObject(response.headers));
					result.put("statusCode", response.statusCode);
					return com.android.volley.Response.success(result,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (JSONException je) {
					return com.android.volley.Response
							.error(new ParseError(je));
				}
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				// Asks the server for 15 nonces per request.
				headers.put("x-noncecount", "15");
				headers.put("Cookie", jSessionID);
				return headers;
			}
		};
		nonceRequest.setShouldCache(false);
		queue.add(nonceRequest);
	}

	/**
	 * Final login step: GET /digx/v1/me, signed with a pooled nonce, the device key, the JWT and
	 * the cookie from postSession. On success it stores homeEntity as the target unit, the cookie
	 * returned here as the session, and the whole response as userProfile via Gson, then calls
	 * successListener.
	 */
	private void fireMe(final String jSessionID, final Context context,
			final SuccessListener successListener,
			final ErrorListener errorListener) {

		String meUrl = serverUrl + "/digx/v1/me";
		OBDXJsonObjectRequest request = new OBDXJsonObjectRequest(
				Method.GET,
				meUrl,
				null,
				new com.android.volley.Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (responsePreChecks(response)) {
								// A missing userProfile or homeEntity throws JSONException, so the
								// login fails with AUTHENTICATION_ERROR before any session cookie
								// is stored.
								xTargetUnit = response
										.getJSONObject("userProfile")
										.getString("homeEntity");
								if (response.getJSONObject("headers").has(
										"Set-Cookie")) {
									NonOAMLoginController.this.jSessionID = (String) response
											.getJSONObject("headers").get(
													"Set-Cookie");
								} else {
									NonOAMLoginController.this.jSessionID = (String) response
											.getJSONObject("headers").get(
													"set-cookie");
								}
								Gson gson = new Gson();
								userProfile = gson.fromJson(
										response.toString(),
										MeResponseDTO.class);
								successListener.onSuccess();
							} else {
								errorListener
										.onErrorReceived(new DigxError(context,
												DigxErrorCode.AUTHENTICATION_ERROR));
							}
						} catch (JSONException e1) {
							errorListener
									.onErrorReceived(new DigxError(context,
											DigxErrorCode.AUTHENTICATION_ERROR));
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						errorListener.onErrorReceived(getDigxError(volleyError,
								context));
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				headers.put("Accept", "application/json");
				// poll returns null if the pool is empty, for example when getNonce's response
				// carried no nonces.
				headers.put("x-nonce", noncePool.poll());
				headers.put("deviceKey", getCredentials().getDeviceId());
				headers.put("Authorization", "Bearer " + jwtToken);
				headers.put("X-Token-Type", "JWT");
				// This is the cookie parameter from postSession, not the field, which is still
				// null at this point.
				headers.put("Cookie", jSessionID);
				return headers;
			}
		};
		queue.add(request);
	}

	/**
	 * Sends one app request to /digx/v1/ followed by the relative URL in requestArgs. Statuses
	 * that pass responsePreChecks go to responseListener; other statuses and transport errors
	 * become DigxErrors.
	 */
	private void fireRequest(final OBDXRequestArgs requestArgs,
			final Context context,
			final ResponseListener<JSONObject> responseListener,
			final ErrorListener errorListener) {
		String requestUrl = serverUrl + "/digx/v1/"
				+ requestArgs.getRequestUrl();

		// Any method other than POST or PATCH is sent as GET without a body, and a POST with no
		// payload goes without a body.
		int methodInt = Method.GET;
		JSONObject payload = null;
		if (requestArgs.getMethod() == TypeMethod.POST) {
			methodInt = Method.POST;
			if (requestArgs.getRequestPayload() != null)
				payload = requestArgs.getRequestPayload();
		} else if (requestArgs.getMethod() == TypeMethod.PATCH) {
			methodInt = Method.PATCH;
			payload = requestArgs.getRequestPayload();
		}

		OBDXJsonObjectRequest request = new OBDXJsonObjectRequest(methodInt,
				requestUrl, payload,
				new com.android.volley.Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (responsePreChecks(response)) {
							responseListener.onResponseReceived(response);
						} else {
							errorListener.onErrorReceived(getDigxError(
									response, context));
						}
					}

				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// An error body is parsed as JSON so the server's own error details reach
						// getDigxError. A body that is not JSON gives the generic error, and a
						// missing or empty body falls back to mapping the VolleyError itself.
						if (volleyError.networkResponse != null
								&& !(volleyError.networkResponse.data.length == 0)) {
							try {
								JSONObject response = new JSONObject(new String(
										volleyError.networkResponse.data));
								errorListener.onErrorReceived(getDigxError(
										response, context));
							} catch (JSONException e) {
								errorListener
										.onErrorReceived(getGenericDigxError(context));
							}
						} else {
							errorListener.onErrorReceived(getDigxError(
									volleyError, context));
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Content-Length is set only for POST with a body; PATCH sends its payload as JSON.
				if (requestArgs.getMethod() == TypeMethod.POST
						&& getBody() != null) {
					headers.put("Content-Length",
							String.valueOf(getBody().length));
				} else if (requestArgs.getMethod() == TypeMethod.PATCH) {
					headers.put("Content-Type", "application/json");
				}
				// Unauthenticated calls carry no nonce or cookie. All others take one nonce
				// through populateDefaultHeaders, which may block in fetchNonce while the pool is
				// refilled.
				if (requestArgs.getAuthentication() == Authentication.NOT_REQUIRED) {
					headers.put("Content-Type", "application/json");
					headers.put("Accept", "application/json");
				} else {
					populateDefaultHeaders(headers);
				}
				// Added last, so caller-supplied headers replace any default of the same name,
				// including x-nonce and Cookie.
				populateExtraHeaders(headers, requestArgs.getExtraRequestHeaders());
				return headers;
			}
		};

		queue.add(request);
	}

	/**
	 * Entry point for every request. Each branch wraps the listeners so the loading dialog is
	 * hidden before the caller hears the outcome. A request that needs authentication while no
	 * cookie is stored runs login first, and a failed login reaches errorListener without the
	 * request being sent.
	 */
	@Override
	public void process(final OBDXRequestArgs requestArgs, final Context context,
			final ResponseListener responseListener,
			final ErrorListener errorListener) {
		showLoadingDialog(context);
		if (requestArgs.getAuthentication() == Authentication.NOT_REQUIRED) {

			fireRequest(requestArgs, context,
					new ResponseListener<JSONObject>() {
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

		} else if (jSessionID != null) {

			fireRequest(requestArgs, context,
					new ResponseListener<JSONObject>() {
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
					fireRequest(requestArgs, context,
							new ResponseListener<JSONObject>() {
								@Override
								public void onResponseReceived(
										JSONObject response) {
									hideLoadingDialog();
									responseListener
											.onResponseReceived(response);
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

	@Override
	public synchronized void login(final Context context,
			final SuccessListener successListener,
			final ErrorListener errorListener) {
		// An existing session returns at once, so repeated calls do not open new sessions.
		if (jSessionID != null) {
			successListener.onSuccess();
		} else {
			// Ends or clears any earlier session state before a new session is opened.
			logout();
			// Credentials are a precondition: a missing object throws straight to the caller
			// instead of reaching errorListener.
			if (getCredentials() == null) {
				throw new IllegalStateException(
						"Please provide login credentials in form of OBDXCredentials object.");
			}
			// Only TOKEN credentials start the session chain here.
			if (getCredentials().getCredentialType() == OBDXCredentials.CredentialType.TOKEN) {
				jwtToken = credentials.getToken();
				showLoadingDialog(context);
				postSession(jwtToken, context, new SuccessListener() {
					@Override
					public void onSuccess() {
						hideLoadingDialog();
						// jSessionID is set only by the last step of the chain, so this confirms
						// that /me really stored a cookie.
						if (jSessionID != null) {
							successListener.onSuccess();
						} else {
							errorListener.onErrorReceived(new DigxError(
									context,
									DigxErrorCode.AUTHENTICATION_ERROR));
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
		// The server session is deleted only when a nonce and a cookie are both held, since the
		// DELETE request sends both; otherwise state is just cleared locally.
		if (!noncePool.isEmpty() && jSessionID != null)
			deleteOBDXSession();
		else
			clearTokens();
	}

	/**
	 * Resets all session state, so the next authenticated process call goes through login again.
	 */
	private void clearTokens() {
		jwtToken = null;
		jSessionID = null;
		userProfile = null;
		xTargetUnit = null;
		noncePool.clear();
	}

	/**
	 * Local state is cleared whether the server call succeeds or fails.
	 */
	private void deleteOBDXSession() {

		String sessionUrl = serverUrl + "/digx/v1/session";

		OBDXJsonObjectRequest request = new OBDXJsonObjectRequest(
				Method.DELETE,
				sessionUrl,
				null,
				new com.android.volley.Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						clearTokens();
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						clearTokens();
					}
				}) {
			@Override
			public java.util.Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				populateDefaultHeaders(headers);
				return headers;
			}
		};
		queue.add(request);
	}

	/**
	 * Each call takes one nonce from fetchNonce; X-Target-Unit is the homeEntity captured by
	 * fireMe.
	 */
	private void populateDefaultHeaders(Map<String, String> headers) {
		headers.put("Accept", "application/json");
		headers.put("x-nonce", fetchNonce());
		headers.put("Cookie", jSessionID);
		headers.put("X-Target-Unit", xTargetUnit);
	}

	private void populateExtraHeaders(Map<String, String> headers,
			Map<String, String> extraHeaders) {
		// A null map of extra headers is allowed and adds nothing.
		if (extraHeaders != null)
			for (String key : extraHeaders.keySet()) {
				headers.put(key, extraHeaders.get(key));
			}
	}

	/**
	 * Synchronized so concurrent header builders do not refill the pool at the same time. After
	 * the head is dropped, a non-empty pool serves the next nonce: with [n1, n2, n3], n1 is
	 * discarded, n2 returned and n3 kept. With [n1] the pool is empty after the drop, so 15 more
	 * nonces are requested with the current cookie and the caller waits for them. An empty string
	 * is returned if none arrive.
	 */
	private synchronized String fetchNonce() {
		noncePool.poll();
		if (!noncePool.isEmpty()) {
			return noncePool.poll();
		}
		String nonceUrl = serverUrl + "/digx/v1/session/nonce";

		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		JsonObjectRequest nonceRequest = new JsonObjectRequest(Method.POST,
				nonceUrl, null, future, future) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				headers.put("x-noncecount", "15");
				headers.put("Cookie", NonOAMLoginController.this.jSessionID);
				return headers;
			}

			// This path skips responsePreChecks, so the status code is not checked and the pool is
			// filled straight from the headers.
			protected com.android.volley.Response<JSONObject> parseNetworkResponse(
					NetworkResponse response) {
				try {
					JSONObject result = new JSONObject();
					result.put("headers", new JSONObject(response.headers));
					result.put("statusCode", response.statusCode);
					return com.android.volley.Response.success(result,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (JSONException je) {
					return com.android.volley.Response
							.error(new ParseError(je));
				}
			}
		};
		nonceRequest.setShouldCache(false);
		queue.add(nonceRequest);
		// Block until the nonce response has been received on a worker thread
		try {
			// future.get() blocks, so it runs on an AsyncTask thread, and execute().get() makes
			// the calling thread wait until that thread finishes.
			new AsyncTask<String, Void, Void>() {
				protected Void doInBackground(String... params) {
					try {
						JSONObject response = future.get();
						populateNoncePool(response);
					} catch (InterruptedException | ExecutionException e) {
					}
					return null;
				}
			}.execute().get();
		} catch (InterruptedException | ExecutionException e) {

		}
		if (!noncePool.isEmpty()) {
			return noncePool.poll();
		}
		return "";

	}
	
    private void showLoadingDialog(Context context) {
    }

    private void hideLoadingDialog() {
    }

}
