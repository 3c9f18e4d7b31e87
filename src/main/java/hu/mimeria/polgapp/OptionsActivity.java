/*
 * Settings screen with the same drawer menu and logout flow as the home screen, plus a
 * push-notification switch and a dialog for sending edited user details. The switch stores its
 * state in the "options" preference file and enables or disables the FirebaseMessageReceiver
 * component to match. The edit dialog fills a state spinner from the server. Each state selection
 * then fetches that state's cities through FillCitylist, which cancels the previous city request.
 * The name and id lists of each pair are filled in the same loop step, so one spinner position
 * indexes both lists of its pair.
 */
package hu.mimeria.polgapp;

import Models.ErrorModel;
import Models.Result;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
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

public class OptionsActivity extends AppCompatActivity {
    DrawerLayout drawerLayout;
    Context activity;
    ImageView btn_back;
    Button tv_editinfo;
    /**
     * OPTIONS is the "options" file holding the PUSH flag. editor3 writes it, editor and editor2
     * write "data" and "userInfo".
     */
    SharedPreferences sharedPreferences,userInfo,OPTIONS;
    SharedPreferences.Editor editor,editor2,editor3;
    Dialog setInfoDialog;
    /**
     * The adapters wrap these same list objects, so clearing or adding and then notifying the
     * adapter updates a spinner without building a new adapter.
     */
    List<String> stateName,stateId,cityName,cityId;
    ArrayAdapter<String> state_adapter,city_adapter;
    ApiInterface apiInterface;
    /**
     * Keeps the latest city request so the next FillCitylist can cancel it before starting its
     * own.
     */
    Call<ErrorModel> cityCall;
    Switch sw_push_notes;
    TextView full_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        apiInterface = Api.getApiClient().create(ApiInterface.class);
        stateName = new ArrayList<String>();
        stateId = new ArrayList<String>();
        cityName = new ArrayList<String>();
        cityId = new ArrayList<String>();
        activity = this;
        sharedPreferences = getSharedPreferences("data",MODE_PRIVATE);
        editor = sharedPreferences.edit();
        userInfo = getSharedPreferences("userInfo",MODE_PRIVATE);
        editor2 = userInfo.edit();
        OPTIONS = getSharedPreferences("options",MODE_PRIVATE);
        editor3 = OPTIONS.edit();
        drawerLayout = findViewById(R.id.drawer_layout);
        tv_editinfo = findViewById(R.id.tv_editinfo);
        setInfoDialog = new Dialog(this);
        btn_back = findViewById(R.id.btn_back);
        sw_push_notes = findViewById(R.id.sw_push_notes);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        full_name = drawerLayout.findViewById(R.id.tv_fullname);
        full_name.setText(String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", sharedPreferences.getString("full_name",""))));

        // A missing PUSH key counts as true, so the switch starts on until the user turns it off.
        if (OPTIONS.getBoolean("PUSH",true)){
            sw_push_notes.setChecked(true);
        }else {
            sw_push_notes.setChecked(false);
        }

        // The listener is attached only after the initial setChecked, so showing the stored state
        // does not rewrite the file or the component setting.
        sw_push_notes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // clear empties the whole options file, so after apply PUSH is the only key in it.
                editor3.clear();
                if (sw_push_notes.isChecked()) {
                    editor3.putBoolean("PUSH", true);
                    Toast.makeText(OptionsActivity.this, "Elundult a firebase receiver", Toast.LENGTH_SHORT).show();
                    // Enabling the FirebaseMessageReceiver component lets it receive messages
                    // again. DONT_KILL_APP keeps the app process alive while the setting changes,
                    // and the setting lasts until it is changed again.
                    getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(OptionsActivity.this,
                            FirebaseMessageReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else {
                    editor3.putBoolean("PUSH", false);
                    Toast.makeText(OptionsActivity.this, "Leállt a firebase receiver", Toast.LENGTH_SHORT).show();
                    getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(OptionsActivity.this,
                            FirebaseMessageReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                editor3.apply();
            }
        });

        tv_editinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowPopUp(view);
            }
        });
    }

    /**
     * These drawer handlers match the home screen's: each finishes this screen, then starts its
     * target.
     */
    public void AddReport(View view) {
        finish();
        Intent intent = new Intent(activity, ReportActivity.class);
        startActivity(intent);
    }

    public void FieldGuardInf(View view) {
        finish();
        startActivity(new Intent(activity, FieldGuardActivity.class));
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
    public void Options(View view) {
        finish();
        // Choosing Options from here finishes and restarts this same screen.
        Intent intent = new Intent(activity, OptionsActivity.class);
        startActivity(intent);
    }
    public void AboutUs(View view) {
        finish();
        startActivity(new Intent(activity, AboutUsActivity.class));
    }
    /**
     * Same flow as on the home screen: only a reply with code 200 clears "data" and "userInfo" and
     * opens the login screen. The "options" file, and so the push setting, is left as it is.
     */
    public void Logout(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Kilépés")
                .setMessage("Biztos kijelentkezel az alkalmazásból?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String session_key = sharedPreferences.getString("session_key", "");
                        String user_id = sharedPreferences.getString("user_id", "");
                        apiInterface.user_logout("YOUR_CLIENT_KEY", String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", session_key)), String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", user_id))).enqueue(new Callback<ErrorModel>() {
                            @Override
                            public void onResponse(Call<ErrorModel> call, Response<ErrorModel> response) {
                                if (response.body() != null && response.body().getError() == 200) {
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
    private static void closeDrawer(DrawerLayout drawerLayout) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void openMainActivity(View view) {
        finish();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityIfNeeded(intent, 0);
    }

    /**
     * Back always leads to MainActivity, reordering an existing instance to the front instead of
     * relying on the back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityIfNeeded(intent, 0);
    }

    /**
     * setCancelable(false) means the dialog closes only through the cancel button, which is also
     * where the four lists are emptied.
     */
    public void ShowPopUp(View v) {
        setInfoDialog.setContentView(R.layout.layout_editdata);
        setInfoDialog.setCancelable(false);
        setInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText et_email = setInfoDialog.findViewById(R.id.tv_email);
        EditText et_name = setInfoDialog.findViewById(R.id.tv_name);
        EditText et_phone = setInfoDialog.findViewById(R.id.tv_phone_num);
        Spinner sp_state = setInfoDialog.findViewById(R.id.spin_state);
        Spinner sp_city = setInfoDialog.findViewById(R.id.spin_city);
        // Only the name is prefilled, decrypted from "data"; email and phone start empty.
        et_name.setText(String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY", sharedPreferences.getString("full_name",""))));
        // New adapters are made on every call but wrap the shared lists, so the fetch callbacks
        // update whichever adapters are current.
        state_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stateName);
        state_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cityName);
        city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_state.setAdapter(state_adapter);
        sp_city.setAdapter(city_adapter);
        // The state fetch starts only after state_adapter exists, because its callback notifies
        // that adapter.
        FillStatelist();
        Button btn_send = setInfoDialog.findViewById(R.id.btn_send);
        Button btn_cancel = setInfoDialog.findViewById(R.id.btn_cancel);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A spinner has no selection while its list is still loading or failed to load, so
                // the request is not sent then.
                if (sp_state.getSelectedItem() == null || sp_city.getSelectedItem() == null) {
                    Toast.makeText(activity, "Válaszd ki a megyét és a települést!", Toast.LENGTH_LONG).show();
                    return;
                }
                // City and state go out as the displayed names, not as ids. The user id is
                // decrypted from "data".
                apiInterface.user_info_edit(
                        et_name.getText().toString(),
                        String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY",sharedPreferences.getString("user_id",""))),
                        et_email.getText().toString(),
                        et_phone.getText().toString(),
                        sp_city.getSelectedItem().toString(),
                        sp_state.getSelectedItem().toString()
                ).enqueue(new Callback<ErrorModel>() {
                    @Override
                    public void onResponse(Call<ErrorModel> call, Response<ErrorModel> response) {
                        // Success only shows a toast. The dialog stays open until the user cancels
                        // it.
                        if (response.body() != null && response.body().getError() == 200) {
                            Toast.makeText(activity, "Sikeres kérelem küldés", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(activity, "" + Api.message(response), Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<ErrorModel> call, Throwable t) {
                        Log.d("Login out", "" + t.getMessage());
                        Toast.makeText(activity, "Nem sikerült elérni a szervert!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The selected position indexes stateId because both lists are filled together:
            // position 2 yields stateId.get(2), the id added in the same loop step as
            // stateName.get(2). This also runs for the spinner's initial selection once states
            // arrive, so the first state's cities load without a tap.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FillCitylist(sp_state.getSelectedItemPosition());
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lists are cleared after the dialog closes, so the next ShowPopUp starts from
                // empty lists instead of adding to old ones.
                setInfoDialog.cancel();
                stateId.clear();
                stateName.clear();
                cityId.clear();
                cityName.clear();
            }
        });
        setInfoDialog.show();
    }
    void FillStatelist() {
        // Both state lists are emptied as the request starts. They stay empty until the reply
        // arrives, and stay empty for good if the request fails.
        Call<ErrorModel> call = apiInterface.state_list("YOUR_CLIENT_KEY");
        stateName.clear();
        stateId.clear();
        call.enqueue(new Callback<ErrorModel>() {
            @Override
            public void onResponse(Call<ErrorModel> call, Response<ErrorModel> response) {
                if (response.body() != null && response.body().getError() == 200) {
                    List<Result> result = response.body().getResult();
                    // Name and id are added in the same step, keeping position i of stateName and
                    // stateId on the same state.
                    for (int i = 0; i < result.size(); i++) {
                        stateName.add(result.get(i).getName());
                        stateId.add(String.valueOf(result.get(i).getId()));
                    }
                }else {
                    // For an HTTP error or any code other than 200, the toast shows whatever
                    // Api.message builds from the response.
                    Toast.makeText(activity, ""+Api.message(response), Toast.LENGTH_LONG).show();
                }
                // The adapter is notified in both branches, so the spinner always matches what the
                // lists now hold.
                state_adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(Call<ErrorModel> call, Throwable t) {
                // A network failure only logs, so the state spinner stays empty and the send check
                // above blocks the request.
                Log.d("State list error",""+t.getMessage());
            }
        });
    }

    void FillCitylist(int index) {
        // The reply for a state chosen earlier must not add its cities to this state's.
        if (cityCall != null) {
            cityCall.cancel();
        }
        // index must be a valid position in stateId, which holds because it comes from the state
        // spinner backed by stateName of the same length.
        Call<ErrorModel> call = apiInterface.city_list("YOUR_CLIENT_KEY",stateId.get(index));
        cityCall = call;
        cityName.clear();
        cityId.clear();
        // The spinner must learn that the list is empty before its next layout, or it asks the
        // adapter for a row that is gone.
        city_adapter.notifyDataSetChanged();
        call.enqueue(new Callback<ErrorModel>() {
            @Override
            public void onResponse(Call<ErrorModel> call, Response<ErrorModel> response) {
                if (response.body() != null && response.body().getError() == 200) {
                    List<Result> result = response.body().getResult();
                    // Name and id are added together, so cityName and cityId stay aligned like the
                    // state lists.
                    for (int i = 0; i < result.size(); i++) {
                        cityName.add(result.get(i).getName());
                        cityId.add(String.valueOf(result.get(i).getId()));
                    }
                }else {
                    Toast.makeText(activity, ""+Api.message(response), Toast.LENGTH_LONG).show();
                }
                // Notifying after either branch keeps the city spinner matching the lists, even
                // when the reply carried no cities.
                city_adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(Call<ErrorModel> call, Throwable t) {
                Log.d("City list error",""+t.getMessage());
            }
        });

    }
}
