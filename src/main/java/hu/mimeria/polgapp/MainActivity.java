/*
 * Home screen shown after login. It fills the city name, the city logo and the user's full name
 * from values decrypted out of the "userInfo" and "data" preference files, and offers a call popup
 * and a report button. The drawer's navigation handlers finish this screen before starting
 * another, so the target replaces it. Logout asks for confirmation, then sends the decrypted
 * session key and user id to the server's logout call, and only a success reply clears the stored
 * data and opens the login screen.
 */
package hu.mimeria.polgapp;

import Models.ErrorModel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class MainActivity extends AppCompatActivity {
    DrawerLayout drawerLayout;
    /**
     * Holds this activity as a Context so the anonymous listeners and Retrofit callbacks can pass
     * it without qualifying this.
     */
    Context activity;
    Dialog callDialog;
    Button btn_call,btn_report;
    ImageView img_city_logo;
    /**
     * "data" holds the encrypted session key, user id and full name, while "userInfo" holds the
     * encrypted city name, logo and guard phone. Each editor belongs to the file above it and is
     * kept so logout can clear both files.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    SharedPreferences userInfo;
    SharedPreferences.Editor editor2;
    ApiInterface apiInterface;
    TextView tv_city_name,full_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The API client is built before any handler is wired, because the logout handler sends
        // its request through it.
        apiInterface = Api.getApiClient().create(ApiInterface.class);
        drawerLayout = findViewById(R.id.drawer_layout);
        activity = this;
        callDialog = new Dialog(this);
        btn_call = findViewById(R.id.btn_call);
        btn_report = findViewById(R.id.btn_report);
        img_city_logo = findViewById(R.id.img_city_logo);
        tv_city_name = findViewById(R.id.tv_city_name);
        sharedPreferences = getSharedPreferences("data",MODE_PRIVATE);
        editor = sharedPreferences.edit();
        userInfo = getSharedPreferences("userInfo",MODE_PRIVATE);
        editor2 = userInfo.edit();
        // The city name is stored encrypted, so it is decrypted before display, as are the logo
        // entry and the full name below.
        tv_city_name.setText(String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", userInfo.getString("city_name",""))));
        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowPopUp(view);
            }
        });
        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,ReportActivity.class));
            }
        });
        // DownloadImageTask is bound to img_city_logo and given the decrypted stored logo entry,
        // so the logo is filled in by that task rather than here.
        new DownloadImageTask(img_city_logo).execute(String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", userInfo.getString("city_logo",""))));
        // The full-name view lives inside the drawer, so it is looked up through drawerLayout.
        full_name = drawerLayout.findViewById(R.id.tv_fullname);
        full_name.setText(String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", sharedPreferences.getString("full_name",""))));
    }

    /**
     * Each navigation handler is public with one View parameter, the form a layout onClick
     * attribute needs. Calling finish first keeps this screen from staying under the target.
     */
    public void AddReport(View view) {
        finish();
        Intent intent = new Intent(activity, ReportActivity.class);
        startActivity(intent);
    }
    public void OwnReport(View view) {
        finish();
        Intent intent = new Intent(activity, OwnReport.class);
        startActivity(intent);
    }

    public void GuardInf(View view) {
        finish();
        Intent intent = new Intent(activity, GuardInfActivity.class);
        startActivity(intent);
    }

    public void FieldGuardInf(View view) {
        finish();
        startActivity(new Intent(activity, FieldGuardActivity.class));
    }
    public void Options(View view) {
        finish();
        Intent intent = new Intent(activity, OptionsActivity.class);
        startActivity(intent);
    }
    public void AboutUs(View view) {
        finish();
        Intent intent = new Intent(activity, AboutUsActivity.class);
        startActivity(intent);
    }
    public void Logout(View view) {
        new AlertDialog.Builder(this)
            .setTitle("Kilépés")
            .setMessage("Biztos kijelentkezel az alkalmazásból?")
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Both values are read still encrypted and are decrypted only when passed to
                    // user_logout, after the client key.
                    String session_key = sharedPreferences.getString("session_key", "");
                    String user_id = sharedPreferences.getString("user_id", "");
                    apiInterface.user_logout("YOUR_CLIENT_KEY", String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", session_key)), String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", user_id))).enqueue(new Callback<ErrorModel>() {
                        @Override
                        public void onResponse(Call<ErrorModel> call, Response<ErrorModel> response) {
                            // Only code 200 logs the user out. Any other code, or an HTTP error
                            // with no body, leaves both preference files intact and shows nothing;
                            // a network failure is shown.
                            if (response.body() != null && response.body().getError() == 200) {
                                // apply writes to disk in the background, but the in-memory
                                // preferences are already empty, so LoginActivity finds no session
                                // once it starts.
                                editor.clear();
                                editor.apply();
                                editor2.clear();
                                editor2.apply();
                                finish();
                                Intent intent = new Intent(activity, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                        @Override
                        public void onFailure(Call<ErrorModel> call, Throwable t) {
                            Log.d("Login out", "" + t.getMessage());
                            Toast.makeText(activity, "Nem sikerült elérni a szervert!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            })
            .setNegativeButton(android.R.string.no, null)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
        }

    public void CloseMenu(View view) {
        closeDrawer(drawerLayout);
    }
    public void OpenMenu(View view) {
        openDrawer(drawerLayout);
    }
    private static void openDrawer(DrawerLayout drawerLayout) {
        drawerLayout.openDrawer(GravityCompat.START);
    }
    /**
     * Closing only when open lets onPause and CloseMenu call this at any time without effect on a
     * shut drawer.
     */
    private static void closeDrawer(DrawerLayout drawerLayout) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void openMainActivity(View view) {
        finish();
        Intent intent = new Intent(activity, MainActivity.class);
        // The reorder flag brings an existing MainActivity instance to the front instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityIfNeeded(intent, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shutting the drawer on pause means this screen shows with the menu closed when the user
        // comes back.
        closeDrawer(drawerLayout);
    }

    /**
     * The one dialog is reused, and setting its content view on every call rebuilds its buttons,
     * so the listeners below always bind to the current views.
     */
    public void ShowPopUp(View v) {
        callDialog.setContentView(R.layout.popup_call);
        callDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btn_call_polg = callDialog.findViewById(R.id.btn_call_polg);
        Button btn_call_112 = callDialog.findViewById(R.id.btn_call_112);

        btn_call_polg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The guard phone is decrypted at click time, so it uses whatever is stored in
                // "userInfo" at that moment.
                intent.setData(Uri.parse("tel:"+ Crypt.decrypt("YOUR_CRYPT_KEY",userInfo.getString("guard_phone",""))+""));
                startActivity(intent);
            }
        });

        btn_call_112.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:112"));
                startActivity(intent);
            }
        });
        callDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen before the default handling runs.
        finish();
        super.onBackPressed();
    }

}
