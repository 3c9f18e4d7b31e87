/*
 * Checks what the home and guard screens show from the stored preferences: the decrypted city and
 * name, a logo downloaded from the stored address, and the call popup's two dial intents.
 */
package hu.mimeria.polgapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads a TextView's text as a plain String for assertEquals.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsCityNameLogoAndFullName() throws Exception {
        Fixture.signIn();
        // Serves the app's own logo file from a loopback server, so the download needs no outside
        // network.
        byte[] logo = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, logo.length);
            exchange.getResponseBody().write(logo);
            exchange.close();
        });
        server.start();
        // Replaces the city_logo that signIn stored with this server's address, and commit()
        // writes it before the screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("city_logo", Fixture.encrypt("http://localhost:" + server.getAddress().getPort() + "/logo.png")).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Gödöllő", text(activity, R.id.tv_city_name));
        assertEquals("Kovács Anna", text(activity, R.id.tv_fullname));
        ImageView image = activity.findViewById(R.id.img_city_logo);
        // The image arrives asynchronously, so the wait idles the main looper until a drawable is
        // set.
        Fixture.await(() -> image.getDrawable() != null);
        assertEquals(48, image.getDrawable().getIntrinsicWidth());
        server.stop(0);
    }

    @Test
    public void homeWithoutStoredValuesShowsNullRatherThanFailing() {
        // There is no signIn here, and Robolectric gives each test fresh preferences, so nothing
        // is stored.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each missing value shows as the text "null", and building the screen must not throw.
        assertEquals("null", text(activity, R.id.tv_city_name));
        assertEquals("null", text(activity, R.id.tv_fullname));
    }

    @Test
    public void callPopupDialsGuardOr112() {
        Fixture.signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_call).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call_polg).performClick();
        // The guard button must open the dialer with the stored guard_phone, not place the call
        // itself.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+36301234567", dial.getDataString());
        // The 112 button dials that fixed number whatever the preferences hold.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call_112).performClick();
        assertEquals("tel:112", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void guardInfoShowsStoredContacts() {
        Fixture.signIn();
        GuardInfActivity activity = Robolectric.buildActivity(GuardInfActivity.class).setup().get();
        // All three contacts come decrypted from the guard entries that signIn wrote to userInfo.
        assertEquals("Gödöllő, Fő tér 1.", text(activity, R.id.tv_address));
        assertEquals("+36301234567", text(activity, R.id.tv_phone));
        assertEquals("polgarorseg@example.hu", text(activity, R.id.tv_email));
    }
}
