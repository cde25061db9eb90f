/*
 * A singleton Android client signs a user in to the digx server with a handoff token and then
 * sends API calls that carry the session cookie and one-time nonces. Login is a chain of Volley
 * callbacks: postSession gets the cookie, getNonce fills the nonce pool, getAccessToken swaps the
 * token for an access token, and fireMe loads the user profile and sets jSessionID. process sends
 * a call at once when jSessionID is set, and otherwise runs login first. Every response passes
 * through responsePreChecks, which adds any nonces in its headers to the shared pool that
 * fetchNonce draws from.
 */
package com.zalrinix.digx.mobile.obdxcore.infra;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.me.MeResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxError;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxErrorCode;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthLoginController extends AbstractVolleyLoginController {

	/**
	 * Created lazily by getInstance, so only the Context from the first call configures the queue
	 * and server settings.
	 */
	private static OAuthLoginController uniqueInstance = null;

	/**
	 * Set from userProfile.homeEntity in fireMe and sent as X-Target-Unit on authenticated calls;
	 * cleared by clearTokens.
	 */
	private String xTargetUnit;
	/**
	 * Nonces from the X-Nonce header of any response, kept in arrival order and shared by the
	 * Volley callbacks and fetchNonce, which may run on another thread.
	 */
	private ConcurrentLinkedQueue<String> noncePool;
	private String serverUrl;
	private String clientId;
	private String domain;
	/**
	 * Stays null until fireMe succeeds, and process and login read null as "not signed in";
	 * clearTokens resets it.
	 */
	private String jSessionID;
	private String jwtToken;
	private String oAuthProviderUrl;
	private String loginScope;
	private String offlineScope;
	private String xTokenType;

	/**
	 * The request queue is built on the application context, and the URLs and scopes are read once
	 * here, so later changes to them need a new instance.
	 */
	private OAuthLoginController(Context context) {
		queue = Volley.newRequestQueue(context.getApplicationContext(), new CustomHurlStack(context));
		// initialize other stuff
		noncePool = new ConcurrentLinkedQueue<String>();
		serverUrl = Helper.getServerUrl(context);
		oAuthProviderUrl = Helper.getOAuthProviderUrl(context);
		loginScope = Helper.getLoginScope(context);
		offlineScope = Helper.getOfflineScope(context);
        xTokenType = Helper.getXTokenType(context);
	}

	/**
	 * Synchronized so that two first calls on different threads still create only one instance.
	 */
	public synchronized static OAuthLoginController getInstance(Context context) {
		if (uniqueInstance == null) {
			uniqueInstance = new OAuthLoginController(context);
		}
		return uniqueInstance;
	}

	/**
	 * Expects a header value such as {"nonce":["n1","n2"]} and appends both entries to the pool.
	 * If parsing fails partway, the nonces added before the failure stay in the pool and nothing
	 * is reported.
	 */
	private void populateNoncePool(JSONObject response) {
		try {

			// capture all nonce values
			JSONObject nonceJSON = null;

			// Only the two exact spellings are looked up, because the key lookup on the headers
			// JSON is case-sensitive.
			if (response.getJSONObject("headers").has("X-Nonce")) {
				String strNonce = response.getJSONObject("headers").getString("X-Nonce");
				nonceJSON = new JSONObject(strNonce);
			} else if (response.getJSONObject("headers").has("x-nonce")) {
				String strNonce = response.getJSONObject("headers").getString("x-nonce");
				nonceJSON = new JSONObject(strNonce);
			}

			if (nonceJSON != null) {
				JSONArray nonceArr = nonceJSON.getJSONArray("nonce");
				for (int i = 0; i < nonceArr.length(); i++) {
					noncePool.add(nonceArr.getString(i));
				}
			}

		} catch (JSONException e) {

		}

	}

	/**
	 * Works on the wrapped form {headers, statusCode} built by this class's parseNetworkResponse
	 * overrides. A missing statusCode returns false without hiding the dialog.
	 */
	private boolean responsePreChecks(JSONObject response) {

		// Runs before the status check, so nonces sent with a rejected response still go into the
		// pool.
		populateNoncePool(response);

		// response has to be success
		try {
			int statusCode = response.getInt("statusCode");

			// 302 counts as success as well, so a redirect reply moves the login chain forward.
			if (statusCode == 200 || statusCode == 201 || statusCode ==302) {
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
	 * First step of login: creates a server session and passes its cookie to getNonce. The wrapped
	 * success listener reaches the caller only after fireMe finishes.
	 */
	private void postSession(final String jwtToken, final Context context, final SuccessListener successListener,
			final ErrorListener errorListener) {

		final String sessionUrl = serverUrl + "/digx/v1/session";

		JsonObjectRequest sessionRequest = new JsonObjectRequest(Request.Method.POST, sessionUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (responsePreChecks(response)) {
						String jsessionID;
						// If neither spelling of the header is present, get throws JSONException,
						// which is reported as an authentication error.
						if (response.getJSONObject("headers").has("Set-Cookie")) {
							jsessionID = (String) response.getJSONObject("headers").get("Set-Cookie");
						} else {
							jsessionID = (String) response.getJSONObject("headers").get("set-cookie");
						}
						getNonce(jwtToken, jsessionID, context, successListener, errorListener);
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
				return headers;
			}

			// Drops the body and keeps only the headers and status code, because this step needs
			// only the cookie.
			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				try {
					JSONObject result = new JSONObject();
					result.put("headers", new JSONObject(response.headers));
					result.put("statusCode", response.statusCode);
					return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
				} catch (JSONException je) {
					return Response.error(new ParseError(je));
				}
			}
		};

		sessionRequest.setShouldCache(false);
		queue.add(sessionRequest);
	}

	/**
	 * Asks for a batch of nonces on the new session; responsePreChecks stores them before
	 * getAccessToken runs, so fireMe can take one from the pool.
	 */
	private void getNonce(final String jwtToken, final String jsessionID, final Context context,
			final SuccessListener successListener, final ErrorListener errorListener) {

		final String nonceUrl = serverUrl + "/digx/v1/session/nonce";

		JsonObjectRequest nonceRequest = new JsonObjectRequest(Request.Method.POST, nonceUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						if (responsePreChecks(response)) {
							getAccessToken(jwtToken, jsessionID, context, successListener, errorListener);
						} else {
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
				// add the JSESSIONID and x-noncecount as extra headers
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				// Requests fifteen nonces at a time; fetchNonce asks for the same count when the
				// pool runs dry.
				headers.put("x-noncecount", "15");
				headers.put("Cookie", jsessionID);
				return headers;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				try {
					JSONObject result = new JSONObject();
					result.put("headers", new JSONObject(response.headers));
					result.put("statusCode", response.statusCode);
					return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
				} catch (JSONException je) {
					return Response.error(new ParseError(je));
				}
			}
		};

		nonceRequest.setShouldCache(false);
		queue.add(nonceRequest);
	}

	/**
	 * Sends the handoff JWT as a refresh_token grant to the OAuth provider with the client id in a
	 * Basic header; on success it passes the access token to fireMe.
	 */
	private void getAccessToken(final String refreshToken, final String jsessionID, final Context context,
			final SuccessListener successListener, final ErrorListener errorListener) {
		String encodedRefreshToken;
		try {
			// URL-encoding keeps characters such as '+', '/' or '=' in the token from breaking the
			// form body.
			encodedRefreshToken = URLEncoder.encode(refreshToken, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			errorListener.onErrorReceived(getGenericDigxError(context));
			return;
		}

		// setup the body
		String payload = "grant_type=refresh_token&refresh_token=" + encodedRefreshToken;

		JsonRequest<JSONObject> tokenRequest = new JsonRequest<JSONObject>(Request.Method.POST, oAuthProviderUrl, payload,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (responsePreChecks(response)) {
							try {
								String accessToken = response.getString("access_token");
								// set the refresh token to the newly received value, if the provider sent one
								if (response.has("refresh_token")) {
									credentials.newTokenHandler.replaceToken(response.getString("refresh_token"));
								}
								fireMe(jsessionID, accessToken, context, successListener, errorListener);
							} catch (JSONException e) {
								errorListener.onErrorReceived(new DigxError(context, DigxErrorCode.AUTHENTICATION_ERROR));
							}
						} else {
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
				headers.put("Authorization", "Basic " + clientId);
				headers.put("X-OAUTH-IDENTITY-DOMAIN-NAME", domain);
				return headers;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				try {
					// The JSON body is merged with headers and statusCode so that
					// responsePreChecks can read the status and access_token from one object.
					String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
					JSONObject result = new JSONObject(jsonString);

					result.put("headers", new JSONObject(response.headers));
					result.put("statusCode", response.statusCode);

					return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
				} catch (JSONException je) {
					return Response.error(new ParseError(je));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				}
			}

			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded";
			}

			@Override
			public String getPostBodyContentType() {
				return "application/x-www-form-urlencoded";
			}

		};
		tokenRequest.setShouldCache(false);
		queue.add(tokenRequest);
	}

	/**
	 * Last login step: calls /me with the bearer token, stores xTargetUnit, the cookie and the
	 * parsed profile, and then fires the success listener.
	 */
	private void fireMe(final String jsessionID, final String accessToken, final Context context,
			final SuccessListener successListener, final ErrorListener errorListener) {
		final String meUrl = serverUrl + "/digx/v1/me";

		OBDXJsonObjectRequest meRequest = new OBDXJsonObjectRequest(Request.Method.GET, meUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (responsePreChecks(response)) {
								// A missing userProfile or homeEntity throws JSONException and
								// ends the login with an authentication error.
								xTargetUnit = response.getJSONObject("userProfile").getString("homeEntity");

								if (response.getJSONObject("headers").has("Set-Cookie")) {
									jSessionID = (String) response.getJSONObject("headers").get("Set-Cookie");
								} else {
									jSessionID = (String) response.getJSONObject("headers").get("set-cookie");
								}
								// Maps the whole wrapped response, not only the userProfile
								// object, to MeResponseDTO.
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
				// add the JSESSIONID, x-nonce and oauth headers as extra
				// headers
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				// Takes a nonce straight from the pool without fetchNonce's refill, so it relies
				// on getNonce having filled the pool; an empty pool gives null.
				headers.put("x-nonce", noncePool.poll());

				headers.put("deviceKey", getCredentials().getDeviceId());
				headers.put("Authorization", "Bearer " + accessToken);
				headers.put("Cookie", jsessionID);
                headers.put("X-Token-Type", "OAM");
				headers.put("X-OAUTH-IDENTITY-DOMAIN-NAME", domain);

				return headers;
			}
		};

		queue.add(meRequest);
	}

	/**
	 * Every method other than POST and PATCH is sent as GET. Only POST and PATCH carry a body. An HTTP
	 * error whose body is non-empty JSON is turned into a DigxError. An empty or non-JSON body
	 * gives a generic error.
	 */
	private void fireRequest(final OBDXRequestArgs requestArgs, final Context context, final ResponseListener<JSONObject> responseListener,
			final ErrorListener errorListener) {
		// The relative path is appended under /digx/v1/, for example "me" becomes serverUrl +
		// "/digx/v1/me".
		String requestUrl = serverUrl + "/digx/v1/" + requestArgs.getRequestUrl();
		int httpMethod = Request.Method.GET;
		JSONObject payload = null;
		if (requestArgs.getMethod() == TypeMethod.POST) {
			httpMethod = Request.Method.POST;
			if (requestArgs.getRequestPayload() != null)
				payload = requestArgs.getRequestPayload();
		} else if (requestArgs.getMethod() == TypeMethod.PATCH) {
			httpMethod = Request.Method.PATCH;
			payload = requestArgs.getRequestPayload();
		}

		OBDXJsonObjectRequest request = new OBDXJsonObjectRequest(httpMethod, requestUrl,
				payload, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (responsePreChecks(response))
							responseListener.onResponseReceived(response);
						else
							errorListener.onErrorReceived(getDigxError(response, context));
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse!=null) {
					if (error.networkResponse.data.length!=0) {
						try {
							errorListener.onErrorReceived(getDigxError(new JSONObject(new String(error.networkResponse.data)), context));
						} catch (JSONException e) {
							errorListener.onErrorReceived(getGenericDigxError(context));
						}
					} else {
						errorListener.onErrorReceived(getGenericDigxError(context));
					}
				} else {
					errorListener.onErrorReceived(getDigxError(error, context));
				}
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Content-Length is set only for a POST that has a body; a PATCH sets Content-Type
				// instead.
				if (requestArgs.getMethod() == TypeMethod.POST && getBody() != null) {
					headers.put("Content-Length", String.valueOf(getBody().length));
				}else if(requestArgs.getMethod() == TypeMethod.PATCH) {
					headers.put("Content-Type", "application/json");
				}
				// Unauthenticated calls get plain JSON headers; all others get the cookie, nonce
				// and target unit from populateDefaultHeaders.
				if (requestArgs.getAuthentication() == Authentication.NOT_REQUIRED) {
					headers.put("Content-Type", "application/json");
					headers.put("Accept", "application/json");
				} else {
					populateDefaultHeaders(headers);
				}
				// Added last, so a caller's header replaces a default header with the same name.
				populateExtraHeaders(headers, requestArgs.getExtraRequestHeaders());
				return headers;
			}
		};

		queue.add(request);
	}

	/**
	 * Shows the dialog once and wraps each listener so that it is hidden on every result before
	 * the caller hears of it. When no session exists, the request is sent only after login
	 * succeeds.
	 */
	@Override
	public void process(final OBDXRequestArgs requestArgs, final Context context, final ResponseListener responseListener,
                        final ErrorListener errorListener) {

		showLoadingDialog(context);
		if (requestArgs.getAuthentication() == Authentication.NOT_REQUIRED) {
			fireRequest(requestArgs, context, new ResponseListener<JSONObject>() {
				@Override
				public void onResponseReceived(JSONObject responseDTO) {
					hideLoadingDialog();
					responseListener.onResponseReceived(responseDTO);
				}
			}, new ErrorListener() {
				@Override
				public void onErrorReceived(DigxError error) {
					hideLoadingDialog();
					errorListener.onErrorReceived(error);
				}
			});
		} else {
			// A session set up earlier is reused without checking that the server still accepts
			// it.
			if (jSessionID != null) {
				fireRequest(requestArgs, context, new ResponseListener<JSONObject>() {
					@Override
					public void onResponseReceived(JSONObject responseDTO) {
						hideLoadingDialog();
						responseListener.onResponseReceived(responseDTO);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorReceived(DigxError error) {
						hideLoadingDialog();
						errorListener.onErrorReceived(error);
					}
				});
			} else {
				// The login failure listener hides the dialog as well, so the caller gets the
				// login error and the request is never sent.
				login(context, new SuccessListener() {
					@Override
					public void onSuccess() {
						fireRequest(requestArgs, context, new ResponseListener<JSONObject>() {
							@Override
							public void onResponseReceived(JSONObject responseDTO) {
								hideLoadingDialog();
								responseListener.onResponseReceived(responseDTO);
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
						errorListener.onErrorReceived(error);
					}
				});
			}
		}
	}

	/**
	 * Synchronized so that only one thread at a time can start a login, although the network chain
	 * itself finishes later on Volley callbacks.
	 */
	@Override
	public synchronized void login(final Context context, final SuccessListener successListener,
			final ErrorListener errorListener) {

		// Calls logout first to drop state left from any earlier attempt before new credentials
		// are read.
		if (jSessionID == null) {
			logout();
			if (getCredentials() == null)
				throw new IllegalStateException("Please provide login credentials in form of OBDXCredentials object.");
			// if handoff token
			if (getCredentials().getCredentialType() == OBDXCredentials.CredentialType.TOKEN) {
				// Only a TOKEN credential type starts the network chain, and the client id and
				// domain read here are used later by getAccessToken and fireMe.
				jwtToken = credentials.getToken();
				clientId = credentials.getClientId();
				domain = credentials.getDomain();
				showLoadingDialog(context);
				postSession(jwtToken, context, new SuccessListener() {
					@Override
					public void onSuccess() {
						hideLoadingDialog();
						// jSessionID is set only in fireMe, so this check confirms that the whole
						// chain finished.
						if (jSessionID != null) {
							successListener.onSuccess();
						} else {
							errorListener.onErrorReceived(new DigxError(context, DigxErrorCode.AUTHENTICATION_ERROR));
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorReceived(DigxError errorObject) {
						hideLoadingDialog();
						errorListener.onErrorReceived(errorObject);
					}
				});
			}
		} else {
			successListener.onSuccess();
		}
	}

	/**
	 * With no nonces or no session the server session can't be deleted, so the state is cleared
	 * locally at once.
	 */
	@Override
	public void logout() {
		// delete OBDX session
		if (!noncePool.isEmpty() && jSessionID != null) {
			// the DELETE reads the cookie and nonces when it is sent, so they are cleared in its callbacks
			deleteOBDXSession();
		} else {
			clearTokens();
		}
	}

	/**
	 * Resets all session state but keeps clientId and domain, which the next login overwrites.
	 */
	private void clearTokens() {
		jwtToken = null;
		jSessionID = null;
		userProfile = null;
		xTargetUnit = null;
		noncePool.clear();
	}

	/**
	 * Sends an authenticated DELETE; populateDefaultHeaders uses up one nonce while building the
	 * headers.
	 */
	private void deleteOBDXSession() {
		// delete on server
		final String sessionUrl = serverUrl + "/digx/v1/session";

		OBDXJsonObjectRequest deleteSessionRequest = new OBDXJsonObjectRequest(Request.Method.DELETE, sessionUrl, null,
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
				HashMap<String, String> headers = new HashMap<String, String>();
				populateDefaultHeaders(headers);
				return headers;
			}
		};
		queue.add(deleteSessionRequest);
	}

	/**
	 * fetchNonce may block while it refills the pool, so building these headers can wait on a
	 * network call.
	 */
	private void populateDefaultHeaders(Map<String, String> headers) {
		headers.put("Accept", "application/json");
		headers.put("x-nonce", fetchNonce());
		headers.put("Cookie", jSessionID);
		headers.put("X-Target-Unit", xTargetUnit);
	}

	private void populateExtraHeaders(Map<String, String> headers, Map<String, String> extraRequestHeaders) {
		if (extraRequestHeaders != null) {
			for (String key : extraRequestHeaders.keySet())
				headers.put(key, extraRequestHeaders.get(key));
		}
	}

	/**
	 * Synchronized so that two callers can't start refills at the same time or take the same nonce
	 * from the pool. If the pool is still empty after a refill, it returns an empty string.
	 */
	private synchronized String fetchNonce() {

		noncePool.poll();
		if (!noncePool.isEmpty()) {
			return noncePool.poll();
		} else {
			// Same fifteen-nonce request as getNonce, but completed through a RequestFuture so
			// that the result can be waited on here.
			final String nonceUrl = serverUrl + "/digx/v1/session/nonce";
			final RequestFuture<JSONObject> future = RequestFuture.newFuture();
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, nonceUrl, null, future, future) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// add the JSESSIONID and x-noncecount as extra headers
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json");
					headers.put("x-noncecount", "15");
					headers.put("Cookie", jSessionID);
					return headers;
				}

				// nonce is returned in headers; a Set-Cookie header is kept only when it carries the JSESSIONID
				@Override
				protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
					try {
						JSONObject result = new JSONObject();
						Map<String, String> responseHeaders = new HashMap<String, String>();
						// Uses allHeaders instead of the header map, so that when several
						// Set-Cookie headers arrive, the ones containing JSESSIONID are kept.
						for (int i = 0; i < response.allHeaders.size(); i++) {
							if (response.allHeaders.get(i).getName().equalsIgnoreCase("Set-Cookie")) {
								if (response.allHeaders.get(i).getValue().contains("JSESSIONID")) {
									responseHeaders.put(response.allHeaders.get(i).getName(), response.allHeaders.get(i).getValue());
								}
							} else {
								responseHeaders.put(response.allHeaders.get(i).getName(), response.allHeaders.get(i).getValue());
							}
						}
						result.put("headers", new JSONObject(responseHeaders));
						result.put("statusCode", response.statusCode);
						return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
					} catch (JSONException je) {
						return Response.error(new ParseError(je));
					}
				}
			};
			request.setShouldCache(false);
			queue.add(request);
			// Waits on the AsyncTask, which waits on the future, so this thread stays blocked
			// until the refill fills the pool or fails.
			try {
				new AsyncTask<String, Void, Void>() {
					@Override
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
			// Any failure above is ignored, so the result depends only on whether the refill added
			// nonces.
			if (!noncePool.isEmpty()) {
				return noncePool.poll();
			} else {
				return "";
			}
		}

	}

	void showLoadingDialog(final Context context) {

	}

	void hideLoadingDialog(){

	}
}
