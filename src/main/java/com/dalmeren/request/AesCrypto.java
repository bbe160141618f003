/*
 * Converts strings to and from Base64-encoded AES ciphertext using AES/ECB/PKCS7Padding from the
 * "BC" provider, with the key string's own bytes as the AES key. Every failure is caught and
 * printed, and the method then returns null, so callers such as JsonConverterFactory must expect
 * null.
 */
package com.dalmeren.request;

import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    static String charsetName = "UTF-8";
    /**
     * Shared by encrypt and decrypt, so ciphertext only round-trips while both use the same
     * transformation.
     */
    static String cipherTransformation = "AES/ECB/PKCS7Padding";

    // 密钥为空时使用 24 字节全零密钥
    private static byte[] toKeyBytes(String key) {
       byte[] keyBytes = new byte[24];
        if (!TextUtils.isEmpty(key)) {
            // String.getBytes uses the platform default charset. AES accepts only 16, 24 or 32 key
            // bytes, so a 16-character ASCII key gives AES-128, while a 20-character key makes
            // cipher.init throw and the caller return null.
            keyBytes = key.getBytes();
        }
        return keyBytes;
    }


    /********************** AES 加密，结果为 Base64 ********************/
    public static String encrypt(String sSrc, String sKey) {
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            random.setSeed(sKey.getBytes());
            kgen.init(256);
            SecretKey skey = kgen.generateKey();
            byte[] raw = skey.getEncoded();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

            // Without a registered "BC" provider, getInstance throws and encrypt returns null.
            Cipher cipher = Cipher.getInstance(cipherTransformation, "BC");

            byte[] byteContent = sSrc.getBytes(charsetName);
            byte[] keyBytes = toKeyBytes(sKey);

            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] encryptBytes = cipher.doFinal(byteContent);
            if (encryptBytes != null && encryptBytes.length > 0) {
                // Base64.DEFAULT wraps long output and appends a newline; decrypt's DEFAULT
                // decoding accepts that form.
                byte[] encode = Base64.encode(encryptBytes, Base64.DEFAULT);
                return new String(encode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String sSrc, String sKey) {
        if (sSrc == null) {
            return null;
        }
        try {
            sSrc.getBytes();
            byte[] decode = Base64.decode(sSrc.getBytes(), Base64.DEFAULT);
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // A null key throws NullPointerException here and is reported as a null result.
            random.setSeed(sKey.getBytes());

            SecretKey skey = kgen.generateKey();

            byte[] raw = skey.getEncoded();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            byte[] keyBytes = toKeyBytes(sKey);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance(cipherTransformation, "BC");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // A wrong key usually fails the padding check, which throws and yields null; an empty
            // plaintext also yields null.
            byte[] decryptBytes = cipher.doFinal(decode);
            if (decryptBytes != null && decryptBytes.length > 0) {
                return new String(decryptBytes, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

}
