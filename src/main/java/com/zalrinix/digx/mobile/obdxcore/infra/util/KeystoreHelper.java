/*
 * Encrypts strings with AES-GCM keys held in the Android Keystore and stores them as Base64 in the
 * preference file "OBDX_PREF", then reads them back. getSecretKey creates a key the first time an
 * alias is used. encrypt writes the IV followed by the ciphertext under a preference key, and
 * decrypt splits them again through decryptStored. decryptSnapShotJWT opens the same file name
 * through EncryptedSharedPreferences and takes its IV from a separate entry. deleteAll removes
 * every keystore alias and clears the file.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class KeystoreHelper {

    /**
     * GCM without padding: GCM_TAG_LENGTH counts bits, giving a 16-byte tag, while GCM_IV_LENGTH
     * counts bytes.
     */
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String FIXED_IV = "HVZ5T68AE1WF";
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_LENGTH = 128;
    /**
     * Written and read only inside encrypt, where it holds the IV-plus-ciphertext buffer of the
     * latest call.
     */
    private static byte[] encryption;
    private static String mPrefName = "OBDX_PREF";

    /**
     * Returns the stored key for the alias, or generates an AES key allowed for both encryption
     * and decryption in GCM mode with no padding. Any exception yields null, which callers treat
     * as failure.
     */
    private static SecretKey getSecretKey(String alias) {
        KeyGenerator keyGenerator = null;
        SecretKey secretKey = null;
        try {
            KeyStore androidKeyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // The AndroidKeyStore must be loaded, with a null parameter, before aliases can be
            // queried.
            androidKeyStore.load(null);
            if (!androidKeyStore.containsAlias(alias)) {
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
                AlgorithmParameterSpec spec = null;
                    spec = new KeyGenParameterSpec.Builder(alias,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).setRandomizedEncryptionRequired(false).build();

                keyGenerator.init(spec);
                secretKey = keyGenerator.generateKey();
            } else {
                secretKey = (SecretKey) androidKeyStore.getKey(alias, null);
            }
        } catch (Exception e) {
        }
        return secretKey;
    }

    public static boolean encrypt(String alias, String textToEncrypt, String pref_key, Context ctx) {
        try {
            KeyStore androidKeyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            androidKeyStore.load(null);
            SecretKey secretKey = getSecretKey(alias);
            if (null == secretKey) {
                return false;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so the cipher generates a random one, which getIV returns for
            // storing alongside the output.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] iv = cipher.getIV();
            byte[] cipherText = cipher.doFinal(textToEncrypt.getBytes("UTF-8"));
            // Layout is 12 IV bytes followed by the ciphertext with its 16-byte tag appended; a
            // 5-byte UTF-8 text gives 12 + 5 + 16 = 33 bytes, which NO_WRAP Base64 turns into 44
            // characters.
            encryption = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, encryption, 0, iv.length);
            System.arraycopy(cipherText, 0, encryption, iv.length, cipherText.length);
            String encryptedBase64Encoded = Base64.encodeToString(encryption, Base64.NO_WRAP);
            SharedPreferences pref = ctx.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(pref_key, encryptedBase64Encoded);
            // apply writes asynchronously and replaces any earlier value under pref_key; true is
            // returned once the write is queued.
            editor.apply();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Unlike encrypt, this never creates a key, so an unknown alias returns null. A missing entry
     * also returns null, as does any decode or decryption failure, because every exception is
     * caught.
     */
    public static String decrypt(String alias, String pref_key, Context ctx) {
        String decryptedText = null;
        try {
            KeyStore androidKeyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            androidKeyStore.load(null);
            SecretKey secretKey = (SecretKey) androidKeyStore.getKey(alias, null);
            if (null == secretKey) {
                return null;
            }
            SharedPreferences pref = ctx.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
            String encryptedBase64Encoded = pref.getString(pref_key, null);
            if (null != encryptedBase64Encoded) {
                byte[] encryptedBytes = Base64.decode(encryptedBase64Encoded, Base64.NO_WRAP);
                decryptedText = new String(decryptStored(secretKey, encryptedBytes), "UTF-8");
            }

        } catch (Exception e) {

        }
        return decryptedText;
    }

    /**
     * With encrypt's 33-byte example, bytes 0 to 11 become the IV and bytes 12 to 32 (5 of
     * ciphertext plus the 16-byte tag) are decrypted. A tag mismatch throws AEADBadTagException, a
     * GeneralSecurityException, which leads to the fixed-IV attempt. Data shorter than 28 bytes
     * goes straight to that attempt, and a failure there propagates to the caller.
     */
    private static byte[] decryptStored(SecretKey secretKey, byte[] data) throws GeneralSecurityException {
        // Data of at least 12 IV bytes plus 16 tag bytes is first read as IV-prefixed; if that
        // fails, it is retried as a whole payload with the fixed IV.
        if (data.length >= GCM_IV_LENGTH + GCM_TAG_LENGTH / 8) {
            try {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH, data, 0, GCM_IV_LENGTH));
                return cipher.doFinal(data, GCM_IV_LENGTH, data.length - GCM_IV_LENGTH);
            } catch (GeneralSecurityException e) {
            }
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // getBytes uses the platform default charset, so the IV is however many bytes that charset
        // produces for the constant.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH, FIXED_IV.getBytes()));
        return cipher.doFinal(data);
    }

    /**
     * Reads through EncryptedSharedPreferences, not the plain preferences used by encrypt and
     * decrypt, and the stored ciphertext carries no IV prefix. The IV comes from the entry
     * pref_key + "iv", with a shared "iv" entry as fallback; for pref_key "jwt" that is "jwtiv",
     * then "iv".
     */
    public static String decryptSnapShotJWT(String alias, String pref_key, Context ctx) {
        String decryptedText = null;
        try {
            KeyStore androidKeyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            androidKeyStore.load(null);
            SecretKey secretKey = (SecretKey) androidKeyStore.getKey(alias, null);
            if (null == secretKey) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            String ivBase64Encoded = getSharedPreferences(ctx).getString(pref_key + "iv", getSharedPreferences(ctx).getString("iv", null));

            // A missing IV entry or null preferences makes this throw, and the method returns
            // null.
            byte[] ivBytes = Base64.decode(ivBase64Encoded, Base64.DEFAULT);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH, ivBytes));
            // The cipher is already set up here; a missing ciphertext entry leaves decryptedText
            // null.
            String encryptedBase64Encoded = getSharedPreferences(ctx).getString(pref_key,null);
            if(null != encryptedBase64Encoded){
                byte[] encryptedBytes = Base64.decode(encryptedBase64Encoded, Base64.NO_WRAP);
                decryptedText = new String(cipher.doFinal(encryptedBytes), "UTF-8");
            }

        } catch (Exception e) {

        }
        return decryptedText;
    }

    /**
     * Opens "OBDX_PREF" through EncryptedSharedPreferences with a master key from MasterKeys,
     * encrypting entry names with AES-256-SIV and values with AES-256-GCM. Any failure returns
     * null, which makes decryptSnapShotJWT throw internally and return null.
     */
    private static SharedPreferences getSharedPreferences(Context ctx){
        try {
        return EncryptedSharedPreferences.create(
                 mPrefName,
                  MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                  ctx,
                  EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                  EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
          );
            } catch (GeneralSecurityException e) {
          } catch (IOException e) {
          }

          return null;
      }

    /**
     * Deletes every alias in the app's AndroidKeyStore, including the MasterKeys master key used
     * by getSharedPreferences, then clears "OBDX_PREF". commit is synchronous, so the entries are
     * gone when true is returned. An exception partway through returns false, possibly after some
     * aliases are already deleted.
     */
    public static boolean deleteAll(Context ctx) {
        try {
            KeyStore androidKeyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            androidKeyStore.load(null);
            Enumeration<String> aliases = androidKeyStore.aliases();
            while (aliases.hasMoreElements()) {
                androidKeyStore.deleteEntry(aliases.nextElement());
            }
            SharedPreferences pref = ctx.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.commit();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

}
