/*
 * Shows the system splash screen while it builds the launch intent for the main screen, carrying
 * the OTP pattern and any URI data taken from a deep link, an extra or the action. On start it
 * asks AppUpdateManagerHelper to check for an update. The launch then continues through
 * onAppUpdate or, when the update flow returns without RESULT_OK, through the result launcher.
 * Both paths reach setDataAndIntents, which hands the intent to PlayIntegrityHelper when the
 * server uses https and starts it directly otherwise.
 */
package com.zalrinix.digx.mobile.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.zalrinix.digx.mobile.android.constants.KeySet;
import com.zalrinix.digx.mobile.android.util.Helper;
import com.zalrinix.digx.mobile.android.widgets.ar.ARActivity;
import com.zalrinix.digx.mobile.obdxcore.infra.util.ResourceMapper;

public class SplashActivity extends AppCompatActivity implements IAppUpdateListner {

    private AppUpdateManagerHelper appUpdateManagerHelper;
    private PlayIntegrityHelper playIntegrityHelper;

    Intent intent;

    String dataString = "";

    /**
     * Registered as a field initializer so the launcher exists before the activity reaches
     * STARTED, as AndroidX requires; a declined or cancelled update continues the launch.
     */
    ActivityResultLauncher<IntentSenderRequest> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
        if (result.getResultCode() != RESULT_OK) {
            setDataAndIntents();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        // The condition never turns false, so the splash stays up for the whole life of this
        // activity.
        splashScreen.setKeepOnScreenCondition(() -> true);
        this.appUpdateManagerHelper = new AppUpdateManagerHelper(SplashActivity.this, this.activityResultLauncher);
        this.intent = new Intent(this, MainActivity.class);
        // Together these three flags make the target the root of a new task and clear the old one,
        // so Back does not return to the splash.
        this.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.intent.putExtra("auto_otp_regx", RootCheckFlags.autoOTPRegX);
        // Deep-link data comes first; extras are checked only when there is none, and the action
        // only when there are also no extras.
        Uri referrerData = getIntent().getData();
        if (referrerData != null) {
            // Kept in a static field as well as forwarded as URI_DATA.
            KeySet.OPENBANKINGURI = referrerData;
            this.dataString = referrerData.toString();
        } else {
            if (getIntent().getExtras() != null) {
                Object data = getIntent().getExtras().get("URI_DATA");
                this.dataString = data == null ? "" : String.valueOf(data);
            } else if (getIntent().getAction() != null && getIntent().getAction().contains("android.intent.action.scantopay")) {
                dataString = ResourceMapper.getServerUrl(this) + "index.html?homeComponent=scan-qr&homeModule=payments";
            }else if(getIntent().getAction() != null && getIntent().getAction().contains("android.intent.action.ar")) {
                // This replaces the intent built above, so the AR screen gets neither the flags
                // nor the OTP extra, only the URI_DATA added below.
                this.intent = new Intent(this, ARActivity.class);
            }
        }
        // An empty string when no source supplied data.
        this.intent.putExtra("URI_DATA", dataString);
    }

    private void setSSLCall(){
        if (Helper.getServerUrl(this).startsWith("https://")) {
            this.intent.putExtra("IS_SSL", true);
            this.intent.putExtra("IS_PLAY_INTEGRITY",false);
        } else {
            this.intent.putExtra("IS_PLAY_INTEGRITY",true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null until setDataAndIntents creates the helper for an https server.
        if(this.playIntegrityHelper != null) {
            playIntegrityHelper.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.appUpdateManagerHelper != null) {
            this.appUpdateManagerHelper.onResume();
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, so the update check repeats whenever the activity returns to the
        // foreground.
        if(this.appUpdateManagerHelper != null) {
            this.appUpdateManagerHelper.checkForAppUpdate();
        } else {
            setDataAndIntents();
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        if(this.appUpdateManagerHelper != null) {
            this.appUpdateManagerHelper.onDestroy();
        }
        super.onDestroy();
    }


    private void setDataAndIntents(){
        // Only an https server URL goes through Play Integrity, with isSSLCheck true and the
        // 300-second reuse period; if the helper fails it shows a dialog and the intent is not
        // started.
        if (Helper.getServerUrl(this).startsWith("https://")) {
            this.intent.putExtra("IS_PLAY_INTEGRITY",true);
            playIntegrityHelper = new PlayIntegrityHelper(this, this.intent, true, RootCheckFlags.playIntegrityAPICallTime);
        } else {
            startActivity(this.intent);
        }
    }

    @Override
    public void onAppUpdate() {
        setDataAndIntents();
    }
}
