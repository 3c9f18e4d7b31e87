/*
 * Gives each Robolectric test a freshly seeded backend with Api pointed at it, and preferences
 * filled as if a resident had signed in. It also provides helpers that drive the UI as a person
 * would. Values are encrypted in the format Crypt.decrypt reads, and await lets Retrofit's
 * main-thread callbacks run under Robolectric's paused looper.
 */
package hu.mimeria.polgapp;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.Backend;

/** Shared test set-up: the backend stand-in, and the seeded resident's encrypted preferences. */
class Fixture {

    /** A freshly seeded backend stand-in for each test, on a free loopback port, with Api pointed at it. */
    static class StandIn extends ExternalResource {
        /**
         * The backend from stubs.Backend, seeded from stubs/seed.txt and started again for every
         * test.
         */
        Backend backend;
        /**
         * Set only by answerHttpErrors, so after() stops it only when a test asked for failures.
         */
        HttpServer failing;

        @Override
        protected void before() throws IOException {
            // Port 0 lets the system pick a free port, which the property then names, so Api
            // clients built after this reach it.
            backend = Backend.start(0, Paths.get("stubs/seed.txt"));
            System.setProperty("polgapp.api", "http://localhost:" + backend.port() + "/");
        }

        @Override
        protected void after() {
            backend.stop();
            if (failing != null) {
                failing.stop(0);
            }
        }

        /** Points Api at a server that answers every call with HTTP 500 and no body. */
        void answerHttpErrors() throws IOException {
            // This server gets its own free loopback port; the seeded backend keeps running but is
            // no longer addressed.
            failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            failing.createContext("/", exchange -> {
                // A length of -1 sends no body, so Retrofit sees an error reply with body() null.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            });
            failing.start();
            System.setProperty("polgapp.api", "http://localhost:" + failing.getAddress().getPort() + "/");
        }

        List<Map<String, String>> rows(String kind) {
            return backend.rows(kind);
        }
    }

    /** Runs the main looper until the condition holds, so Retrofit's callbacks arrive. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about five seconds. Each round runs the posted
        // main-looper work, which is where Api delivers callbacks.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Uses the format Crypt.decrypt reads: a random IV, the same SHA-256-derived key, and the IV
     * followed by the cipher text in one Base64 string. The screens read these values back only if
     * they decrypt with this same passphrase.
     */
    static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("YOUR_CRYPT_KEY".getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // copyOf leaves room after the IV. For example, "1" pads to one 16-byte block, so the
            // buffer is 32 bytes.
            byte[] all = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, all, 16, body.length);
            return Base64.encodeToString(all, Base64.DEFAULT);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The drawer entry or button that shows this text, as a person would find it. */
    static View view(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matching is case-insensitive and by containment, only the first match is returned, and
        // no match throws.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Opens the drawer through the header's menu button; Robolectric never calls computeScroll. */
    static DrawerLayout openDrawer(Activity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        view(activity, "Menü").performClick();
        // Each round advances the clock by one 16 ms frame and lets the drawer settle, up to 200
        // frames.
        for (int i = 0; i < 200 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        return drawer;
    }

    /**
     * Writes four entries to "data" and five to "userInfo". commit() finishes the writes before
     * the next screen is built, and the tests count these entries.
     */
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
