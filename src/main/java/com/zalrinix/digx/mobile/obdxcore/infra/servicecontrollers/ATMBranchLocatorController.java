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
import com.zalrinix.digx.mobile.obdxcore.infra.dto.atmbranchlocator.ATMBranchDetailResposeDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.atmbranchlocator.ATMBranchLocatorDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxError;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

import org.json.JSONObject;

/**
 * Thin client for the location service; each call builds one request, hands it to the login
 * controller and maps the JSON reply onto a DTO before passing it to the caller's listener.
 */
public class ATMBranchLocatorController {
	private AbstractLoginController loginController;
	private Context context;

	/**
	 * Instantiates ATMBranchLocatorController.
	 * 
	 * @param context application context
	 */
	public ATMBranchLocatorController(Context context) {
		super();
		this.context = context;
		String loginControllerId = Helper.getLoginControllerName(context);
		// The login controller is picked once, by the name Helper returns for this context, and
		// reused for every call made through this instance.
		this.loginController = LoginControllerFactory.getLoginController(loginControllerId, context);
	}

	/**
	 * This method returns the list of all ATM and Branch within radius of a
	 * particular latitude and longitude.
	 * 
	 * @param latitude latitude
	 * @param longitude longitude
	 * @param radius radius
	 * @param responseListener responseListener to hold response
	 * @param errorListener errorListener to hold error
	 */
	public void allATMsAndBranches(String latitude, String longitude , double radius,
			final ResponseListener<ATMBranchLocatorDTO> responseListener, final ErrorListener errorListener) {
		
		// Latitude and longitude are pasted into the query string as given, so callers must pass
		// plain numeric text; the radius is a double, so 5 is sent as "5.0". No login is needed
		// because the locator is public.
		OBDXRequestArgs requestInput = new OBDXRequestArgs("/digx-location/v1/locator?latitude="+latitude+"&longitude="+longitude+"&radius="+radius, TypeMethod.GET, null, Authentication.NOT_REQUIRED, null);

		loginController.process(requestInput, context, new ResponseListener<JSONObject>() {
			@Override
			public void onResponseReceived(JSONObject response) {
				// Gson maps by field name, so a field the DTO lacks is dropped and a missing one
				// stays at its default.
				ATMBranchLocatorDTO atmBranchLocatorDTO = new Gson().fromJson(response.toString(), ATMBranchLocatorDTO.class);
				responseListener.onResponseReceived(atmBranchLocatorDTO);
				
			}
		}, new ErrorListener() {
			@Override
			public void onErrorReceived(DigxError error) {
				errorListener.onErrorReceived(error);
			}
		});
	}
	
	/**
	 * This method returns the detail of a particular ATM or Branch.
	 * 
	 * @param type type of detail (ATM or Branch)
	 * @param id ATM or Branch ID
	 * @param responseListener responseListener to hold response
	 * @param errorListener errorListener to hold error
	 */
	public void atmOrBranchDetail(String type, String id,
			final ResponseListener<ATMBranchDetailResposeDTO> responseListener, final ErrorListener errorListener) {
		
		// Type and ID form path segments as given, so each must be a single segment with no slash;
		// type is expected to name ATM or branch.
		OBDXRequestArgs requestInput = new OBDXRequestArgs("/digx-location/v1/locator/"+type+"/"+id, TypeMethod.GET, null, Authentication.NOT_REQUIRED, null);

		loginController.process(requestInput, context, new ResponseListener<JSONObject>() {
			@Override
			public void onResponseReceived(JSONObject response) {
				ATMBranchDetailResposeDTO atmBranchDetailResposeDTO = new Gson().fromJson(response.toString(), ATMBranchDetailResposeDTO.class);
				responseListener.onResponseReceived(atmBranchDetailResposeDTO);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorReceived(DigxError error) {
				errorListener.onErrorReceived(error);
			}
		});
	}
}
