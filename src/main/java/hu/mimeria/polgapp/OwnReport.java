/*
 * Shows the signed-in user's own reports fetched from the server, and holds the side-menu
 * navigation and the logout flow. onCreate builds the adapter over the static return_list and then
 * calls getReports. The request's callback appends one joined string per report and notifies the
 * adapter, and CustomListView splits each string back into fields for the row and for the detail
 * dialog. The user id, session key, name and logo URL are stored encrypted in the "data" and
 * "userInfo" preferences and are decrypted with Crypt just before each use.
 */
package hu.mimeria.polgapp;

import Models.ErrorModel;
import Models.Result;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OwnReport extends AppCompatActivity {

    DrawerLayout drawerLayout;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Edits the "userInfo" preferences; it is only used at logout, where it is cleared together
     * with editor.
     */
    SharedPreferences.Editor editor2;
    ListView lv_report;
    ApiInterface apiInterface;
    CustomListView customListView;
    ImageView btn_back;
    public static ArrayList<String> return_list;
    /**
     * This activity held as a Context, so anonymous listeners and callbacks can build intents and
     * toasts.
     */
    Context activity;
    /**
     * One dialog is reused for every row's details; its content view is replaced on each click.
     */
    Dialog dataDialog;
    SharedPreferences userInfo;
    TextView full_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ownreport);
        apiInterface = Api.getApiClient().create(ApiInterface.class);
        sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        drawerLayout = findViewById(R.id.drawer_layout);
        activity = this;
        dataDialog = new Dialog(this);
        btn_back = findViewById(R.id.btn_back);

        // The list must exist before the adapter is built, because the adapter keeps this
        // reference and getReports appends to it.
        return_list = new ArrayList<>();
        lv_report = findViewById(R.id.lv_report);
        customListView = new CustomListView(this, return_list);
        lv_report.setAdapter(customListView);
        lv_report.setDivider(null);
        return_list.clear();
        // The request is asynchronous, so the list is empty at first draw and fills when the
        // callback runs.
        getReports();
        editor = sharedPreferences.edit();
        userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor2 = userInfo.edit();
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Loads the city logo into the header image; its URL is stored encrypted under "city_logo"
        // in userInfo.
        new DownloadImageTask(findViewById(R.id.img_city_logo))
                .execute(String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", userInfo.getString("city_logo", ""))));

        // The name view is looked up through the drawer layout and filled from the encrypted
        // "full_name" value in "data".
        full_name = drawerLayout.findViewById(R.id.tv_fullname);
        full_name.setText(String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", sharedPreferences.getString("full_name", ""))));
    }


    /**
     * Each menu handler takes a View so it can serve as a layout onClick target, and it finishes
     * this screen before starting its target.
     */
    public void AddReport(View view) {
        finish();
        startActivity(new Intent(activity, ReportActivity.class));
    }

    /**
     * Restarts this screen, so a fresh onCreate loads the report list again.
     */
    public void OwnReport(View view) {
        finish();
        startActivity(new Intent(activity, OwnReport.class));
    }

    public void GuardInf(View view) {
        finish();
        startActivity(new Intent(activity, GuardInfActivity.class));
    }

    public void Options(View view) {
        finish();
        startActivity(new Intent(activity, OptionsActivity.class));
    }

    public void FieldGuardInf(View view) {
        finish();
        startActivity(new Intent(activity, FieldGuardActivity.class));
    }

    public void AboutUs(View view) {
        finish();
        startActivity(new Intent(activity, AboutUsActivity.class));
    }

    /**
     * Asks for confirmation first; only the positive button talks to the server.
     */
    public void Logout(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Kilépés")
                .setMessage("Biztos kijelentkezel az alkalmazásból?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String session_key = sharedPreferences.getString("session_key", "");
                        String user_id = sharedPreferences.getString("user_id", "");
                        // Here the session key comes before the user id, while report_read_own
                        // takes the user id first; keep each call's own order.
                        apiInterface.user_logout("YOUR_API_KEY", String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", session_key)),
                                String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", user_id))).enqueue(new Callback<ErrorModel>() {
                            @Override
                            public void onResponse(Call<ErrorModel> call, Response<ErrorModel> response) {
                                // Local data is wiped only when the body carries code 200; any
                                // other reply leaves everything as it was.
                                if (response.body() != null && response.body().getError() == 200) {
                                    // Both preference files are emptied before LoginActivity
                                    // opens, dropping stored credentials and city data.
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
                                // A network failure keeps the user signed in and only shows a
                                // toast.
                                Log.d("Login out", String.valueOf(t.getMessage()));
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

    public void CloseMenu(View view) {
        closeDrawer(drawerLayout);
    }

    public void OpenMenu(View view) {
        openDrawer(drawerLayout);
    }

    /**
     * START is the side the menu drawer opens from.
     */
    private static void openDrawer(DrawerLayout drawerLayout) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    private static void closeDrawer(DrawerLayout drawerLayout) {
        // Checking first makes the call a no-op when the drawer is already closed, as it often is
        // in onPause.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void openMainActivity(View view) {
        finish();
        Intent intent = new Intent(activity, MainActivity.class);
        // REORDER_TO_FRONT brings a running MainActivity forward instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityIfNeeded(intent, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the menu so it is not still open when the user comes back.
        closeDrawer(drawerLayout);
    }

    void getReports() {
        String user_id = Crypt.decrypt("YOUR_CRYPT_KEY", sharedPreferences.getString("user_id", "")).toString();
        String session_key = Crypt.decrypt("YOUR_CRYPT_KEY", sharedPreferences.getString("session_key", "")).toString();
        // Success is signalled by code 200 in the body's error field, not only by the HTTP status.
        apiInterface.report_read_own("YOUR_API_KEY", user_id, session_key).enqueue(new Callback<ErrorModel>() {
            @Override
            public void onResponse(Call<ErrorModel> call, Response<ErrorModel> response) {
                if (response.body() != null && response.body().getError() == 200) {
                    List<Result> own_reports = response.body().getResult();
                    // Entries are appended, never cleared here, so each call adds one row per
                    // report to whatever the list already holds.
                    for (int i = 0; i < own_reports.size(); i++) {
                        // The unit separator, unlike ';', never stands in a typed text, so no field shifts.
                        return_list.add(own_reports.get(i).getSubject() + "\u001F" + own_reports.get(i).getCity() + "\u001F" +
                                own_reports.get(i).getStatus() + "\u001F" + own_reports.get(i).getCreate_date() + "\u001F" +
                                own_reports.get(i).getLocation() + "\u001F" + own_reports.get(i).getMessage());
                    }
                    // Without this notification the ListView would keep showing the old, empty
                    // contents.
                    customListView.notifyDataSetChanged();
                } else {
                    // The empty-string concatenation turns the message into a String; a null
                    // message would show as "null".
                    Toast.makeText(OwnReport.this, Api.message(response) + "", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ErrorModel> call, Throwable t) {
                // On failure the list simply stays empty; only a log line is written.
                Log.d("get Own Report fail", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Adapter over the joined report strings; every row view and detail dialog reads fields by
     * index from one split entry.
     */
    public class CustomListView extends ArrayAdapter<String> {

        private Activity context;
        private ArrayList<String> teljes;

        CustomListView(Activity context, ArrayList<String> teljes) {
            super(context, R.layout.layout_report_element, teljes);
            this.context = context;
            this.teljes = teljes;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // keep trailing empty fields so every index exists
            final String[] elem = teljes.get(position).split("\u001F", -1);
            final ViewHolder viewHolder;
            // Holder pattern: an inflated row keeps its ViewHolder in its tag, so the findViewById
            // lookups run once per view, not once per bind.
            if (view == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                // With a null root, the attachToRoot flag is ignored and the inflated view is
                // returned unattached.
                view = inflater.inflate(R.layout.layout_report_element, null, true);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The row shows the date then the city, separated by a space, e.g. fields "D" and "T"
            // give "D T".
            viewHolder.tv_date.setText(elem[3] + " " + elem[1]);
            viewHolder.tv_subject.setText(elem[0]);
            viewHolder.tv_status.setText(elem[2]);
            ////// Színek beállítása státusz alapján//////
            viewHolder.tv_status.setBackgroundResource(getColor(elem[2]));
            /////////////////////////////////////////////
            /////////// Részletek gomb kezelése ///////////
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is set again on every getView and captures this position's
                    // elem, so a recycled row opens the report it now shows.
                    dataDialog.setContentView(R.layout.layout_element_detail);
                    TextView tv_date = dataDialog.findViewById(R.id.tv_all_date);
                    TextView tv_subject = dataDialog.findViewById(R.id.tv_all_subject);
                    TextView tv_address = dataDialog.findViewById(R.id.tv_all_address);
                    TextView tv_message = dataDialog.findViewById(R.id.tv_all_message);
                    TextView tv_status = dataDialog.findViewById(R.id.tv_all_status2);

                    tv_date.setText(elem[3] + " " +elem[1]);
                    tv_subject.setText(elem[0]);
                    tv_address.setText(elem[4]);
                    tv_message.setText(elem[5]);
                    tv_status.setText(elem[2]);
                    ////// Színek beállítása státusz alapján//////
                    tv_status.setBackgroundResource(getColor(elem[2]));
                    /////////////////////////////////////////////
                    dataDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dataDialog.show();
                }
            });
            
            return view;
        }

        /**
         * Caches the three row TextViews so recycled rows skip repeated lookups.
         */
        class ViewHolder {
            TextView tv_date;
            TextView tv_subject;
            TextView tv_status;

            ViewHolder(View v) {
                tv_date = v.findViewById(R.id.tv_date);
                tv_subject = v.findViewById(R.id.tv_subject);
                tv_status = v.findViewById(R.id.tv_status2);
            }
        }
    }

    /**
     * Maps the exact status text to a background drawable; for example "Feldolgozva" gives
     * status_green. Any other text, including an empty field, falls through to status_blue. A null
     * status would throw NullPointerException in the switch, but split never yields null.
     */
    static int getColor(String status) {
        switch (status) {
            case "Járőr elindult":
                return R.drawable.status_yellow;
            case "Feldolgozva":
                return R.drawable.status_green;
            case "Lezárva":
                return R.drawable.status_grey;
        }
        return R.drawable.status_blue;
    }

    /**
     * Back works like openMainActivity; finish replaces the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityIfNeeded(intent, 0);
    }
}
