/*
 * Shows the static about layout and does nothing else when created.
 */
package hu.mimeria.polgapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The about page, opened from the drawer.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
