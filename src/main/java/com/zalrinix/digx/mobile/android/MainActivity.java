/*
 * Hosts the Cordova web app and decides from launch-intent flags whether it loads at once or only
 * after a POST to a mobileClient/verify endpoint succeeds. This activity is the okhttp Callback
 * that receives the verify result. loadData then clears cookies, applies the screenshot setting,
 * registers NetworkChangeReceiver, picks the start page and begins the location-permission chain
 * that ends in AppController's beacon. A static reference to the live instance lets the static
 * SMSListener and the error dialogs reach it. A field-registered launcher turns a consented SMS
 * into an OTP for the bound listener.
 */
package com.zalrinix.digx.mobile.android;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.zalrinix.digx.mobile.android.enumerations.ResponseCodeType;
import com.zalrinix.digx.mobile.android.infra.HttpClient;
import com.zalrinix.digx.mobile.android.infra.HttpWorker;
import com.zalrinix.digx.mobile.android.plugins.fcm.NotificationsDatabase;
import com.zalrinix.digx.mobile.android.util.Helper;
import com.zalrinix.digx.mobile.obdxcore.infra.util.ResourceMapper;
import com.zalrinix.digx.mobile.obdxcore.infra.util.URLHelper;

import java.io.IOException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.OTPAutoVerification.OTPAutoVerification;

public class MainActivity  extends CordovaActivity implements Callback {

    private String TAG = getClass().getSimpleName();
    NetworkChangeReceiver networkChangeReceiver;
    private static final int SMS_CONSENT_REQUEST = 2; 
    /**
     * Set in onCreate and cleared in onDestroy; the static SMSListener launches the consent screen
     * through it, and every error dialog uses it as host.
     */
    private static MainActivity activity;
	private int REQUEST_CODE_PERMISSIONS = 101;
	private String ACCESS_BACKGROUND_LOCATION_PERMISSION = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
	private String[] allPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION} ;
    /**
     * Both extras come straight from getStringExtra, so either is null when the launching intent
     * lacks it.
     */
    private String uriData="";
    private String autoOTPReg="";
    /**
     * Static so the nested SMSListener can bind and unbind it, and the result launcher of the live
     * instance can deliver the code to it.
     */
    private static OTPAutoVerification.Common.OTPListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setStatusBarColour();
        Intent launchIntent = getIntent();
        if (launchIntent != null) {

            uriData = launchIntent.getStringExtra("URI_DATA");
            autoOTPReg = launchIntent.getStringExtra("auto_otp_regx");

            // Both flags default to true, so verification runs only for IS_PLAY_INTEGRITY false
            // with IS_SSL absent or true; every other combination loads the app directly, and with
            // no launch intent nothing loads.
            boolean playIntegrity = launchIntent.getBooleanExtra("IS_PLAY_INTEGRITY", true);
            Log.i(TAG, "value " + playIntegrity);
            if (!playIntegrity) {
                boolean sslPinning = launchIntent.getBooleanExtra("IS_SSL", true);
                if (sslPinning)
                    sslCall();
                else
                    loadData();
            } else
                loadData();

        }
  }

    private void setStatusBarColour() {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(MainActivity.this.getResources().getColor(R.color.status_bar_colour));
    }

