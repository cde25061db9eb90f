/*
 * A home-screen widget that shows the default account's number, its balance (shown or masked) and
 * its recent transactions, once the snapshot status preference reads REGISTERED; otherwise it
 * shows a prompt that opens the registration page. When the status is REGISTERED, onUpdate shows a
 * progress bar and hands the first such widget to getAccountDetails, which logs in with a keystore
 * token, then fetches the accounts, then the last five transactions, and finally redraws the
 * widget. Other widgets in the same update wait in `waiting` until that login succeeds. Tapping
 * the balance toggle broadcasts back to onReceive, which flips the "hidestatus" preference and
 * redraws only the balance.
 */
package com.zalrinix.digx.mobile.android.widgets.favacc;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.obdxcore.infra.AbstractLoginController;
import com.zalrinix.digx.mobile.obdxcore.infra.LoginControllerFactory;
import com.zalrinix.digx.mobile.obdxcore.infra.OBDXCredentials;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.AccountTransactionsResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.AccountsResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.servicecontrollers.AccountsController;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxError;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;
import com.zalrinix.digx.mobile.obdxcore.infra.util.KeystoreHelper;
import com.zalrinix.digx.mobile.obdxcore.infra.util.ResourceMapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class FavouriteAccountWidget extends AppWidgetProvider implements OBDXCredentials.refreshTokenListner {
	/**
	 * The views being built in onUpdate's loop; each widget replaces it, so getAccountDetails
	 * takes its views as a parameter and its callbacks keep the right ones.
	 */
	RemoteViews views;
	SharedPreferences sharedPrefs;
	/**
	 * Set by onUpdate and read later inside getAccountDetails and its callbacks, so onUpdate must
	 * run on this instance before any fetch.
	 */
	private Context context;
	private AppWidgetManager appWidgetManager;
	/**
	 * Static so the last fetched values outlive this receiver instance; onReceive redraws the
	 * toggled balance from currency and balance without fetching.
	 */
	private static String accountNo;
	private static String currency;
	private static String balance;
	/**
	 * Action that marks toggle broadcasts from getPendingSelfIntent, matched in onReceive.
	 */
	private static final String TOGGLE_BALANCE_ACTION = "myOnClickTag";
	/**
	 * Widgets of this update that wait for the first one's login: a second login started while one
	 * is in flight on the shared controller breaks both sessions.
	 */
	private Map<Integer, RemoteViews> waiting;



	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		this.appWidgetManager = appWidgetManager;
		this.context = context;
		for (int widgetId : appWidgetIds) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.favourite_acc_widget);
			Log.i("Splash", "id: "+widgetId);
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			// A missing preference reads as "", so an unregistered device takes the else branch.
			if(sharedPrefs.getString("account_snapshot_status","").equalsIgnoreCase("REGISTERED")) {
				views.setViewVisibility(R.id.progressBar, View.VISIBLE);
				// Only the first registered widget of a call starts a login; the rest are queued.
				// Example: ids {7, 9} make 7 log in, and 9 waits in the map until 7's login
				// succeeds.
				if (waiting == null) {
					waiting = new LinkedHashMap<>();
					getAccountDetails(views,widgetId);
				} else {
					waiting.put(widgetId, views);
				}
			}
			else{
				Class<?> clazz = null;
				try {
					clazz = Class.forName("com.zalrinix.digx.mobile.android.SplashActivity");
				} catch (ClassNotFoundException e) {
				}
				// Opens the splash screen with URI_DATA pointing at the server's
				// snapshot-registration page.
				Intent intent = new Intent(context, clazz);
				intent.putExtra("URI_DATA",
						ResourceMapper.getServerUrl(context) + "/index.html?homeComponent=account-snapshot-registration&homeModule=accounts");

				PendingIntent pi = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_IMMUTABLE);
				// Registration state: prompt and button shown, progress bar and account content
				// hidden.
				views.setViewVisibility(R.id.snapShotTxt,View.VISIBLE);
				views.setViewVisibility(R.id.enableSnapShotBtn,View.VISIBLE);
				views.setViewVisibility(R.id.progressBar, View.GONE);
				views.setViewVisibility(R.id.mainLinear,View.GONE);
				views.setOnClickPendingIntent(R.id.enableSnapShotBtn, pi);
			}
			// The toggle is wired in both branches, with a PendingIntent per widget id.
			views.setOnClickPendingIntent(R.id.showHideBalanceLinear,getPendingSelfIntent(context, TOGGLE_BALANCE_ACTION,widgetId));
			// Pushes the first state (progress bar or prompt) at once; fetched data arrives later
			// through updateAppWidget in the transaction callback.
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}

	@Override
	public void replaceToken(String newToken) {

	}

	/**
	 * Builds a broadcast back to this provider carrying the widget id in the "id" extra, which
	 * onReceive reads. The widget id is the request code, so each widget keeps its own PendingIntent.
	 */
	protected PendingIntent getPendingSelfIntent(Context context, String action,int appWidgetID) {
		// An explicit intent directed at the current class (the "self").
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		intent.putExtra("id", appWidgetID);
		return PendingIntent.getBroadcast(context, appWidgetID, intent, PendingIntent.FLAG_IMMUTABLE);
	}



	@Override
	public void onDisabled(Context context) {
	}

	/**
	 * Each step starts the next only on success: login, then accounts, then transactions, then
	 * updateAppWidget. The error listeners only log, so after a failure the widget is not redrawn
	 * and keeps its progress bar. This object is passed as the credentials' token listener.
	 */
	private void getAccountDetails(RemoteViews views, int widgetId){
		String jwt = KeystoreHelper.decryptSnapShotJWT(
				"SNAPSHOT",
				context.getPackageName() + "JWTSnapshotToken", context);
		String deviceId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		AbstractLoginController loginController = LoginControllerFactory.getLoginController(
				Helper.getLoginControllerName(context), context);
		OBDXCredentials credentials = new OBDXCredentials(
				OBDXCredentials.CredentialType.TOKEN,
				OBDXCredentials.AccessType.SNAPSHOT, jwt, "", "",
				deviceId, this);
		loginController.setCredentials(credentials);

		loginController.login(context, new AbstractLoginController.SuccessListener() {
			@Override
			public void onSuccess() {
				Log.i("Splash", "Successs");
				// The waiting widgets now reuse the session.
				Map<Integer, RemoteViews> others = waiting;
				waiting = null;
				if (others != null) {
					for (Map.Entry<Integer, RemoteViews> other : others.entrySet()) {
						getAccountDetails(other.getValue(), other.getKey());
					}
				}
				AccountsController accountsController = new AccountsController(context);
				accountsController.allDDAccounts(new AbstractLoginController.ResponseListener<AccountsResponseDTO>() {
					@Override
					public void onResponseReceived(AccountsResponseDTO accountsResponseDTO) {
						// Every account whose default flag is "true" is handled. If there are
						// several, each fills the same views and the static fields keep the last
						// one. If there are none, the widget is never redrawn.
						for (int i =0; i <accountsResponseDTO.getAccounts().size();i++){
							if(accountsResponseDTO.getAccounts().get(i).getDefaultAccount().equalsIgnoreCase("true")){
								Log.i("Splash", "primary acc: "+accountsResponseDTO.getAccounts().get(i).getDefaultAccount());

								accountNo = accountsResponseDTO.getAccounts().get(i).getId().getDisplayValue();
								currency = accountsResponseDTO.getAccounts().get(i).getCurrentBalance().getCurrency();
								balance = accountsResponseDTO.getAccounts().get(i).getCurrentBalance().getAmount().toString();

								views.setTextViewText(R.id.accNoTxtVw, accountNo);
								// Shown as the user last left it (see onReceive for the flag).
								boolean balanceShown = sharedPrefs.getBoolean("hidestatus", true);
								views.setImageViewResource(R.id.showHideBalanceImgVw, balanceShown ? R.drawable.show : R.drawable.hide);
								// Example: currency "USD" and balance "1200.5" give "USD 1200.5",
								// or "USD *******" when hidden.
								views.setTextViewText(R.id.balance, currency+" "+(balanceShown ? balance : "*******"));

								// Requests five transactions using the account's raw id value,
								// while the display value above is only for showing.
								accountsController.lastNTransactions(accountsResponseDTO.getAccounts().get(i).getId().getValue(), 5,new AbstractLoginController.ResponseListener<AccountTransactionsResponseDTO>() {
									@Override
									public void onResponseReceived(AccountTransactionsResponseDTO accountTransactionsResponseDTO) {

										// An empty list shows the no-transactions note instead of
										// binding the list adapter.
										if(accountTransactionsResponseDTO.getItems().size()==0){

											Log.i("Splash", "last 5 txn response: "+"Not Availbale");
											views.setViewVisibility(R.id.progressBar, View.GONE);
											views.setViewVisibility(R.id.snapShotTxt, View.GONE);
											views.setViewVisibility(R.id.enableSnapShotBtn, View.GONE);
											views.setViewVisibility(R.id.mainLinear, View.VISIBLE);
											views.setViewVisibility(R.id.noRecentTxnNote, View.VISIBLE);
										}
										else {
											// The transactions travel as a parcelable list in a
											// Bundle under "bundle"/"last_txn", the keys that
											// FavouriteAccountWidgetRemoteViewsFactory reads.
											Intent intent = new Intent(context, FavouriteAccountWidgetRemoteViewsService.class);
											Bundle bundle = new Bundle();
											bundle.putParcelableArrayList("last_txn", accountTransactionsResponseDTO.getItems());
											intent.putExtra("bundle", bundle);
											intent.putExtra("URI_DATA",
													ResourceMapper.getServerUrl(context) + "/index.html?homeComponent=account-snapshot&homeModule=accounts");

											views.setRemoteAdapter(R.id.listVw, intent);
											views.setViewVisibility(R.id.progressBar, View.GONE);
											views.setViewVisibility(R.id.snapShotTxt, View.GONE);
											views.setViewVisibility(R.id.enableSnapShotBtn, View.GONE);
											views.setViewVisibility(R.id.mainLinear, View.VISIBLE);
											views.setViewVisibility(R.id.noRecentTxnNote, View.GONE);

										}
										// A single full update covers both the empty and the
										// filled case.
										appWidgetManager.updateAppWidget(widgetId, views);
									}
								}, new AbstractLoginController.ErrorListener() {
									@Override
									public void onErrorReceived(DigxError digxError) {
										Log.i("Splash", "last 5 txn error: "+digxError.getDisplayMessage());
									}
								});

							}
						}
					}
				}, new AbstractLoginController.ErrorListener() {
					@Override
					public void onErrorReceived(DigxError digxError) {
						Log.i("Splash", "acc error");
					}
				});
			}
		}, new AbstractLoginController.ErrorListener() {
			@Override
			public void onErrorReceived(DigxError digxError) {
				Log.i("Splash", "error "+digxError.getErrorCode());
			}
		});
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		Log.i("Splash", "onAppWidgetOptionsChanged");
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Splash", "onReceive");
		// super dispatches the standard widget broadcasts, such as update; the toggle action is
		// not one of them and is handled below.
		super.onReceive(context, intent);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (TOGGLE_BALANCE_ACTION.equals(intent.getAction())) {
			// getPendingSelfIntent always puts "id", so the extras exist for this action.
			int appWidgetId = intent.getExtras().getInt("id");
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.favourite_acc_widget);
			// true means the balance is currently shown, so this tap hides it and stores false.
			if(sharedPrefs.getBoolean("hidestatus",true)){
				//hide balance
				sharedPrefs.edit().putBoolean("hidestatus",false).apply();
				views.setImageViewResource(R.id.showHideBalanceImgVw, R.drawable.hide);
				// Uses the static currency, which is null if no fetch has run in this process; the
				// check below then fetches instead.
				views.setTextViewText(R.id.balance, currency+" *******");

			}
			else{
				//show balance
					sharedPrefs.edit().putBoolean("hidestatus", true).apply();
					views.setImageViewResource(R.id.showHideBalanceImgVw, R.drawable.show);
					views.setTextViewText(R.id.balance, currency + " " + balance);

			}
			// With no fetch yet in this process the balance is unknown: fetch again, and the data
			// arrives shown or hidden as the flag now says.
			if (currency == null) {
				onUpdate(context, appWidgetManager, new int[]{appWidgetId});
				return;
			}
			// A partial update changes only the icon and the balance text, leaving the list and
			// the other views as they are.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
		}
	}

}
