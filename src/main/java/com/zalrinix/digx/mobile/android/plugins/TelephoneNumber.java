/*
 * Exposes three actions to a Cordova web app: "get" returns per-SIM carrier name, number and a
 * derived serial string, plus the non-system installed apps; "has_permission" reports whether
 * SEND_SMS, READ_PHONE_NUMBERS and READ_PHONE_STATE are all granted; "request_permission" asks for
 * them. Before reading SIM data, "get" checks all three permissions, and if any is missing it
 * requests them and answers with an error, so the caller must call "get" again once they are
 * granted. SIM data comes from SubscriptionManager above API level Q and from TelecomManager phone
 * accounts at Q and below. Two receivers registered in initialize stay registered until onDestroy.
 */
package com.zalrinix.digx.mobile.android.plugins;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalrinix.digx.mobile.android.AppList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that reports SIM card details, installed apps and the
 * related permissions.
 */
public class TelephoneNumber extends CordovaPlugin {

	/**
	 * Created and registered in initialize and unregistered in onDestroy, so onDestroy relies on
	 * initialize having run.
	 */
	private SimChangeReceiver simChangeReceiver;

	// SimChangeReceiver broadcasts REQUEST_SIM_PERMISSION when READ_PHONE_STATE is missing.
	private final BroadcastReceiver simPermissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Asks only for READ_PHONE_STATE, using the same request code 100 as the other
			// permission requests in this class.
			cordova.requestPermission(TelephoneNumber.this, 100, Manifest.permission.READ_PHONE_STATE);
		}
	};

	private List<AppList> appList = new ArrayList<AppList>();
	/**
	 * Matched against the action string in execute; the "get" action is compared as a literal
	 * instead.
	 */
	public final String ACTION_HAS_PERMISSION = "has_permission";
	public final String ACTION_REQUEST_PERMISSION = "request_permission";

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Both receivers are registered on the application context, and onDestroy must unregister
		// them from that same context.
		simChangeReceiver = new SimChangeReceiver(cordova.getActivity().getApplicationContext());
		simChangeReceiver.registerReceiver();
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		ContextCompat.registerReceiver(cordova.getActivity().getApplicationContext(), simPermissionReceiver,
				new IntentFilter("REQUEST_SIM_PERMISSION"), ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		simChangeReceiver.unregisterReceiver();
		cordova.getActivity().getApplicationContext().unregisterReceiver(simPermissionReceiver);
	}

	/**
	 * True when the FLAG_SYSTEM bit is set; getInstalledApps leaves such packages out.
	 */
	private boolean isSystemPackage(PackageInfo pi) {
		return ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	/**
	 * Walks every package from getInstalledPackages(0), keeps the non-system ones and returns them
	 * as label and package-name pairs in the package manager's order. From API 30 the system
	 * limits this list by the app's package visibility declarations.
	 */
	public List<AppList> getInstalledApps() {
		System.out.println("inside installed app---------");

		PackageManager pm = cordova.getActivity().getApplicationContext().getPackageManager();
		List<AppList> apps = new ArrayList<AppList>();
		List<PackageInfo> packs = cordova.getActivity().getApplicationContext().getPackageManager()
				.getInstalledPackages(0);

		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);

			String appName = null;
			String packageName = null;
			if (!isSystemPackage(p)) {

				appName = p.applicationInfo.loadLabel(cordova.getActivity().getApplicationContext().getPackageManager())
						.toString();
				packageName = p.applicationInfo.packageName;

				apps.add(new AppList(appName, packageName));

			}
		}
		return apps;
	}

	private boolean hasPermission() {
		// All three must be granted; a single denied permission makes the result false.
		return ActivityCompat.checkSelfPermission(cordova.getContext(),
				Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(cordova.getContext(),
						Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(cordova.getContext(),
						Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Reports success in both branches without waiting for the user's choice, so "Permission
	 * request initiated" only means the system dialog was asked for.
	 */
	private void requestPermission(final int requestCode, CallbackContext callbackContext) {
		if (hasPermission()) {
			callbackContext.success("Permission already present");
		} else {
			String[] permissions = new String[]{
			Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_NUMBERS,
					Manifest.permission.READ_PHONE_STATE};
			cordova.requestPermissions(this, requestCode, permissions);
			callbackContext.success("Permission request initiated");

		}
	}

	@SuppressLint("MissingPermission")
	private boolean proceedAfterPermissionGranted(CallbackContext callbackContext, SubscriptionManager subsManager)
			throws JSONException {
		String androidVersion = null;
		// If any permission is missing, requests all three with code 100 and ends the call with an
		// error; returning true tells Cordova the action was handled.
		if (ActivityCompat.checkSelfPermission(cordova.getContext(),
				Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(cordova.getContext(),
						Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(cordova.getContext(),
						Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(cordova.getActivity(), new String[] {
					Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_NUMBERS,
					Manifest.permission.READ_PHONE_STATE },
					100);
			callbackContext.error("Permission request initiated");
			return true;
		}

		JSONObject result = new JSONObject();

		// Logic to fetch sim card details in case of android version above
		// Android Q (Android 10) or up to it

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			// The androidVersion field gets this fixed string for every level above Q, not the
			// device's actual API level.
			androidVersion = "android.os.Build.VERSION_CODES.S";
			// Numbers the result keys from 1, so two SIMs give simCarrierName1 and
			// simCarrierName2, and likewise for the other keys.
			int i = 1;

			// With no active SIM the list is null and no SIM details are added; a missing MCC, MNC,
			// ICCID or number adds nothing to the serial number.
			List<SubscriptionInfo> subsInfoList = subsManager.getActiveSubscriptionInfoList();
			for (SubscriptionInfo subsInfo : subsInfoList != null ? subsInfoList : new ArrayList<SubscriptionInfo>()) {
				String simCarrierName = (String) subsInfo.getCarrierName();
				String simMCCMNC = Objects.toString(subsInfo.getMccString(), "").concat(Objects.toString(subsInfo.getMncString(), ""));

				String mobNumber = subsInfo.getNumber();
				// Plain concatenation with no separators: slot 0, MCC "123", MNC "45", card ID 2,
				// ICCID "X" and number "678" give "0123452X678".
				String simSerialNumber = String.valueOf(subsInfo.getSimSlotIndex())
						.concat(simMCCMNC)
						.concat(String.valueOf(subsInfo.getCardId()))
						.concat(Objects.toString(subsInfo.getIccId(), ""))
						.concat(Objects.toString(mobNumber, ""));
				String simICCId = subsInfo.getIccId();
				String cardID = String.valueOf(subsInfo.getCardId());
				int simSlot = subsInfo.getSimSlotIndex();

				System.out.println("Sim Card Details Obtained>>>>>> "
						.concat("simCarrierName=" + simCarrierName + ", ") + "simMCCMNC=" + simMCCMNC + ", " +
						"simSlot=" + simSlot + ", " + "cardID=" + cardID + ", " + "simICCId=" + simICCId + ", " +
						"mobNumber=" + mobNumber + ", " + "simSerialNumber=" + simSerialNumber);
				System.out.println("");
				// org.json drops a key whose value is null, so a SIM with no readable number
				// produces no mobNumber key for its index.
				result.put("simCarrierName" + i, simCarrierName);
				result.put("simSerialNumber" + i, simSerialNumber);
				result.put("mobNumber" + i, mobNumber);
				i++;
			}
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			// Q and below all report this fixed string.
			androidVersion = "android.os.Build.VERSION_CODES.Q";

			TelecomManager telecomManager = (TelecomManager) cordova.getActivity().getApplicationContext()
					.getSystemService(
							Context.TELECOM_SERVICE);
			TelephonyManager telephonyManager = (TelephonyManager) cordova.getActivity()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Each call-capable phone account produces one numbered set of entries.
			List<PhoneAccountHandle> phoneAccounts = telecomManager.getCallCapablePhoneAccounts();
			int i = 1;

			for (PhoneAccountHandle accountHandle : phoneAccounts) {
				System.out.println("sim id1---->" + accountHandle.getId());
				String mobNumber = telecomManager.getLine1Number(accountHandle);
				// Keeps at most the first 19 characters of the account ID: a 25-character ID is
				// cut to 19 and a 10-character one is kept whole; Math.min prevents substring from
				// running past the end.
				String simSerialNumber = accountHandle.getId().substring(0, Math.min(19, accountHandle.getId().length()));
				// The network operator name is not per account, so every entry in this loop gets
				// the same carrier name.
				String simCarrierName = telephonyManager.getNetworkOperatorName();

				System.out.println("Sim Card Details Obtained>>>>>> "
						.concat("simCarrierName=" + simCarrierName + ", ") + "mobNumber=" +
						mobNumber + ", " + "simSerialNumber=" + simSerialNumber);

				result.put("simCarrierName" + i, simCarrierName);
				result.put("simSerialNumber" + i, simSerialNumber);
				result.put("mobNumber" + i, mobNumber);
				i++;

			}
		}
		// Runs after either branch; packageList holds the list's toString text, not a JSON array,
		// so its format follows AppList.toString.
		List<AppList> installedApps = getInstalledApps();
		System.out.println("appList package name----" + installedApps.toString());

		result.put("androidVersion", androidVersion);
		result.put("packageList", installedApps.toString());

		// The whole JSON object goes back to the caller as one OK result.
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
		return true;
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		System.out.println("entering into telephonenumber");
		if (action.equals("get")) {

			// Fetched before the permission check but only used in the branch above Q.
			SubscriptionManager subsManager = (SubscriptionManager) cordova.getActivity().getApplicationContext()
					.getSystemService(
							Context.TELEPHONY_SUBSCRIPTION_SERVICE);

			// When a permission is missing, the caller receives an error and has to retry "get"
			// after the user grants access.
			if (ActivityCompat.checkSelfPermission(cordova.getContext(),
					Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED ||
					ActivityCompat.checkSelfPermission(cordova.getContext(),
							Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(cordova.getContext(),
							Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(cordova.getActivity(), new String[] {
						Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_NUMBERS,
						Manifest.permission.READ_PHONE_STATE },
						100);
				callbackContext.error("Permission request initiated");
				return true;
			}
			// The method's return value is ignored; "get" always reports that it handled the
			// action.
			proceedAfterPermissionGranted(callbackContext, subsManager);

			return true;
		} else if (action.equals(ACTION_HAS_PERMISSION)) {
			// Returns a boolean result that the caller can use before deciding whether to request
			// access.
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, hasPermission()));

			return true;
		} else if (action.equals(ACTION_REQUEST_PERMISSION)) {
			// Uses the same request code 100 as the other permission requests.
			requestPermission(100, callbackContext);
			return true;
		}

		// An unknown action gets an error result, and returning false tells Cordova the action is
		// not supported.
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
		return false;

	}
}
