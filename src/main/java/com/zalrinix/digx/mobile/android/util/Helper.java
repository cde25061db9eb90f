/*
 * Gathers device and app state for other code: a DeviceInfoDTO built from Build fields and app
 * resources, the secure Android ID, string resources and default shared preferences looked up by
 * name, the network state, and a 32-byte random nonce. It also gives the user feedback, either as
 * a short toast or as an error dialog whose kind depends on
 * ResourceMapper.enableCustomErrorDialog. Both dialog paths post their work to the main looper, so
 * they can be called from a background thread. The custom path loads its dialog class by name
 * through reflection. Server and OAM URLs are passed straight through from ResourceMapper.
 */
package com.zalrinix.digx.mobile.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.android.constants.RestApi;
import com.zalrinix.digx.mobile.android.dto.DeviceInfoDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.ResourceMapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.SecureRandom;

/**
 * Class for Helper methods
 */
public class Helper {
    /**
     * Fills a new DTO from the platform's Build constants, then adds the app type read through
     * ResourceMapper and the fixed user type from RestApi. A fresh object is returned on each
     * call.
     */
    public static DeviceInfoDTO getDeviceInfo(Context context) {
        DeviceInfoDTO deviceInfoDTO = new DeviceInfoDTO();
        deviceInfoDTO.setApiLevel(Build.VERSION.SDK_INT);
        deviceInfoDTO.setBrand(Build.BRAND);
        deviceInfoDTO.setManufacturer(Build.MANUFACTURER);
        deviceInfoDTO.setModel(Build.MODEL);
        deviceInfoDTO.setOsVersion(Build.VERSION.RELEASE);
        deviceInfoDTO.setAppType(ResourceMapper.getAppType(context));
        deviceInfoDTO.setUserType(RestApi.USER_TYPE);
        return deviceInfoDTO;
    }

    /**
     * Reads ANDROID_ID from the secure settings through the context's content resolver.
     */
    public static String getSecureAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Resolves a string resource by its name at run time, for example "app_name" gives that
     * resource's text. The result is null when the name is null or when getIdentifier returns 0
     * because no string of that name exists in this package.
     */
    public static String getProperty(String property, Context context) {
        if (property != null) {
            int resId = context.getResources().getIdentifier(property, "string", context.getPackageName());
            if (resId > 0) {
                return context.getResources().getString(resId);
            }
        }
        return null;
    }

    /**
     * The result is true only when an active network exists and reports connected. When there is
     * no active network, getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reads from the app's default shared preferences file; defaultValue is returned when the key
     * is absent.
     */
    public static String getSharedPreference(Context context, String key, String defaultValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(key, defaultValue);
    }

    public static String getServerUrl(Context context) {
        return ResourceMapper.getServerUrl(context);
    }

    /**
     * Only an operator name of exactly "Android" counts as an emulator; any other name, including
     * an empty one, gives false.
     */
    public static boolean isEmulator(Context context) {
        String operatorName = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        if ("Android".equals(operatorName)) return true;
        return false;
    }

    /**
     * Each call makes a new SecureRandom and fills 32 bytes, which is 256 bits. The caller gets a
     * fresh array that it alone holds.
     */
    public static byte[] getRequestNonce() {
        SecureRandom sr = new SecureRandom();
        byte[] randomBytes = new byte[32];
        sr.nextBytes(randomBytes);
        return randomBytes;
    }

    public static String getOAMUrl(Context context) {
        return ResourceMapper.getOAMUrl(context);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * This method shows either the custom or the default error dialog.
     *
     * @param context Context of the activity
     * @param message The message to be displayed
     */
    public static void showErrorDialog(Context context, String message) {
        // check if custom dialog is enabled
        if (ResourceMapper.enableCustomErrorDialog(context)) {
            // invoke custom dialog
            invokeCustomDialog(context, message);
        } else {
            // invoke default error dialog
            invokeDefaultErrorDialog(context, message);
        }
    }

    /**
     * This method invokes default error dialog.
     *
     * @param context Context of the activity
     * @param message The message to be displayed
     */
    private static void invokeDefaultErrorDialog(final Context context, final String message) {
        // Dialogs must be built on the UI thread, so the work is posted to the main looper. The
        // method returns before the dialog appears.
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    // The dialog can be dismissed with Back, because cancelable is true, but not
                    // by touching outside it, because of the call a few lines below.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
                    builder.setTitle(context.getString(R.string.error_title));
                    builder.setMessage(message).setCancelable(true);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                });
    }

    /**
     * This method invokes custom dialog.
     *
     * @param context Context of the activity
     * @param message The message to be displayed
     */
    private static void invokeCustomDialog(final Context context, final String message) {
        // At run time the class must exist under this exact name, with a public (Context, String)
        // constructor and a public no-argument show(). Any failure, such as a missing class or
        // method or an exception thrown by the constructor or by show, is caught and only logged
        // at info level, so nothing is shown.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Class<?> dialogClass = Class.forName("com.zalrinix.digx.mobile.android.CustomErrorDialog");
                Constructor<?> constructor = dialogClass.getConstructor(Context.class, String.class);
                final Object dialog = constructor.newInstance(context, message);
                Method method = dialogClass.getMethod("show");
                method.invoke(dialog);
            } catch (Exception err) {
                Log.i("Splash", "err: " + err);
            }
        });
    }
}
