/*
 * Drives a transaction approval workflow over the same login-controller pipeline: listing pending
 * transactions of a given kind, counting pending items per type, and approving or rejecting one
 * transaction by ID. Each method builds an OBDXRequestArgs, every one marked as needing
 * authentication, and passes it to loginController.process. Success replies are mapped with Gson
 * into PendingTransactionsDTO or CountDTOList, and errors are forwarded unchanged. The approve and
 * reject calls share one shape and differ only in the path segment. Both send an explicit
 * text/plain Content-Type with no body.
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
import com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals.CountDTOList;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals.PendingTransactionsDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxError;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The Class PendingApprovalsController.
 */
public class PendingApprovalsController {
	/**
	 * Set once in the constructor and reused by all four request methods.
	 */
	private AbstractLoginController loginController;
	private Context context;

	/**
	 * Instantiates PendingApprovalsController.
	 * 
	 * @param context current application context
	 */
	public PendingApprovalsController(Context context) {
		super();
		this.context = context;
		String loginControllerId = Helper.getLoginControllerName(context);
		// The factory picks the login controller by the name Helper reads from the context, so
		// request handling follows the app's configuration.
		this.loginController = LoginControllerFactory.getLoginController(loginControllerId, context);
	}

	/**
	 * This method returns the list of all pending transactions.
	 * 
	 * @param type discriminator type
	 * @param responseListener responseListener to hold response
	 * @param errorListener errorListener to hold error
	 */
	public void allPendingApprovals(String type, final ResponseListener<PendingTransactionsDTO> responseListener,
			final ErrorListener errorListener) {

		// type is concatenated into the query without encoding; for type "ABC" the path is
		// digx-approval/v1/transactions?discriminator=ABC&view=approval&locale=en.
		OBDXRequestArgs requestInput = new OBDXRequestArgs(
				"digx-approval/v1/transactions?discriminator=" + type + "&view=approval&locale=en", TypeMethod.GET, null, Authentication.REQUIRED, null);

		loginController.process(requestInput, context, new ResponseListener<JSONObject>() {
			@Override
			public void onResponseReceived(JSONObject responseObject) {
				// Gson builds the DTO from the reply's string form; fields the reply lacks stay at
				// their defaults.
				PendingTransactionsDTO dto = new Gson().fromJson(responseObject.toString(),
						PendingTransactionsDTO.class);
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
	 * Initiates approve of transaction
	 * 
	 * @param transactionId transaction ID
	 * @param responseListener responseListener to hold response
	 * @param errorListener errorListener to hold error
	 */
	public void initiateApproval(String transactionId, final ResponseListener<PendingTransactionsDTO> responseListener, final ErrorListener errorListener) {
		
		// A fresh map is built per call, so headers never carry between requests; the list and
		// count methods pass null instead.
		Map<String, String> customHeaders = new HashMap<>();
		customHeaders.put("Content-Type", "text/plain");
		
		// For transactionId "T1" this produces digx-approval/v1/transactions/T1/approve?locale=en,
		// a POST with a null body.
		OBDXRequestArgs requestInput = new OBDXRequestArgs(
				"digx-approval/v1/transactions/"+transactionId+"/approve?locale=en", TypeMethod.POST, null, Authentication.REQUIRED, customHeaders);

		loginController.process(requestInput, context, new ResponseListener<JSONObject>() {
			@Override
			public void onResponseReceived(JSONObject responseObject) {
				// The reply to an approval is read into the same PendingTransactionsDTO type as
				// the listing call.
				PendingTransactionsDTO dto = new Gson().fromJson(responseObject.toString(),
						PendingTransactionsDTO.class);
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
	 * Initiates reject of transaction
	 * 
	 * @param transactionId transaction ID
	 * @param responseListener responseListener to hold response
	 * @param errorListener errorListener to hold error
	 */
	public void initiateReject(String transactionId, final ResponseListener<PendingTransactionsDTO> responseListener, final ErrorListener errorListener) {
		
		Map<String, String> customHeaders = new HashMap<>();
		customHeaders.put("Content-Type", "text/plain");
		
		// Same request as initiateApproval except for the "reject" segment; for "T1" the path is
		// digx-approval/v1/transactions/T1/reject?locale=en.
		OBDXRequestArgs requestInput = new OBDXRequestArgs(
				"digx-approval/v1/transactions/"+transactionId+"/reject?locale=en", TypeMethod.POST, null, Authentication.REQUIRED, customHeaders);

		loginController.process(requestInput, context, new ResponseListener<JSONObject>() {
			@Override
			public void onResponseReceived(JSONObject responseObject) {
				PendingTransactionsDTO dto = new Gson().fromJson(responseObject.toString(),
						PendingTransactionsDTO.class);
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
	 * This method returns the count of pending approvals per transaction type.
	 * 
	 * @param responseListener responseListener to hold response
	 * @param errorListener errorListener to hold error
	 */
	public void allPendingApprovalsType(final ResponseListener<CountDTOList> responseListener,
			final ErrorListener errorListener) {

		// Fixed query with no caller input: countFor=approval, roleType=P and locale=en.
		OBDXRequestArgs requestInput = new OBDXRequestArgs(
				"digx-approval/v1/transactions/count?countFor=approval&roleType=P&locale=en", TypeMethod.GET, null, Authentication.REQUIRED, null);

		loginController.process(requestInput, context, new ResponseListener<JSONObject>() {
			@Override
			public void onResponseReceived(JSONObject responseObject) {
				// The reply is mapped into CountDTOList, which holds the per-type counts.
				CountDTOList dto = new Gson().fromJson(responseObject.toString(),
						CountDTOList.class);
				responseListener.onResponseReceived(dto);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorReceived(DigxError error) {
				errorListener.onErrorReceived(error);
			}
		});
	}

}
