package com.zalrinix.digx.mobile.android.plugins.fcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.android.infra.HttpClient;
import com.zalrinix.digx.mobile.android.infra.HttpWorker;
import com.zalrinix.digx.mobile.android.util.Helper;
import com.zalrinix.digx.mobile.obdxcore.infra.util.ResourceMapper;
import com.zalrinix.digx.mobile.obdxcore.infra.util.URLHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Handles Accept and Reject taps on the oob notification by sending a PUT to the oobauthentication
 * endpoint. The HTTP result arrives through the Callback methods; a failure is shown in a toast.
 */
public class OnActionableNotificationReceiver extends BroadcastReceiver implements Callback {
	private String TAG = "OnActionableNotificationReceiver";
	private static NotificationManager notificationManager;
	String refNo,   token;
	OkHttpClient httpClient;
	Context context;
	HttpWorker worker;
	String url="";

	/**
	 * Called when the notification is posted. The manager is static, so all receiver instances
	 * share it.
	 */
	public static void setNotificationManager(NotificationManager manager) {
		notificationManager=manager;
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		String action = intent.getAction();
		// The extras must carry "action". A missing bundle or action throws here and again at the
		// accept check.
		Log.i(TAG,"in broadcast:"+intent.getExtras().getString("action"));
		refNo = intent.getExtras().getString("referenceNumber");
		token = intent.getExtras().getString("token");
		httpClient =   HttpClient.getInstance();
		// The static manager is lost when the process was restarted after the notification was shown.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Id 0 matches the fixed id used when posting the actionable notification.
		notificationManager.cancel(0);
		url = Helper.getServerUrl(context);
		String domainBasedCategorization = ResourceMapper.getDomainBasedCategorization(context);
		// The categorization flag chooses the URLHelper security prefix or the fixed
		// /digx-security/v1 path. Both end in oobauthentication/{ref}/token/{token}.
		if(domainBasedCategorization.equalsIgnoreCase("true")) {
			url = url + URLHelper.getURL(URLHelper.ApiType.SECURITY) + "oobauthentication/" + refNo + "/token/" + token;
		}else{
			url = url + "/digx-security/v1/oobauthentication/" + refNo + "/token/" + token;
		}
		worker = new HttpWorker(context, this, httpClient);
		// Any action other than "accept", in any case, is sent as reject.
		if (intent.getExtras().getString("action").equalsIgnoreCase("accept")) {
			callAcceptApi();
		} else {

			callRejectApi();
		}

	}

	@Override
	public void onFailure(Call call, IOException e) {
		Log.e(TAG, "Exception occurred: " + e);
		showError();
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		// string() consumes the body, so it can be read only once.
		Log.i(TAG,"response: " + response.body().string());
		if (!response.isSuccessful()) {
			showError();
		}
	}

	// The notification is already gone, so a failed answer is told to the user in a toast.
	private void showError() {
		new Handler(Looper.getMainLooper()).post(() -> Helper.showToast(context.getApplicationContext(),
				context.getString(R.string.error_msg)));
	}

	
	private void callAcceptApi() {
		String apiUrl = url+"/accept";
		worker.doPut(apiUrl,"");
	}

	private void callRejectApi() {
		String apiUrl = url+"/reject";
		worker.doPut(apiUrl,"");
	}

}
