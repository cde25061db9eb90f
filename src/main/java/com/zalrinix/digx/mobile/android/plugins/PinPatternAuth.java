/*
 * Stores and recovers three named secrets for a Cordova app. It encrypts a caller-supplied string
 * with an AES-GCM key from the Android keystore, then keeps the Base64 ciphertext and its IV in
 * EncryptedSharedPreferences. execute maps each JavaScript action to encrypt, decrypt or deleteAll
 * together with an entry name, and the package name plus that entry name forms the preference
 * keys. The "pin" option serves as the keystore alias, so decrypt finds a key only if an earlier
 * encrypt call with the same pin created it. deleteAll removes every keystore alias the app can
 * see and clears the named preference file.
 */
package com.zalrinix.digx.mobile.android.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinPatternAuth extends CordovaPlugin {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * Suffix added to an entry's preference key to name the key that holds its IV; decrypt also
     * reads it on its own as a fallback key.
     */
    private static String IV = "iv";
    /**
     * Preference file name shared by the encrypted store and by deleteAll.
     */
    private static String mPrefName = "OBDX_PREF";
    private static String TAG = "PinPatternAuth";
    /**
     * Replaced by the package name on every execute call, so the stored keys are the package name
     * followed by JWTToken, DeviceOwner or JWTSnapshotToken, with "iv" appended for the IV.
     */
    private static String mClientId = "OBDXAPP";
    /**
     * Set in execute and read by deleteAll to open the plain preference file.
     */
    private Context mContext;
    /**
     * Holds the ciphertext from the most recent encrypt call.
     */
    private byte[] encryption;

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // Both fields are refreshed before dispatch because the handlers read them for key
        // prefixes and file access.
        mContext = cordova.getActivity().getApplicationContext();
        mClientId = cordova.getActivity().getApplicationContext().getPackageName();
        // Each encrypt or decrypt action reads its options from the first argument, and an
        // unrecognised action returns false so Cordova reports it as not handled.
        if (action.equals("encryptToken")) {
            JSONObject options = data.getJSONObject(0);
            encrypt(options, callbackContext, "JWTToken");
            return true;
        } else if (action.equals("encryptOwner")) {
            JSONObject options = data.getJSONObject(0);
            encrypt(options, callbackContext, "DeviceOwner");
            return true;
        } else if (action.equals("encryptSnapshot")) {
            JSONObject options = data.getJSONObject(0);
            encrypt(options, callbackContext, "JWTSnapshotToken");
            return true;
        } else if (action.equals("decryptToken")) {
            JSONObject options = data.getJSONObject(0);
            decrypt(options, callbackContext, "JWTToken");
            return true;
        } else if (action.equals("decryptOwner")) {
            JSONObject options = data.getJSONObject(0);
            decrypt(options, callbackContext, "DeviceOwner");
            return true;
        } else if(action.equals("decryptSnapshot")) {
            JSONObject options = data.getJSONObject(0);
            decrypt(options, callbackContext, "JWTSnapshotToken");
            return true;
        } else if(action.equals("delete")) {
            deleteAll(callbackContext);
            return true;
        }
        return false;
    }

    /**
     * Opens the encrypted file with a master key from MasterKeys and returns null if creation
     * throws. Callers then hit a NullPointerException, which their own catch blocks report as
     * "ERROR".
     */
    private SharedPreferences getSharedPreferences() {
        SharedPreferences sharedPreferences = null;
        try {
            sharedPreferences = EncryptedSharedPreferences.create(mPrefName,
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    cordova.getContext(), // Context context
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
        }
        return sharedPreferences;
    }

    /**
     * Returns the keystore key for the alias, creating a GCM key with no padding when the alias is
     * absent. Because randomized encryption is not required, callers supply their own IV. Any
     * exception yields null.
     */
    private SecretKey getSecretKey(String keyAlias) {
        SecretKey key = null;
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            if (!keyStore.containsAlias(keyAlias)) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
                keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build());
                key = keyGenerator.generateKey();
            } else {
                key = (SecretKey) keyStore.getKey(keyAlias, null);
            }
        } catch (Exception e) {
        }
        return key;
    }

    private void encrypt(JSONObject options, CallbackContext callbackContext, String entryName) throws JSONException {

        JSONObject result = new JSONObject();
        // Missing options default to an empty string, so an absent pin becomes an empty alias.
        String password = options.has("password") ? options.getString("password") : "";
        String keyAlias = options.has("pin") ? options.getString("pin") : "";
        try {

            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            final SharedPreferences pref = getSharedPreferences();

            SecretKey key = getSecretKey(keyAlias);
            if(key == null) {
                callbackContext.error("ERROR");
                return;
            }
            // Each call uses a fresh random 12-byte IV and a 128-bit tag. doFinal appends the
            // 16-byte tag, so a 5-byte password gives 21 bytes, which encode to 28 Base64
            // characters.
            SecureRandom random = new SecureRandom();
            byte[] ivBytes = new byte[12];
            random.nextBytes(ivBytes);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, ivBytes));
            encryption = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            String encryptedString = Base64.encodeToString(encryption, Base64.NO_WRAP);

            // The ciphertext and its IV go under paired keys. apply writes asynchronously, and the
            // ciphertext is also returned to the caller as "token".
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(mClientId + entryName, encryptedString);
            editor.putString(mClientId + entryName + IV, Base64.encodeToString(ivBytes, Base64.NO_WRAP));
            editor.apply();

            result.put("token", encryptedString);
            callbackContext.success(result);
        } catch (Exception e) {
            callbackContext.error("ERROR");
        }
    }

    private void decrypt(JSONObject options, CallbackContext callbackContext, String entryName) throws JSONException {
        JSONObject result = new JSONObject();
        // The key is only looked up here, never created, so a pin that was never used with encrypt
        // gives null and the "Invalid Pin" error object.
        String keyAlias = options.has("pin") ? options.getString("pin") : "";
        KeyStore keyStore;

        try {
            keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);

            keyStore.load(null);
            SecretKey secretKeyEntry = (SecretKey) keyStore.getKey(keyAlias, null);

            if (secretKeyEntry == null) {
                result.put("error", "Invalid Pin");
                callbackContext.error(result);
                return;
            }

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            final SharedPreferences pref = getSharedPreferences();
            // Falls back to the bare "iv" key when the entry-specific IV is absent. If neither
            // exists, decoding fails and the catch reports "ERROR".
            String iv = pref.getString(mClientId + entryName + IV, null);
            if (iv == null) {
                iv = pref.getString(IV, null);
            }
            byte[] ivBytes = Base64.decode(iv, Base64.DEFAULT);
            cipher.init(Cipher.DECRYPT_MODE, secretKeyEntry, new GCMParameterSpec(128, ivBytes));

            // A missing ciphertext reports "ERROR". A different key or altered data makes doFinal
            // fail the GCM tag check, which also ends in "ERROR".
            String encryptedPassword = getSharedPreferences().getString(mClientId + entryName, null);

            if (encryptedPassword != null) {
                byte[] encryptedBytes = Base64.decode(encryptedPassword, Base64.NO_WRAP);
                final byte[] plainText = cipher.doFinal(encryptedBytes);
                result.put("password", new String(plainText, "UTF-8"));
                callbackContext.success(result);
            } else {
                callbackContext.error("ERROR");
            }
        } catch (Exception e) {
            callbackContext.error("ERROR");
        }
    }

    /**
     * Deletes every alias listed in the app's keystore, then clears the file of the same name
     * through the plain SharedPreferences API. commit writes synchronously before success is
     * reported.
     */
    private void deleteAll(final CallbackContext callbackContext) {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            Enumeration aliases = keyStore.aliases();

            while(aliases.hasMoreElements()) {
                keyStore.deleteEntry((String)aliases.nextElement());
            }

            final SharedPreferences.Editor editor = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();

            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error("ERROR");
        }
    }
}
