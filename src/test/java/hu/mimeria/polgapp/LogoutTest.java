/*
 * Checks that confirming logout from every drawer screen clears both preference files, empties the
 * user's session on the backend and opens LoginActivity. It also checks that a mismatched session
 * or an HTTP error leaves the user signed in. confirmLogout drives the drawer and the dialog the
 * way a person would, and stored counts what each file still holds.
 */
package hu.mimeria.polgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Rule
    public final Fixture.StandIn backend = new Fixture.StandIn();

    static Activity confirmLogout(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Fixture.openDrawer(activity);
        // After the logout entry is clicked, the newest dialog's positive button confirms. Idling
        // once runs the work the click posted; the server reply comes later, which is why callers
        // wait afterwards.
        Fixture.view(activity, "Kijelentkezés").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static int stored(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getAll().size();
    }

    @Test
    public void logoutFromEveryDrawerClearsPrefsAndOpensLogin() throws Exception {
        for (Class<? extends Activity> screen : new Class[]{MainActivity.class, GuardInfActivity.class,
                ReportActivity.class, OwnReport.class, OptionsActivity.class}) {
            // Signing in again every round is needed because the previous round's logout emptied
            // both files and the backend session.
            Fixture.signIn();
            // Gives the backend's first user the session that signIn stored, so the logout is
            // accepted.
            backend.rows("user").get(0).put("session_key", "s3cr3t-session");
            Activity activity = confirmLogout(screen);
            Fixture.await(() -> stored("data") == 0 && stored("userInfo") == 0);
            assertEquals("", backend.rows("user").get(0).get("session_key"));
            assertTrue(activity.isFinishing());
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen.getName(), LoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void unknownSessionKeepsPrefs() throws Exception {
        Fixture.signIn();
        // The backend's session no longer matches the stored one, and the test expects the logout
        // to be refused.
        backend.rows("user").get(0).put("session_key", "other-session");
        Activity activity = confirmLogout(GuardInfActivity.class);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // Four and five are the entries signIn wrote, so nothing was removed.
        assertEquals(4, stored("data"));
        assertEquals(5, stored("userInfo"));
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void httpErrorLeavesEveryScreenSignedIn() throws Exception {
        // Every call in this test now gets HTTP 500 with no body.
        backend.answerHttpErrors();
        for (Class<? extends Activity> screen : new Class[]{MainActivity.class, GuardInfActivity.class,
                ReportActivity.class, OwnReport.class, OptionsActivity.class}) {
            Fixture.signIn();
            Activity activity = confirmLogout(screen);
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(4, stored("data"));
            assertEquals(screen.getName(), false, activity.isFinishing());
        }
    }
}
