/*
 * Shows the static field guard layout and does nothing else when created.
 */
package hu.mimeria.polgapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The field guard's page, opened from the drawer.
 */
public class FieldGuardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_guard);
    }
}