private void sslCall(){

    // Passing this activity as the callback routes the verify result into onResponse or onFailure,
    // which decide whether loadData runs.
    HttpWorker httpWorker = new HttpWorker(activity,this,HttpClient.getInstance());
    String[] certificatePinArray = getApplicationContext().getResources().getStringArray(R.array.certificate_public_keys);

    // An empty pin array stops here with an error dialog, before any request is made.
    if (certificatePinArray.length == 0) {
        Helper.showErrorDialog(activity, getString(R.string.certificate_missing_error));
        return;
    }



    // The loop stops at the first pin that fails the prefix check, so the request is sent only
    // when every configured entry passes.
    boolean status = true;
    for(String pin:certificatePinArray){
       status = checkCertificatePin(pin);
       if(!status) break;
    }

    if(status){
        String serverUrl = Helper.getServerUrl(this);
        String url = "";
        // When domain-based categorization is "true" in any case, the path comes from URLHelper's
        // mobile API prefix; otherwise a fixed versioned path is appended to the server URL.
        if (ResourceMapper.getDomainBasedCategorization(this).equalsIgnoreCase("true") )
			url = serverUrl + URLHelper.getURL(URLHelper.ApiType.MOBILE) + "mobileClient/verify" ;
        else
        url = serverUrl + "/digx-mobile/v1/mobileClient/verify";

        // The server type is trimmed but compared case-sensitively, so only exactly "OAM" adds the
        // OAM URL as a third argument.
        if (ResourceMapper.getServerType(this).trim().equals("OAM") )
            httpWorker.doPost(url,"{}",Helper.getOAMUrl(this));
        else
            httpWorker.doPost(url,"{}");

    }
    else{
        Helper.showErrorDialog(activity, getString(R.string.ssl_pin_error_msg));
    }

}

    private boolean checkCertificatePin(String pin){
        Log.i(TAG,"pin "+pin);
        Log.i(TAG,"pin "+pin.startsWith("sha256/"));
        Log.i(TAG,"pin "+pin.startsWith("sha1/"));
        // Only the prefix is tested: "sha256/abc" and "sha1/abc" pass, while "SHA256/abc" or
        // "md5/abc" do not.
        return pin.startsWith("sha256/") || pin.startsWith("sha1/");
    }

    private void loadData(){
        // Every step is posted to the UI thread, so loadData can be called from the network
        // callback in onResponse as well as from onCreate.
        runOnUiThread(new Runnable() {
            public void run() {
                //清除cookies
                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {

                    }
                });
                CookieManager.getInstance().setAcceptCookie(true);

                // configure runs before any page loads, so the secure flag is already set when web
                // content first appears.
                MainActivity.this.configure();
                Bundle extras = MainActivity.this.getIntent().getExtras();
                if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
                    MainActivity.this.moveTaskToBack(true);
                }

                // The receiver is created and registered only here, so if loadData never ran the
                // field is still null when onDestroy unregisters it.
                networkChangeReceiver = new NetworkChangeReceiver(MainActivity.this);
                registerReceiver();

                NotificationsDatabase.getNotificationsDatabaseObject(getApplicationContext());

                if(uriData!=null && uriData.split("\\?").length > 1){
                    loadUrl("file:///android_asset/www/index.html?" + uriData.split("\\?")[1]);
                }
                else{
                    loadUrl(MainActivity.this.launchUrl);
                }

                ((WebView) appView.getEngine().getView()).getSettings().setTextSize(WebSettings.TextSize.NORMAL);

                requestPermissions();
            }
        });

    }

    private void registerReceiver(){
        // One receiver instance listens to both the custom NO_INTERNET_ACTION broadcast and the
        // system connectivity broadcast; any exception is swallowed, leaving the activity without
        // offline alerts.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                registerReceiver(networkChangeReceiver, new IntentFilter("NO_INTERNET_ACTION"), Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(networkChangeReceiver, new IntentFilter("NO_INTERNET_ACTION"));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        catch(Exception ex){

        }
    }

    public void configure() {
        // parseBoolean treats anything but "true" in any case, including null, as false, so a
        // missing or mistyped setting turns screenshot protection on.
        boolean screenshot = Boolean.parseBoolean(ResourceMapper.getScreenShotAllowed(this));
        if (!screenshot) {
            // FLAG_SECURE blocks screenshots and screen recording and hides the window content in
            // the recent-apps view.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The web view cache is cleared each time the activity leaves the foreground, not only
        // when it is destroyed.
        clearAppView();
        super.onPause();
    }

    @Override
    protected void onStop() {
        clearAppView();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        activity = null;
        clearAppView();
        // Unregistering throws when the receiver is null or was never registered, so the exception
        // is ignored; one call removes both of its filters.
        try{
            unregisterReceiver(networkChangeReceiver);
        }
        catch(Exception ex){

        }
        super.onDestroy();
    }

    private void clearAppView(){
        // appView is null until Cordova has set up the web view, and these lifecycle callbacks can
        // run before that.
        if(appView!=null){
            appView.clearCache();
            appView.clearCache(true);
        }
    }

    /**
     * Called by NetworkChangeReceiver for both registered actions; the dialog appears only when
     * there is no active network or it is neither connected nor connecting, and a restored
     * connection shows nothing.
     */
    public final void onNetworkChange(Context context, Intent intent) {
        if (context == null || intent == null)
            return;

        String action = intent.getAction();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                || "NO_INTERNET_ACTION".equals(action)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            boolean isConnected = (ni != null && ni.isConnectedOrConnecting());
            if(!isConnected){
                Helper.showErrorDialog(activity, getString(R.string.offline_msg));
            }
        }
    }

	private void enableBluetooth(){
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Nothing happens on devices without a Bluetooth adapter or when it is already on.
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled())
		{
			//Enable bluetooth
			bluetoothAdapter.enable();
		}

	}

	private void enableBeaconForOffers(){
		AppController.getAppInstance().startBeacon();

	}

	private void requestPermissions() {
		// With beacons disabled by configuration, no permission is requested and Bluetooth is left
		// alone.
		boolean beaconAllowed = Boolean.parseBoolean(ResourceMapper.getBeaconAllowed(this));

		if (beaconAllowed) {
			enableBluetooth();
			if (hasPermissions(allPermissions)) {
				// Above Pie (API 29 and later) background location must also be held before the
				// beacon starts; on older versions coarse location is enough.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
					requestForBackgroundLocation();
				} else {
					enableBeaconForOffers();
				}

			} else {
				// The answer arrives in onRequestPermissionsResult under this request code.
				ActivityCompat.requestPermissions(this, allPermissions, REQUEST_CODE_PERMISSIONS);
			}
		}
	}


	public boolean hasPermissions(String... permissions) {
		// A null or empty array counts as all granted; the loop stops at the first permission not
		// granted.
		boolean hasAllPermissions = true;
		if (null != permissions) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					hasAllPermissions = false;
					break;
				}
			}
		}
		return hasAllPermissions;
	}

	private void requestForBackgroundLocation() {
		boolean permissionStatus = ActivityCompat.checkSelfPermission(this, ACCESS_BACKGROUND_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED;

		if (permissionStatus) {
			enableBeaconForOffers();
		} else {
			// Coarse location is asked again alongside background location, so both results come
			// back together in one callback.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION_PERMISSION}, REQUEST_CODE_PERMISSIONS);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_PERMISSIONS) {
			for (int i = 0; i < permissions.length; i++) {
				if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
					// Denial shows as a negative result, since PERMISSION_DENIED is -1; a denied
					// coarse permission shows the rationale and returns, skipping any background
					// entry later in the same result.
					if (grantResults[i] < 0) {

						showPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, "You need to allow access to location permissions");

						return;
					} else {
						// Example: when requestForBackgroundLocation asks for both and both are
						// granted, permissions.length is 2, so this branch does nothing and the
						// background entry below starts the beacon; after a coarse-only request on
						// API 29+, length 1 leads to the background request.
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

							//Android version is less then or equal pie
							enableBeaconForOffers();
						} else if (permissions.length == 1) {
							// Above pie, background location is asked next, once coarse is granted.
							requestForBackgroundLocation();
						}
					}
				} else if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.P &&  permissions[i].equalsIgnoreCase(ACCESS_BACKGROUND_LOCATION_PERMISSION)) {
					if (grantResults[i] < 0) {
						showPermissionRationale(ACCESS_BACKGROUND_LOCATION_PERMISSION, "You need to allow access to location permissions");
					} else {
						enableBeaconForOffers();
					}
				}
			}
		}
	}


	private void showPermissionRationale(String permission ,String message) {
		// Allow re-runs the whole request chain while the system will still show its prompt; once
		// it will not, the app's settings screen is opened instead.
		showMessageOKCancel(message, (dialog, id) -> {

			if (shouldShowRequestPermissionRationale(permission))
				requestPermissions();
			else
				openAppSettings();
		});
	}
	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package-scheme URI opens the settings screen on this app's own details page.
		Uri uri = Uri.fromParts("package", this.getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}


	/**
	 * Dismiss has no listener and only closes the dialog; only Allow runs the supplied action.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener allowListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("Allow", allowListener)
				.setNegativeButton("Dismiss", null)
				.create()
				.show();
	}


    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        Log.e(TAG, "Exception occurred: " + e);
        // An unverified TLS peer is checked first, then a timeout, then an unreachable host; any
        // other IOException gets the generic message.
        if (e instanceof SSLPeerUnverifiedException) {
            Helper.showErrorDialog(activity, getString(R.string.ssl_failed_error_msg));
        } else  if (e instanceof SocketTimeoutException) {
            Helper.showErrorDialog(activity, getString(R.string.server_error_msg));
        } else  if (e instanceof NoRouteToHostException) {
            Helper.showErrorDialog(activity, getString(R.string.host_error_msg));
        } else {
            Helper.showErrorDialog(activity, getString(R.string.error_msg));
        }

    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        int responseCode;
        if (response != null) {
            responseCode =  response.code();
            // The maintenance status counts as success only when the show-maintenance setting
            // contains "true"; with a configured code of 503 and the setting on, a 503 reply still
            // loads the app, while with it off only the success code does.
            int maintenanceCode = Integer.parseInt(ResourceMapper.getMaintenancePageStatusCode(getApplicationContext()));
            if (!(responseCode == Integer.valueOf(ResponseCodeType.SUCCESS.getEnumValue())
                    || ((responseCode == maintenanceCode)
                    && ResourceMapper.getShowMaintenacePage(getApplicationContext()).contains("true")))) {
                Helper.showErrorDialog(activity,getString(R.string.error_msg));
            }else{
                loadData();
            }
            // The response is closed after either branch, releasing its connection.
            response.close();
        }

    }

    /**
     * Static, so the system can create it without an activity; it reaches the live MainActivity
     * only through the static field.
     */
    public static class SMSListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                Intent messageIntent;
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        messageIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);

                        activity.smsResultLauncher.launch(messageIntent);
                        break;
                    case CommonStatusCodes.TIMEOUT:
                        // Waiting for SMS timed out
                        unbindListener();
                        Log.d("failed", "this is failed");
                        break;
                }
            }
        }


        public static void bindListener(OTPAutoVerification.Common.OTPListener listener) {
            mListener = listener;
        }

  public static void unbindListener() {
            mListener = null;
        }
    }

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity is started, as registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> smsResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                // Get SMS message contents

                String message = result.getData().getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);



                Log.i(TAG, "message received");

                // Extract one-time code from the message and complete verification


                if (mListener != null) {
                    try {
                        String otp ="";
                        // group(0) is the whole match: a six-digit pattern on "Your code is
                        // 123456" yields "123456". With no match the listener gets an empty
                        // string, and a null or invalid pattern lands in the catch and shows a
                        // toast.
                        Pattern pattern = Pattern.compile(autoOTPReg);
						Matcher matcher = pattern.matcher(message);
						if (matcher.find())
                        if(matcher.groupCount()>=0){
                            Log.i("Splash","Group 0 found");
                            otp = matcher.group(0);
                        }
                        mListener.onOTPReceived(otp);
                    } catch (Exception ex) {
                        Helper.showToast(MainActivity.this.getApplicationContext(),MainActivity.this.getResources().getString(R.string.error_msg));

                    }
                }
            }
        }
    });

}
