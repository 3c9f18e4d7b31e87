package hu.mimeria.polgapp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeShowsDecryptedCityAndName() {
        Fixture.signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Gödöllő", ((TextView) activity.findViewById(R.id.tv_city_name)).getText().toString());
        assertEquals("Kovács Anna", ((TextView) activity.findViewById(R.id.tv_fullname)).getText().toString());
    }
}
