package com.solnevia.android.live.util;

import com.solnevia.android.live.domain.AppConfig;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding, keyed by AppConfig.keyBytes. The output is Base64 of a
 * random 16-byte IV followed by the ciphertext.
 */
public class CryptoUtils {

    /**
     * Returns null when the cipher cannot be set up, for example with a key of a length AES does
     * not take.
     */
    public static String encrypt(byte[] data) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AppConfig.keyBytes, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encode(out);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }
}
