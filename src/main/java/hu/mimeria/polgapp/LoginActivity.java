/*
 * Shows the login layout and wires its only handled button to the city picker that begins
 * registration.
 */
package hu.mimeria.polgapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Where logout lands; its button leads to registration through ChooseCityActivity.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_registration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished, so Back from the city picker returns here.
                startActivity(new Intent(LoginActivity.this, ChooseCityActivity.class));
            }
        });
    }
}
