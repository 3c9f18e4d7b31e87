/*
 * Shows the guard's address, phone and email, each stored encrypted in the "userInfo" preferences
 * and decrypted with Crypt, and puts the user's decrypted full name from the "data" preferences
 * into the drawer. The public methods taking a View switch screens by finishing this activity and
 * then starting the target. Returning to MainActivity uses reorder-to-front so an existing
 * instance is brought forward. Logout asks for confirmation and then sends the decrypted session
 * key and user id to the server. Only a reply whose error code is 200 clears both preference files
 * and opens the login screen.
 */
package hu.mimeria.polgapp;

import Models.ErrorModel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuardInfActivity extends AppCompatActivity {

    ImageView btn_back;

    TextView tv_address, tv_phone, tv_mail, full_name;


    /**
     * Holds the session key, user id and full name; cleared together with userInfo on a successful
     * logout.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Keeps this activity as a Context so the anonymous listeners and callbacks can use it without
     * qualifying the outer class.
     */
    Context activity;

    ApiInterface apiInterface;
    DrawerLayout drawerLayout;

    /**
     * Holds the guard's contact fields shown on this screen.
     */
    SharedPreferences userInfo;
    SharedPreferences.Editor editor2;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guard_info);

        // The client must exist before Logout runs, since the confirmation callback uses it
        // directly.
        apiInterface = Api.getApiClient().create(ApiInterface.class);

        drawerLayout = findViewById(R.id.drawer_layout);

        activity = this;

        btn_back = findViewById(R.id.btn_back);

        tv_address = findViewById(R.id.tv_address);
        tv_phone = findViewById(R.id.tv_phone);
        tv_mail = findViewById(R.id.tv_email);

        userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);

        // Both editors are created once here and reused by the logout callback, so Logout depends
        // on onCreate having run.
        editor2 = userInfo.edit();
        editor = sharedPreferences.edit();

        // String.valueOf turns whatever decrypt returns into text for the view.
        tv_address.setText(String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", userInfo.getString("guard_address", ""))));
        tv_phone.setText(String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", userInfo.getString("guard_phone", ""))));
        tv_mail.setText(String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", userInfo.getString("guard_mail", ""))));


        // The name view sits in the drawer header, so it is looked up under the drawer layout.
        full_name = drawerLayout.findViewById(R.id.tv_fullname);
        full_name.setText(String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY",sharedPreferences.getString("full_name", ""))));


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This screen finishes first, so returning does not leave it on the back stack.
                // The reorder-to-front flag then brings an existing MainActivity forward.
                finish();
                Intent intent = new  Intent(GuardInfActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityIfNeeded(intent, 0);


            }
        });

    }

    /**
     * Each menu handler finishes this screen before starting its target, so only one of these
     * screens stays in the task at a time.
     */
    public void AddReport(View view) {
        finish();
        startActivity(new Intent(activity, ReportActivity.class));
    }

    public void OwnReport(View view) {
        finish();
        startActivity(new Intent(activity, OwnReport.class));
    }

    /**
     * Starting this same class again rebuilds the screen and reloads the stored values.
     */
    public void GuardInf(View view) {
        finish();
        startActivity(new Intent(activity, GuardInfActivity.class));
    }

    public void FieldGuardInf(View view) {
        finish();
        startActivity(new Intent(activity, FieldGuardActivity.class));
    }

    public void Options(View view) {
        finish();
        startActivity(new Intent(activity, OptionsActivity.class));
    }

    public void AboutUs(View view) {
        finish();
        startActivity(new Intent(activity, AboutUsActivity.class));
    }

    public void Logout(View view) {

        new AlertDialog.Builder(GuardInfActivity.this)
                .setTitle("Kilépés")
                .setMessage("Biztos kijelentkezel az alkalmazásból?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        // Both values are stored encrypted and are decrypted separately when
                        // passed to the request.
                        String session_key =sharedPreferences.getString("session_key", "");
                        String user_id =sharedPreferences.getString("user_id", "");

                        apiInterface.user_logout(
                                "YOUR_API_KEY",
                                String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", session_key)),
                                String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", user_id))).enqueue(new Callback<ErrorModel>() {
                            @Override
                            public void onResponse(Call<ErrorModel> call, Response<ErrorModel> response) {
                                // A missing body or any other error code leaves the stored session
                                // and the screen unchanged.
                                if (response.body() != null && response.body().getError() == 200) {

                                    // Both files are wiped before the login screen opens, so no
                                    // session or guard data survives the logout.
                                    editor.clear();
                                    editor.apply();
                                    editor2.clear();
                                    editor2.apply();
                                    finish();
                                    startActivity(new Intent(activity, LoginActivity.class));
                                }
                            }

                            @Override
                            public void onFailure(Call<ErrorModel> call, Throwable t) {
                                // A network failure logs the message and tells the user the server
                                // could not be reached. No stored data is touched.
                                Log.d("Login out", "" + t.getMessage());
                                Toast.makeText(activity, "Nem sikerült elérni a szervert!", Toast.LENGTH_LONG).show();
                            }
                        });


                    }
                })

                // A null listener allows the button to dismiss the dialog and take no further action.
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Closing goes through the helper, which does nothing if the start drawer is already shut.
     */
    public void CloseMenu(View view) {
        closeDrawer(drawerLayout);
    }

    public void OpenMenu(View view) {
        openDrawer(drawerLayout);
    }

    private static void openDrawer(DrawerLayout drawerLayout) {

        drawerLayout.openDrawer(GravityCompat.START);
    }

    private static void closeDrawer(DrawerLayout drawerLayout) {

        // Closing is only requested when the start-side drawer is actually open.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void openMainActivity(View view) {
        finish();
        Intent intent = new  Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityIfNeeded(intent, 0);
    }

    /**
     * The back key returns to MainActivity the same way the back button and openMainActivity do.
     */
    @Override
    public void onBackPressed() {

        finish();
        Intent intent = new  Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityIfNeeded(intent, 0);

        super.onBackPressed();
    }
}
