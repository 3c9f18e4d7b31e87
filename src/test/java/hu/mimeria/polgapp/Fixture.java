package hu.mimeria.polgapp;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Shared test set-up: the resident's encrypted preferences, as the app stores them. */
class Fixture {

    static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("YOUR_CRYPT_KEY".getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, all, 16, body.length);
            return Base64.encodeToString(all, Base64.DEFAULT);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("full_name", encrypt("Kovács Anna")).putString("user_id", encrypt("1"))
                .putString("session_key", encrypt("s3cr3t-session")).putString("city_id", encrypt("1")).commit();
        context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("city_name", encrypt("Gödöllő")).putString("city_logo", encrypt("http://localhost:1/logo.png"))
                .putString("guard_phone", encrypt("+36301234567")).putString("guard_address", encrypt("Gödöllő, Fő tér 1."))
                .putString("guard_mail", encrypt("polgarorseg@example.hu")).commit();
    }
}
