/*
 * Drives the drawer on each drawer screen. Every entry must finish the current screen and start
 * its target, the menu button must open the drawer and the close entry must close it, and back
 * buttons must lead to MainActivity. StartIfNeeded is registered through @Config for the whole
 * class and makes startActivityIfNeeded record its intent the way startActivity does.
 */
package hu.mimeria.polgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NavigationTest.StartIfNeeded.class)
public class NavigationTest {
    /** Robolectric drops startActivityIfNeeded; here MainActivity is not running, so it is started. */
    @Implements(Activity.class)
    public static class StartIfNeeded extends ShadowActivity {
        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
            // Forwarding to startActivity lets getNextStartedActivity see the intent, and
            // returning true tells the caller the screen was started.
            realActivity.startActivity(intent);
            return true;
        }
    }

    /**
     * The screens whose drawer is tested; each one is opened fresh for every entry.
     */
    static final Class<?>[] SCREENS = {MainActivity.class, GuardInfActivity.class, ReportActivity.class,
            OwnReport.class, OptionsActivity.class};
    /**
     * Each entry pairs the visible drawer text with the screen it must start. The set includes
     * each screen's own entry, which must restart that screen too.
     */
    static final Object[][] ENTRIES = {{"Főoldal", MainActivity.class}, {"Új bejelentés", ReportActivity.class},
            {"Bejelentéseim", OwnReport.class}, {"Polgárőrség", GuardInfActivity.class},
            {"Mezőőrség", FieldGuardActivity.class}, {"Beállítások", OptionsActivity.class},
            {"Rólunk", AboutUsActivity.class}};

    @SuppressWarnings("unchecked")
    static Activity open(Class<?> screen) {
        // The cast is unchecked because the arrays hold Class<?>.
        return Robolectric.buildActivity((Class<Activity>) screen).setup().get();
    }

    @Test
    public void everyDrawerEntryOpensItsScreen() {
        Fixture.signIn();
        for (Class<?> screen : SCREENS) {
            for (Object[] entry : ENTRIES) {
                // A fresh screen is opened per entry because each click finishes the one before; 5
                // screens times 7 entries gives 35 runs.
                Activity activity = open(screen);
                Fixture.openDrawer(activity);
                Fixture.view(activity, (String) entry[0]).performClick();
                String where = screen.getSimpleName() + " > " + entry[0];
                assertTrue(where, activity.isFinishing());
                assertEquals(where, ((Class<?>) entry[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // These two targets must stay open once started.
        for (Class<?> screen : new Class<?>[]{FieldGuardActivity.class, AboutUsActivity.class}) {
            assertFalse(open(screen).isFinishing());
        }
    }

    @Test
    public void menuOpensAndClosesDrawer() {
        Fixture.signIn();
        for (Class<?> screen : SCREENS) {
            Activity activity = open(screen);
            DrawerLayout drawer = Fixture.openDrawer(activity);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            Fixture.view(activity, "Bezárás").performClick();
            // Closing animates like opening, so frames are advanced until the drawer settles, up
            // to 200.
            for (int i = 0; i < 200 && drawer.isDrawerOpen(GravityCompat.START); i++) {
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                drawer.computeScroll();
            }
            assertFalse(screen.getSimpleName(), drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void backReturnsToMain() {
        Fixture.signIn();
        // Each of these screens' back buttons must finish the screen and start MainActivity.
        for (Class<?> screen : new Class<?>[]{GuardInfActivity.class, OwnReport.class, OptionsActivity.class}) {
            Activity activity = open(screen);
            activity.findViewById(R.id.btn_back).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
