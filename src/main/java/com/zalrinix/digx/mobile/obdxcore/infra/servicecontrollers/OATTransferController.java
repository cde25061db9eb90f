/*
 * Wraps remote operations behind a login controller chosen once, in the constructor, from the name
 * that Helper reads from the context. Each public method builds an OBDXRequestArgs with path, HTTP
 * method, optional body, authentication flag and optional headers, then hands it to
 * loginController.process with two adapter listeners. On success the JSON reply is turned into the
 * caller's type: a Gson-mapped DTO, a single string, or the raw object. Errors go to the caller's
 * ErrorListener as the same DigxError object.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.servicecontrollers;

import android.content.Context;

import com.google.gson.Gson;
import com.zalrinix.digx.mobile.obdxcore.infra.AbstractLoginController;
import com.zalrinix.digx.mobile.obdxcore.infra.AbstractLoginController.Authentication;
import com.zalrinix.digx.mobile.obdxcore.infra.AbstractLoginController.ErrorListener;
import com.zalrinix.digx.mobile.obdxcore.infra.AbstractLoginController.ResponseListener;
import com.zalrinix.digx.mobile.obdxcore.infra.AbstractLoginController.TypeMethod;
import com.zalrinix.digx.mobile.obdxcore.infra.LoginControllerFactory;
import com.zalrinix.digx.mobile.obdxcore.infra.OBDXRequestArgs;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.AccountsResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxError;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class OATTransferController.
 */
public class OATTransferController {

	/**
	 * Shared by every request method; set only in the constructor, so each call on one instance
	 * goes through the same login controller.
	 */
	private AbstractLoginController loginController;
	private Context context;

	/**
	 * Instantiates OATTransferController.
	 * 
	 * @param context
	 *            application context
	 */
	public OATTransferController(Context context) {
		super();
		this.context = context;
		String loginControllerId = Helper.getLoginControllerName(context);
		// The factory is keyed by the configured controller name, so which login flow handles
		// requests depends on the app's settings.
		this.loginController = LoginControllerFactory.getLoginController(loginControllerId,
				context);
	}
	
	/**
	 * Retrieves all the DD accounts for customer.
	 * 
	 * @param responseListener
	 *            to hold response received
	 * @param errorListener
	 *            to hold Error received
	 */
	public void allOATAccounts(final ResponseListener<AccountsResponseDTO> responseListener, final ErrorListener errorListener) {
		// GET with no body and no custom headers; REQUIRED marks the call as needing an
		// authenticated session.
		OBDXRequestArgs requestInput = new OBDXRequestArgs("/digx-dda/v1/demandDeposit", TypeMethod.GET, null, Authentication.REQUIRED, null);

		loginController.process(requestInput, context, new ResponseListener<JSONObject>() {
			@Override
			public void onResponseReceived(JSONObject responseObject) {
				// return result from here
				AccountsResponseDTO dto = new Gson().fromJson(responseObject.toString(),
						AccountsResponseDTO.class);
				responseListener.onResponseReceived(dto);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorReceived(DigxError error) {
				errorListener.onErrorReceived(error);
			}
		});
	}

	/**
	 * initiates transaction and replies the external reference number, or null if the response has none
	 * @param data
	 * @param responseListener
	 * @param errorListener
	 * @throws JSONException
	 */
	public void initiateTransaction(JSONObject data, final ResponseListener<String> responseListener, final ErrorListener errorListener) throws JSONException {
		// The caller's JSONObject is sent as the POST body, and no custom headers are set.
		OBDXRequestArgs requestInput = new OBDXRequestArgs("/digx-payment/v1/payments/pay/network", TypeMethod.POST, data, Authentication.REQUIRED, null);

		loginController.process(requestInput, context, new ResponseListener<JSONObject>() {
			@Override
			public void onResponseReceived(JSONObject responseObject) {
				String refNo = null;
				try {
					// getJSONObject throws JSONException when "status" is missing or not an
					// object, and getString throws when "externalReferenceNumber" is missing;
					// either way the catch leaves refNo null.
					refNo = responseObject.getJSONObject("status").getString("externalReferenceNumber");
				} catch (JSONException e) {
				}
				// Runs whether or not extraction worked, so the listener gets null rather than an
				// error when the reference is absent.
				responseListener.onResponseReceived(refNo);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorReceived(DigxError error) {
				errorListener.onErrorReceived(error);
			}
		});
	}
	
	/**
	 * Retrieves the current date from the server.
	 * @param responseListener
	 * @param errorListener
	 * @throws JSONException
	 */
	public void getCurrentDate(final ResponseListener<JSONObject> responseListener, final ErrorListener errorListener) throws JSONException {
		OBDXRequestArgs requestInput = new OBDXRequestArgs("/digx-payment/v1/payments/currentDate", TypeMethod.GET, null, Authentication.REQUIRED, null);

		// The reply is passed through unmapped, so the caller reads the date fields from the
		// JSONObject itself.
		loginController.process(requestInput, context, new ResponseListener<JSONObject>() {
			@Override
			public void onResponseReceived(JSONObject responseObject) {
				// return result from here
				responseListener.onResponseReceived(responseObject);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorReceived(DigxError error) {
				errorListener.onErrorReceived(error);
			}
		});
	}

}
