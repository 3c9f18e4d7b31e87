package hu.mimeria.polgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportActivityTest.Geocoding.class)
public class ReportActivityTest {
    /** The geocoder's answer for the fix the GPS test gives. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, latitude == 47.6 && longitude == 19.35 ? "Gödöllő, Dózsa György út 12." : "?");
            return Collections.singletonList(address);
        }
    }

    @Rule
    public final Fixture.StandIn backend = new Fixture.StandIn();
    ReportActivity activity;

    @Before
    public void setUp() throws Exception {
        Fixture.signIn();
        // The report screen is opened from the home screen's report button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_report).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(ReportActivity.class, started).setup().get();
    }

    DialogFragment loading() {
        return activity.dialogFragment;
    }

    void loadSubjects() throws Exception {
        assertTrue(loading().isAdded());
        Fixture.await(() -> activity.subject_adapter.getCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(loading().isAdded());
        assertEquals("Illegális szemétlerakás", activity.sp_report_subject.getSelectedItem());
    }

    void stepTwo() throws Exception {
        loadSubjects();
        activity.mt_report_detail.setText("Betört ablak");
        activity.pt_report_location.setText("Gödöllő");
        activity.btn_next.performClick();
    }

    void send() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.findViewById(R.id.btn_report2_start).performClick();
    }

    /** The report that the send stored on the stand-in, beside the seeded one. */
    Map<String, String> stored() throws Exception {
        Fixture.await(() -> backend.rows("report").size() == 2);
        return backend.rows("report").get(1);
    }

    @Test
    public void stepOneChecksThenSendsReportWithPhoto() throws Exception {
        loadSubjects();
        activity.btn_next.performClick();
        assertEquals("Minden mező kitöltése kötelező!", ShadowToast.getTextOfLatestToast());
        activity.mt_report_detail.setText("Kidobott hűtő az út szélén");
        activity.btn_next.performClick();
        assertEquals("Helyszín megadása vagy a GPS koordináta használata kötelező!", ShadowToast.getTextOfLatestToast());
        activity.sp_report_subject.setSelection(2);
        activity.pt_report_location.setText("Vác, Fő utca 5.");
        activity.btn_next.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_img_uploaded).getVisibility());

        // Gallery photo: the permission is granted, the chooser opens and its result is answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.img_report2_upload).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, activity.ll_img_uploaded.getVisibility());
        String photoBase64 = activity.img_base64;
        assertNotEquals("", photoBase64);

        ((Switch) activity.findViewById(R.id.sw_report2_callback)).setChecked(true);
        send();
        Map<String, String> report = stored();
        assertEquals("1", report.get("user_id"));
        assertEquals("3", report.get("subject_id"));
        assertEquals("Vác, Fő utca 5.", report.get("location"));
        assertEquals("Kidobott hűtő az út szélén", report.get("details"));
        assertEquals("Y", report.get("callback"));
        assertEquals("N", report.get("stay"));
        assertEquals(photoBase64, report.get("image"));
        Fixture.await(() -> "Sikeres bejelentés!".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A screen whose subject list fails shows why, and its loading dialog goes. */
    void openWithoutSubjects(String toast) throws Exception {
        ReportActivity screen = Robolectric.buildActivity(ReportActivity.class).setup().get();
        Fixture.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(screen.dialogFragment.isAdded());
    }

    @Test
    public void failedRepliesCloseTheLoadingDialog() throws Exception {
        stepTwo();
        backend.rows("user").get(0).put("session_key", "");
        openWithoutSubjects("Lejárt munkamenet, jelentkezzen be újra!");
        backend.answerHttpErrors();
        openWithoutSubjects("Szerverhiba: 500");
        System.setProperty("polgapp.api", "http://localhost:1/");
        openWithoutSubjects("Nem sikerült elérni a szervert!");

        activity.apiInterface = Api.getApiClient().create(ApiInterface.class);
        send();
        ShadowLooper.idleMainLooper();
        assertTrue(loading().isAdded());
        Fixture.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !loading().isAdded();
        });
    }

    @Test
    public void deniedPermissionsOpenNothingAndPhotoWithoutFileIsAttached() throws Exception {
        stepTwo();
        activity.findViewById(R.id.img_report2_camera).performClick();
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1, -1});
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        activity.findViewById(R.id.img_report2_upload).performClick();
        Object asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(170, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        // A gallery app's content: URI with no file behind it: the photo is sent as it is.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        activity.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotEquals("", activity.img_base64);
    }

    @Test
    public void attachedPhotoIsDroppedAndServerErrorIsShown() throws Exception {
        stepTwo();
        activity.img_base64 = "abc";
        activity.ll_img_uploaded.setVisibility(View.VISIBLE);
        activity.ll_img_uploaded.performClick();
        assertEquals("", activity.img_base64);
        assertEquals(View.INVISIBLE, activity.ll_img_uploaded.getVisibility());

        backend.rows("user").get(0).put("session_key", "");
        send();
        Fixture.await(() -> "Lejárt munkamenet, jelentkezzen be újra!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.rows("report").size());
    }

    @Test
    public void gpsBoxAsksForLocationThenFillsPlaceFromFix() throws Exception {
        loadSubjects();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.cb_report_gps.setChecked(true);
        assertEquals("-", activity.pt_report_location.getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.cb_report_gps.isChecked());
        assertTrue(activity.pt_report_location.isEnabled());

        // Location on, permission not yet given: it is asked for, and a denial unchecks the box.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.cb_report_gps.setChecked(true);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        assertFalse(activity.cb_report_gps.isChecked());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.cb_report_gps.setChecked(true);
        activity.mt_report_detail.setText("Gyanús autó");
        activity.btn_next.performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.6);
        fix.setLongitude(19.35);
        shadowOf(locationManager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals("Gödöllő, Dózsa György út 12.", activity.pt_report_location.getText().toString());

        send();
        Map<String, String> report = stored();
        assertEquals("47.6", report.get("latitude"));
        assertEquals("19.35", report.get("longitude"));
        assertEquals("Gödöllő, Dózsa György út 12.", report.get("location"));
    }
}
