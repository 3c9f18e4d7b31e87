/*
 * Shows the static registration confirmation layout and does nothing else when created.
 */
package hu.mimeria.polgapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown after a successful registration.
 */
public class ValidationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validation);
    }
}
