/*
 * Encrypts and decrypts strings for the JavaScript side with AES in CBC mode, keyed by the SHA-256
 * hash of a constant. Ciphertext is passed as the text form of a Java byte array, which decrypt
 * parses back into bytes before deciphering.
 */
package com.zalrinix.digx.mobile.android.plugins;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AesEncryptionPlugin extends CordovaPlugin {
	private static final String FIXED_ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		String result = null;
		if (action.equals("encryptObject")) {
			String object = args.getString(0);
			result = encrypt(object);
			callbackContext.success(result);
			return true;
		} else if (action.equals("decryptObject")) {
			String object = args.getString(0);
			result = decrypt(object);
			// Any failure inside decrypt, such as malformed text or bad padding, arrives here as
			// null.
			if (result == null) {
				callbackContext.error("ERROR");
			} else {
				callbackContext.success(result);
			}
			return true;
		}
		return false;
	}

	private String encrypt(String object) {
		try {
			SecretKeySpec secretKey = this.generateSecretKey(FIXED_ENCRYPTION_KEY);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Decrypt builds the same sixteen-byte IV, which it needs in order to recover the
			// plaintext.
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(new byte[16]));
			// PKCS5 padding extends the input to the next whole 16-byte block, so a 5-byte input
			// gives 16 signed values rendered like "[12, -3, ...]".
			return Arrays.toString(cipher.doFinal(object.getBytes()));
		} catch (Exception e) {
		}
		return null;
	}

	private String decrypt(String object) {
		try {
			SecretKeySpec secretKey = this.generateSecretKey(FIXED_ENCRYPTION_KEY);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[16]));
			byte[] plainText = cipher.doFinal(this.parseByteArrayString(object));
			return new String(plainText);
		} catch (Exception e) {
		}
		return null;
	}

	private SecretKeySpec generateSecretKey(String password) throws NoSuchAlgorithmException {
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		// The 32-byte digest makes this an AES-256 key.
		byte[] key = sha.digest(password.getBytes());
		return new SecretKeySpec(key, "AES");
	}

	// Parses the "[b1, b2, ...]" form produced by Arrays.toString(byte[]) back into bytes.
	private byte[] parseByteArrayString(String value) {
		// For "[1, -2]" the brackets are removed and the split yields "1" and "-2", which parse to
		// bytes 1 and -2; an empty string yields one empty token, whose parse throws.
		String[] arr = value.replaceAll("\\[|\\]", "").split(", ");

		byte[] result = new byte[arr.length];

		for (int i = 0; i < arr.length; ++i) {
			result[i] = Byte.parseByte(arr[i]);
		}

		return result;
	}
}
