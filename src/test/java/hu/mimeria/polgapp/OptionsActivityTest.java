package hu.mimeria.polgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {
    @Rule
    public final Fixture.StandIn backend = new Fixture.StandIn();
    OptionsActivity activity;

    @Before
    public void setUp() throws Exception {
        Fixture.signIn();
        activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
    }

    @Test
    public void pushSwitchStoresChoiceAndTogglesReceiver() {
        Switch push = activity.findViewById(R.id.sw_push_notes);
        assertTrue(push.isChecked());
        PackageManager packageManager = activity.getPackageManager();
        ComponentName receiver = new ComponentName(activity, FirebaseMessageReceiver.class);
        push.setChecked(false);
        assertFalse(activity.getSharedPreferences("options", Context.MODE_PRIVATE).getBoolean("PUSH", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(receiver));
        assertEquals("Leállt a firebase receiver", ShadowToast.getTextOfLatestToast());
        assertFalse(Robolectric.buildActivity(OptionsActivity.class).setup().get().sw_push_notes.isChecked());
        push.setChecked(true);
        assertTrue(activity.getSharedPreferences("options", Context.MODE_PRIVATE).getBoolean("PUSH", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(receiver));
    }

    @Test
    public void receiverShowsMessageAsNotification() {
        FirebaseMessageReceiver service = Robolectric.buildService(FirebaseMessageReceiver.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("polgapp").addData("title", "Figyelem").addData("body", "Járőr a Fő téren").build());
        Notification notification = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Figyelem", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Járőr a Fő téren", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void profileDialogLoadsListsAndSendsEdit() throws Exception {
        activity.findViewById(R.id.tv_editinfo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.tv_name);
        assertEquals("Kovács Anna", name.getText().toString());
        Spinner state = dialog.findViewById(R.id.spin_state);
        Fixture.await(() -> activity.cityName.size() == 2);
        state.setSelection(1);
        Fixture.await(() -> activity.cityName.contains("Miskolc"));
        name.setText("Kovács Anna Mária");
        ((EditText) dialog.findViewById(R.id.tv_email)).setText("anna.maria@example.hu");
        ((EditText) dialog.findViewById(R.id.tv_phone_num)).setText("+36309876543");
        dialog.findViewById(R.id.btn_send).performClick();
        Fixture.await(() -> "Sikeres kérelem küldés".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> user = backend.rows("user").get(0);
        assertEquals("Kovács Anna Mária", user.get("full_name"));
        assertEquals("anna.maria@example.hu", user.get("email"));
        assertEquals("+36309876543", user.get("phone"));
        assertEquals("Miskolc", user.get("city"));
        assertEquals("Borsod-Abaúj-Zemplén", user.get("state"));

        backend.rows("user").clear();
        dialog.findViewById(R.id.btn_send).performClick();
        Fixture.await(() -> "Ismeretlen felhasználó!".equals(ShadowToast.getTextOfLatestToast()));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.stateName.isEmpty() && activity.stateId.isEmpty() && activity.cityName.isEmpty() && activity.cityId.isEmpty());
    }

    @Test
    public void failedStateListAndSendWithoutCityKeepDialog() throws Exception {
        backend.answerHttpErrors();
        OptionsActivity screen = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        screen.findViewById(R.id.tv_editinfo).performClick();
        Fixture.await(() -> "Szerverhiba: 500".equals(ShadowToast.getTextOfLatestToast()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
        assertEquals("Válaszd ki a megyét és a települést!", ShadowToast.getTextOfLatestToast());
    }
}
