package com.zalrinix.digx.mobile.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

/**
 * The application class. It keeps its instance for MainActivity and scans for beacons (offers)
 * through the platform's Bluetooth LE scanner.
 */
public class AppController extends Application {

    private static final String TAG = "AppController";
    private static AppController appInstance;

    /**
     * Kept as one field because the scanner identifies a scan by its callback object, so stopping
     * this scan needs this same instance.
     */
    private final ScanCallback beaconCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Log.d(TAG, "beacon: " + result.getDevice().getAddress() + " rssi " + result.getRssi());
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "beacon scan failed: " + errorCode);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Until Application.onCreate has run, getAppInstance returns null.
        appInstance = this;
    }

    public static AppController getAppInstance() {
        return appInstance;
    }

    /**
     * Starts a Bluetooth LE scan; the scanner is null while Bluetooth is off, and then no scan
     * starts.
     */
    @SuppressLint("MissingPermission")
    public void startBeacon() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothLeScanner scanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            Log.e(TAG, "Bluetooth is off, no beacon scan");
            return;
        }
        // With no filters or settings, every advertising device in range is reported to
        // beaconCallback.
        scanner.startScan(beaconCallback);
    }
}
