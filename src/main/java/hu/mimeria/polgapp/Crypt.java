/*
 * Splits the Base64-decoded value into IV and cipher text and decrypts the rest. Every error ends
 * in null, so callers test for null instead of catching exceptions.
 */
package hu.mimeria.polgapp;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the values stored in the preferences: Base64 of a 16-byte IV followed by the
 * AES/CBC/PKCS5 cipher text, under the first 16 bytes of the passphrase's SHA-256.
 */
public class Crypt {

    /**
     * Returns the plain text, or null when the text is missing, malformed or made with another key.
     */
    public static String decrypt(String key, String text) {
        try {
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            // SHA-256 gives 32 bytes, and the first 16 of them form an AES-128 key.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOf(data, 16)));
            // Decryption starts after the IV. A 32-byte value is 16 IV bytes plus one block
            // holding up to 15 bytes of text. Below 16 bytes the length goes negative, the call
            // throws, and the method returns null.
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
