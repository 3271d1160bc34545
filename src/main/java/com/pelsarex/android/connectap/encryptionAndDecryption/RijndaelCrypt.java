package com.pelsarex.android.connectap.encryptionAndDecryption;

import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the sign-up token with AES-128 (CBC, PKCS5 padding) under a 16-character key. The
 * result is Base64 (no line breaks) of the random 16-byte IV followed by the cipher text.
 */
public class RijndaelCrypt {

    /**
     * Returns null if the key is not 16 bytes long or encryption fails.
     */
    public static String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("RijndaelCrypt", "Cannot encrypt: " + e.toString());
            return null;
        }
    }
}
