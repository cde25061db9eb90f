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
import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.AccountTransactionsResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.AccountsResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.DebitCardDetailsResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxError;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

import org.json.JSONObject;

/**
 * The Class AccountsController.
 */
public class AccountsController {

	/**
	 * Every request from this class needs a logged-in session; the login controller is expected to
	 * supply it.
	 */
	private AbstractLoginController loginController;
	private Context context;
	
	/**
	 * Instantiates AccountsController.
	 * 
	 * @param context
	 *            current application context
	 */
	public AccountsController(Context context) {
		super();
		this.context = context;
		String loginControllerId = Helper.getLoginControllerName(context);
		// The controller is resolved at construction time, so a change to the configured login
		// controller name only affects instances created afterwards.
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
	public void allDDAccounts(final ResponseListener<AccountsResponseDTO> responseListener, final ErrorListener errorListener) {
		// Same endpoint as OATTransferController.allOATAccounts, and both map the reply onto
		// AccountsResponseDTO.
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
	 * Account transaction list replied in callback
	 * 
	 * @param accountId
	 *            account number of account
	 * @param noOfTransactions
	 *            number or transaction to fetch for an account
	 * @param responseListener
	 *            to hold response received
	 * @param errorListener
	 *            to hold Error received
	 */
	public void lastNTransactions(String accountId, int noOfTransactions,
			final ResponseListener<AccountTransactionsResponseDTO> responseListener, final ErrorListener errorListener) {
		// searchBy=LNT pairs with noOfTransactions to ask for the last N entries; for example
		// accountId "A1" and 10 give
		// demandDeposit/A1/transactions?noOfTransactions=10&searchBy=LNT. The account ID is
		// inserted unencoded, so it must be a single path segment.
		OBDXRequestArgs requestInput = new OBDXRequestArgs("/digx-dda/v1/" + "demandDeposit/" + accountId
				+ "/transactions?noOfTransactions=" + noOfTransactions+"&searchBy=LNT", TypeMethod.GET, null, Authentication.REQUIRED, null);

		loginController.process(requestInput, context, new ResponseListener<JSONObject>() {
			@Override
			public void onResponseReceived(JSONObject responseObject) {
				// return result from here
				AccountTransactionsResponseDTO dto = new Gson().fromJson(responseObject.toString(),
						AccountTransactionsResponseDTO.class);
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
	 * Retrieves the debit card details of the customer.
	 * 
	 * @param responseListener
	 *            to hold the response
	 * @param errorListener
	 *            to hold the error
	 */
	public void getDebitCardDetails(final ResponseListener<DebitCardDetailsResponseDTO> responseListener, final ErrorListener errorListener) {
		// This path sits under digx-common rather than digx-dda, unlike the other account calls
		// here.
		OBDXRequestArgs requestInput = new OBDXRequestArgs("/digx-common/dda/v1/demandDeposit/debitCards", TypeMethod.GET, null, Authentication.REQUIRED, null);
		loginController.process(requestInput, context,
				new ResponseListener<JSONObject>() {
					@Override
					public void onResponseReceived(JSONObject responseObject) {
						// A reply with no card data still yields a DTO, with its fields left at
						// their defaults, rather than an error.
						DebitCardDetailsResponseDTO dto = new Gson()
								.fromJson(responseObject.toString(), DebitCardDetailsResponseDTO.class);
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
