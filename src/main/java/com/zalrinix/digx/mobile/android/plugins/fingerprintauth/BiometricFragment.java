/*
 * Shows a biometric prompt and reports the outcome through the callback context held by
 * FingerprintAuth. onCreate reads the "action" argument and builds the prompt with a main-thread
 * executor. Each onResume then calls startListening, which checks availability and calls
 * authenticate. A negative-button error is reported as "cancelled" and any other error as its
 * message text. On success the callback completes directly when the action is "show_dialong_only",
 * otherwise FingerprintAuth.onAuthenticated takes over; a single failed attempt only logs.
 */
package com.zalrinix.digx.mobile.android.plugins.fingerprintauth;

import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.obdxcore.infra.util.ResourceMapper;

import java.util.concurrent.Executor;

public class BiometricFragment extends DialogFragment {
    private BiometricPrompt biometricPrompt;
    private String action;
    /**
     * Static and reassigned in every onCreate, so isFingerprintAuthAvailable only works after
     * onCreate has run.
     */
    public static BiometricManager biometricManager;
    /**
     * Must be set through setCryptoObject before onResume, which passes it to startListening.
     */
    private BiometricPrompt.CryptoObject mCryptoObject;
    private KeyguardManager mKeyguardManager;
    private Executor executor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must carry an "action" string; it decides how a successful authentication is
        // reported.
        this.action = getArguments().getString("action");
        mKeyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        // Callbacks run on the main thread, so they can call dismiss directly.
        executor = ContextCompat.getMainExecutor(getContext());
        biometricManager = BiometricManager.from(getContext());
        // The host activity must be a FragmentActivity or this cast throws.
        biometricPrompt = new BiometricPrompt((FragmentActivity) getActivity(), executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Log.e("Authentication Failed: ", errString.toString());
                // The negative button is reported to the caller as "cancelled" instead of an error
                // message.
                if(errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    biometricPrompt.cancelAuthentication();
                    FingerprintAuth.mCallbackContext.error("cancelled");
                } else {
                // Both FingerprintAuth.onError and the error callback receive the message.
                FingerprintAuth.onError(errString);
                    FingerprintAuth.mCallbackContext.error(errString.toString());
                }
                // The fragment closes after any error, including the negative button.
                dismiss();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Log.d("Success", result.toString());
                // Compared ignoring case against this exact spelling; any other action value goes
                // to onAuthenticated.
                if(action.equalsIgnoreCase("show_dialong_only"))
                    FingerprintAuth.mCallbackContext.success();
                else
                    FingerprintAuth.onAuthenticated(true);
                dismiss();
            }

            @Override
            public void onAuthenticationFailed() {
                // An unrecognised attempt leaves the prompt open and sends nothing to the
                // callback.
                super.onAuthenticationFailed();
                Log.e("Authentication Failed", "Authentication Failed");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied.
        return inflater.inflate(R.layout.biomatric_fragment, null);
    }


    public void startListening(BiometricPrompt.CryptoObject cryptoObject) {
        // When biometrics are unavailable, no prompt is shown and no callback result is sent.
        if (!isFingerprintAuthAvailable()) {
            return;
        }

        // Create the prompt parameters and authenticate the user.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.Biometric_title))
                .setSubtitle(getString(R.string.Biometric_subtitle))
                .setNegativeButtonText(getString(R.string.Biometric_negative))
                .setConfirmationRequired(false)
                .setAllowedAuthenticators(getAuthenticators())
                .build();
        biometricPrompt.authenticate(promptInfo);
    }

    private int getAuthenticators() {
        // With face biometrics allowed, weak (class 2) sensors are accepted; otherwise only strong
        // (class 3) sensors are.
        return ResourceMapper.isFaceBiometricAllowed(getActivity()) ? BiometricManager.Authenticators.BIOMETRIC_WEAK : BiometricManager.Authenticators.BIOMETRIC_STRONG;
    }

    public boolean isFingerprintAuthAvailable() {
        // Every status other than success returns false, including ones with no case here.
        switch(biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
                return true;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.e("MY_APP_TAG", "No biometric features available on this device.");
                return false;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.e("MY_APP_TAG", "The user hasn't associated " +
                        "any biometric credentials with their account.");
                return false;
            default:
                return false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The prompt is started every time the fragment resumes, not just on first display.
        startListening(mCryptoObject);
    }

    public void setCryptoObject(BiometricPrompt.CryptoObject mCryptoObject) {
        this.mCryptoObject = mCryptoObject;
    }
}
