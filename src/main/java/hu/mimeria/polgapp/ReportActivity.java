/*
 * Runs a two-screen citizen report form in one activity and sends the report to the server. The
 * first screen loads the subject spinner through FillSubjectList and takes a detail text plus
 * either a typed location or a GPS fix. The next button either gets a fix and geocodes it through
 * getLocation, or calls NextScreen directly. NextScreen swaps the content view to the second
 * screen, where a gallery pick or camera shot becomes a base64 JPEG in img_base64, and the start
 * button calls ReportUpload, which posts every collected field. State passes between steps through
 * fields, and one reused loading dialog is shown before each asynchronous step and closed after a
 * delay by DismissLoadingDialog.
 */
package hu.mimeria.polgapp;

import Models.ErrorModel;
import Models.Result;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The drawer menu handlers finish this activity before starting the target, so entered data is not
 * kept when navigating away.
 */
public class ReportActivity extends AppCompatActivity {
    Spinner sp_report_subject;
    EditText pt_report_location, mt_report_detail;
    CheckBox cb_report_gps;
    Button btn_next, btn_report2_start;
    /**
     * The second-screen widgets stay null until NextScreen binds them, so ReportUpload and the
     * switches are only usable after that call.
     */
    Switch sw_report2_callback, sw_report2_stay;
    Context activity;
    ApiInterface apiInterface;
    LocationManager locationManager;
    DrawerLayout drawerLayout;
    /**
     * ll_img_uploaded marks that an image is attached; onActivityResult makes it visible, and it
     * only exists once NextScreen has run.
     */
    LinearLayout ll_img_uploaded, img_choose, img_camera;
    DialogFragment dialogFragment;
    Handler handler;
    TextView full_name;
    /**
     * "data" holds the stored credentials and name that onCreate and Logout read; "userInfo" is
     * only cleared here, on a confirmed logout.
     */
    SharedPreferences sharedPreferences, userInfo;
    SharedPreferences.Editor editor, editor2;
    //List
    List<String> subjectId, subjectName;
    /**
     * Backed directly by subjectName, so entries added in FillSubjectList appear after
     * notifyDataSetChanged; subjectId holds the id at the same index as each name.
     */
    ArrayAdapter<String> subject_adapter;
    Uri image_uri;

    /**
     * img_base64 stays empty when no image is attached, and latitude and longitude keep "0.0"
     * unless getLocation stores a fix; callback and stay become "Y" or "N" in ReportUpload.
     */
    String img_base64="",
            user_id, session_key,
            longitude="0.0", latitude="0.0",
            subject_id, city_id,
            callback, stay;
    /**
     * These request codes are matched in onRequestPermissionsResult and onActivityResult; the
     * location request uses the literal 1 and the storage request uses 170.
     */
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    private static final int CAMERA_REQUEST = 1888;
    private static int SELECT_PICTURE = 200;

    /**
     * Shows the loading dialog before FillSubjectList starts, so the spinner cannot be used until
     * the subject reply or failure dismisses it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report1);

        drawerLayout = findViewById(R.id.drawer_layout);

        handler = new Handler();
        dialogFragment = LoadingDialog.newInstance();
        dialogFragment.setCancelable(false);
        ShowLoadingDialog();

        apiInterface = Api.getApiClient().create(ApiInterface.class);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        subjectName = new ArrayList<>();
        subjectId = new ArrayList<>();

        sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor2 = userInfo.edit();

        activity = ReportActivity.this;

        // The credentials are read once here and reused by the subject list and report requests.
        user_id = String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY",sharedPreferences.getString("user_id","")));
        session_key = String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY",sharedPreferences.getString("session_key","")));
        city_id = String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY",sharedPreferences.getString("city_id","")));

        subject_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subjectName);
        subject_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        btn_next = findViewById(R.id.btn_report_next);
        sp_report_subject = findViewById(R.id.sp_report_subject);
        pt_report_location = findViewById(R.id.pt_report_location);
        mt_report_detail = findViewById(R.id.mt_report_detail);
        cb_report_gps = findViewById(R.id.cb_report_gps);

        sp_report_subject.setAdapter(subject_adapter);
        // Requires a non-empty detail, then either the GPS box or a typed location. For example, a
        // detail of "x" with GPS off and an empty location gets the location toast, while an empty
        // detail always gets the all-fields toast.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mt_report_detail.getText().toString().equals("")){
                    if (cb_report_gps.isChecked() || (!cb_report_gps.isChecked() && !pt_report_location.getText().toString().equals(""))){
                        // This dialog is closed by NextScreen, which runs directly or from the end
                        // of getLocation.
                        ShowLoadingDialog();
                        if(cb_report_gps.isChecked()){
                            getLocation();
                        }else{
                            NextScreen();
                        }
                    }else {
                        Toast.makeText(ReportActivity.this,"Helyszín megadása vagy a GPS koordináta használata kötelező!", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(ReportActivity.this,"Minden mező kitöltése kötelező!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Checking the box disables the location field and fills it with "-" so the text is not
        // empty; the real address replaces it only if geocoding in getLocation succeeds.
        cb_report_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(cb_report_gps.isChecked()) {
                    pt_report_location.setEnabled(false);
                    pt_report_location.setBackgroundResource(R.drawable.rounded_input_disable);
                    pt_report_location.setText("-");

                    // Both start false, so a provider whose check throws counts as disabled.
                    boolean gps_enabled = false, network_enabled = false;

                    try {
                        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // With neither provider on, the dialog offers settings or cancel, and both
                    // buttons undo the GPS choice.
                    if (!gps_enabled && !network_enabled) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(ReportActivity.this).create();
                        alertDialog.setTitle("Helymeghatározás bekapcsolása");
                        alertDialog.setMessage("A saját lokáció használatához be kell kapcsolnia a helymeghatározást.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Beállítások",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The box is unchecked even when settings open, so the
                                        // user has to tick it again after returning for the
                                        // provider check to run again.
                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        pt_report_location.setEnabled(true);
                                        pt_report_location.setBackgroundResource(R.drawable.rounded_input_enable);
                                        pt_report_location.setText("");
                                        cb_report_gps.setChecked(false);
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Mégse",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                        pt_report_location.setEnabled(true);
                                        pt_report_location.setBackgroundResource(R.drawable.rounded_input_enable);
                                        pt_report_location.setText("");
                                        cb_report_gps.setChecked(false);
                                    }
                                });
                        // Not cancelable, so one of the two buttons always runs and the field and
                        // checkbox are always restored.
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        // The result arrives with code 1 in onRequestPermissionsResult, where a
                        // denial unchecks the box.
                        if (ContextCompat.checkSelfPermission(ReportActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(ReportActivity.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                                ActivityCompat.requestPermissions(ReportActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        1);
                            } else {
                                ActivityCompat.requestPermissions(ReportActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        1);
                            }
                        }
                    }
                }else {
                    // Unchecking clears the "-" placeholder so the user can type a location again.
                    pt_report_location.setEnabled(true);
                    pt_report_location.setBackgroundResource(R.drawable.rounded_input_enable);
                    pt_report_location.setText("");
                }
            }
        });

        // The name view is looked up inside the first screen's drawer.
        full_name = drawerLayout.findViewById(R.id.tv_fullname);
        full_name.setText(String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY",sharedPreferences.getString("full_name",""))));

        FillSubjectList();
    }

    /**
     * Clears both lists before sending, then fills them in server order on the reply so
     * subjectName and subjectId stay index-aligned. Any reply whose body is missing or whose error
     * code is not 200 shows the server message. notifyDataSetChanged runs after either reply
     * branch.
     */
    public void FillSubjectList(){
        Call<ErrorModel> call = apiInterface.subject_list("YOUR_API_TOKEN",user_id,session_key);

        subjectName.clear();
        subjectId.clear();

        call.enqueue(new Callback<ErrorModel>() {
            @Override
            public void onResponse(Call<ErrorModel> call, Response<ErrorModel> response) {
                if(response.body() != null && response.body().getError() == 200){
                    List<Result> subjects = response.body().getResult();
                    for (int i = 0; i < subjects.size(); i++){
                        subjectName.add(subjects.get(i).getName());
                        subjectId.add(String.valueOf(subjects.get(i).getId()));
                    }

                    // Every reply, and a failure, dismisses the loading dialog opened in onCreate.
                    DismissLoadingDialog();
                }
                else {
                    Toast.makeText(ReportActivity.this,""+Api.message(response),Toast.LENGTH_LONG).show();
                    DismissLoadingDialog();
                }

                subject_adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(Call<ErrorModel> call, Throwable t) {
                Log.d("Subject list error",""+t.getMessage());
                Toast.makeText(ReportActivity.this, "Nem sikerült elérni a szervert!", Toast.LENGTH_LONG).show();
                DismissLoadingDialog();
            }
        });
    }

    /**
     * Finishes and restarts this activity, so the form starts empty and the subject list is
     * fetched again.
     */
    public void AddReport(View view) {
        finish();
        startActivity(new Intent(activity, ReportActivity.class));
    }

    public void OwnReport(View view) {
        finish();
        startActivity(new Intent(activity, OwnReport.class));
    }

    public void FieldGuardInf(View view) {
        finish();
        startActivity(new Intent(activity, FieldGuardActivity.class));
    }

    public void GuardInf(View view) {
        finish();
        startActivity(new Intent(activity, GuardInfActivity.class));
    }

    public void Options(View view) {
        finish();
        startActivity(new Intent(activity, OptionsActivity.class));
    }

    public void AboutUs(View view) {
        finish();
        startActivity(new Intent(activity, AboutUsActivity.class));
    }

    /**
     * Asks for confirmation first; the negative button has no listener and only closes the dialog.
     */
    public void Logout(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Kilépés")
                .setMessage("Biztos kijelentkezel az alkalmazásból?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // These locals shadow the fields and take the raw stored values, which are
                        // passed through Crypt.decrypt when the call is built.
                        String session_key = sharedPreferences.getString("session_key","");
                        String user_id = sharedPreferences.getString("user_id","");

                        Call<ErrorModel> call = apiInterface.user_logout("YOUR_API_TOKEN",String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY",session_key)),String.valueOf(Crypt.decrypt("YOUR_CRYPT_KEY",user_id)));
                        call.enqueue(new Callback<ErrorModel>() {
                            @Override
                            public void onResponse(Call<ErrorModel> call, Response<ErrorModel> response) {
                                if(response.body() != null && response.body().getError() == 200){
                                    // Both preference files are cleared only after the server
                                    // confirms. On any other code, an HTTP error or a network
                                    // failure the user stays signed in.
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
                                Log.d("Login out",""+t.getMessage());
                                Toast.makeText(activity, "Nem sikerült elérni a szervert!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }})
                .setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show();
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
     * Closes only when the start drawer is open, so tapping the close control on a closed drawer
     * does nothing.
     */
    private static void closeDrawer(DrawerLayout drawerLayout) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a new
     * one, and startActivityIfNeeded is given request code 0.
     */
    public void openMainActivity(View view) {
        finish();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityIfNeeded(intent, 0);
    }

    /**
     * Opens a system chooser for any image type when read access is granted; otherwise asks with
     * code 170, whose grant calls this method again.
     */
    void imageChooser() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(Intent.createChooser(i, "Kép kiválasztás"), SELECT_PICTURE);
        } else {
            ActivityCompat.requestPermissions ( this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},170 );
        }
    }
    /**
     * Gallery picks carry their URI in the result intent, while a camera capture is read from
     * image_uri, which openCamera stored before launching the camera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == SELECT_PICTURE) {
                // A cancelled pick fails the RESULT_OK check above, so an image attached earlier
                // is kept.
                img_base64 = imageBase64(data.getData());
                ll_img_uploaded.setVisibility(View.VISIBLE);
            }
        }

        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            img_base64 = imageBase64(image_uri);
            ll_img_uploaded.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decodes the image, turns it upright from its EXIF data, and shrinks the JPEG, returning an
     * empty string for a null URI or a read failure so the report is sent without an image.
     */
    private String imageBase64(Uri imageFileUri){
        String base64 = "";

        if(imageFileUri != null){
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageFileUri);
                bitmap= getOrientation(this, imageFileUri, bitmap);

                ByteArrayOutputStream bos  = new ByteArrayOutputStream();

                int compressQuality = 90;

                // The first encoding uses full quality, so images already under the limit are
                // never recompressed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                // Lower the JPEG quality until the image fits in about 300 KB, or quality 0 is used
                while(bos.toByteArray().length / 1024>300 && compressQuality >= 0) {
                    // For example, 900 KB at quality 100 is re-encoded at 90, then 80, and so on,
                    // stopping at the first size under the limit. The integer division means up to
                    // 308,223 bytes still counts as 300 and passes. At most ten passes run, 90
                    // down to 0.
                    bos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, bos);
                    compressQuality -= 10;
                }

                byte[] ba = bos.toByteArray();
                // Base64.DEFAULT wraps the output with line breaks, and the server receives the
                // string in that form.
                base64 = Base64.encodeToString(ba, Base64.DEFAULT);

                Log.e("base64", base64);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return base64;
    }
    /**
     * Maps the two switches to "Y"/"N" and takes the subject id at the spinner's selected index
     * from subjectId. The location text sent is whatever the first screen holds, either typed,
     * "-", or the geocoded address, together with the latitude and longitude strings.
     */
    void ReportUpload(){
        if (sw_report2_callback.isChecked()){
            callback = "Y";
        }else{
            callback = "N";
        }
        if (sw_report2_stay.isChecked()){
            stay = "Y";
        }else{
            stay = "N";
        }
        // An empty spinner reports a negative position, and indexing subjectId with it would
        // throw, so the upload stops here and the dialog is closed.
        if (sp_report_subject.getSelectedItemPosition() < 0) {
            Toast.makeText(ReportActivity.this, "Nincs kiválasztható bejelentés tárgy!", Toast.LENGTH_LONG).show();
            DismissLoadingDialog();
            return;
        }
        subject_id = subjectId.get(sp_report_subject.getSelectedItemPosition());
        Call<ErrorModel> call = apiInterface.report_create("YOUR_API_TOKEN",user_id,session_key, city_id, stay, callback, pt_report_location.getText().toString(), latitude, longitude, subject_id, mt_report_detail.getText().toString(), img_base64);
        call.enqueue(new Callback<ErrorModel>() {
            @Override
            public void onResponse(Call<ErrorModel> call, Response<ErrorModel> response) {
                if(response.body() != null && response.body().getError() == 200){
                    Toast.makeText(ReportActivity.this,"Sikeres bejelentés!",Toast.LENGTH_LONG).show();

                    // On success the loading dialog stays up; two seconds after the toast this
                    // activity finishes and MainActivity starts.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            finish();
                            startActivity(new Intent(ReportActivity.this, MainActivity.class));
                        }
                    }, 2000);
                }
                else {
                    Toast.makeText(ReportActivity.this,""+Api.message(response),Toast.LENGTH_LONG).show();
                    DismissLoadingDialog();
                }
            }
            @Override
            public void onFailure(Call<ErrorModel> call, Throwable t) {
                Log.d("Report create error",""+t.getMessage());
                Toast.makeText(ReportActivity.this, "Nem sikerült elérni a szervert!", Toast.LENGTH_LONG).show();
                DismissLoadingDialog();
            }
        });
    }
    /**
     * The same DialogFragment instance is shown every time, under the tag "tag".
     */
    public void ShowLoadingDialog() {
        dialogFragment.show(getSupportFragmentManager(), "tag");
    }
    /**
     * Waits 1500 ms, then reads the drawerLayout field. Because NextScreen rebinds that field
     * right after calling this, the delayed run makes the second screen's drawer visible, not the
     * first one's.
     */
    public void DismissLoadingDialog() {
        handler.postDelayed(new Runnable() {
            public void run() {
                drawerLayout.setVisibility(View.VISIBLE);
                dialogFragment.dismiss();
            }
        }, 1500);
    }
    /**
     * MyLocation calls gotLocation with a fix, which is stored as strings and reverse-geocoded to
     * one address whose first line replaces the "-" placeholder.
     */
    private void getLocation(){
        MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());

                try {
                    Geocoder geocoder = new Geocoder(ReportActivity.this, Locale.getDefault());

                    List<Address> addresses = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);

                    if (addresses != null && !addresses.isEmpty()) {
                        pt_report_location.setText(addresses.get(0).getAddressLine(0));
                    }

                } catch (IOException ex){
                    ex.printStackTrace();
                } finally {
                    // Runs in finally so the second screen opens even when geocoding throws,
                    // keeping the coordinates but leaving "-" as the location text.
                    NextScreen();
                }
            }
        };
        MyLocation myLocation = new MyLocation();
        myLocation.getLocation(this, locationResult);
    }
    /**
     * Replaces the layout without starting a new activity. The first screen's views stay
     * referenced by their fields and keep their text and selection, which ReportUpload still
     * reads.
     */
    private void NextScreen(){
        setContentView(R.layout.activity_report2);

        DismissLoadingDialog();

        sw_report2_callback = findViewById(R.id.sw_report2_callback);
        sw_report2_stay = findViewById(R.id.sw_report2_stay);
        btn_report2_start = findViewById(R.id.btn_report2_start);
        ll_img_uploaded = findViewById(R.id.ll_img_uploaded);

        ll_img_uploaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Tapping the attached-image indicator detaches the image, so the report goes out
               // without one.
               img_base64 = "";
                ll_img_uploaded.setVisibility(View.INVISIBLE);
            }
        });

        // Rebinding makes the drawer menu handlers and DismissLoadingDialog act on the second
        // screen's drawer.
        drawerLayout = findViewById(R.id.drawer_layout);

        img_choose = findViewById(R.id.img_report2_upload);
        img_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageChooser();
            }
        });

        btn_report2_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLoadingDialog();
                ReportUpload();
            }
        });

        img_camera = findViewById(R.id.img_report2_camera);
        img_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 permissions are granted at install time, so the camera opens
                // without asking.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    {
                        openCamera();
                    }
                    else
                    {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_CAMERA_PERMISSION_CODE);
                    }
                }
                else {
                    openCamera();
                }
            }
        });
    }
    /**
     * Routes permission replies by request code: 1 for location from the GPS checkbox,
     * MY_CAMERA_PERMISSION_CODE for capture, 170 for reading the gallery.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // On a grant nothing starts here; the fix is taken later by getLocation when the
                // next button is pressed. A denial unchecks the box, which also re-enables the
                // location field through its listener.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    cb_report_gps.setChecked(false);
                }
                break;

            // Two permissions were requested, so two results are needed. For example, on API 29 a
            // reply of granted camera and denied storage still opens the camera.
            case MY_CAMERA_PERMISSION_CODE:
                // The capture needs the camera, and below API 29 also the storage it is saved to.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                    openCamera();
                }
                break;

            case 170:
                // Retries the chooser only on a grant; a denial leaves the second screen as it
                // was.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imageChooser();
                }
                break;
        }
    }
    /**
     * Inserts an empty MediaStore image entry first to obtain the URI the camera app writes its
     * full-size photo to. The URI is kept in image_uri because the capture result does not return
     * it.
     */
    private void openCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Kép készítése");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Kamerával");
        image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    /**
     * Draws a rotated, filtered copy and recycles the source, so callers must use only the
     * returned bitmap afterwards.
     */
    private static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(),
                matrix, true);
        source.recycle();
        return rotated;
    }

    /**
     * Reads the EXIF orientation from the file behind the URI and rotates by 90, 180 or 270
     * degrees. A missing tag counts as normal, and any other orientation value returns the image
     * unchanged.
     */
    private Bitmap getOrientation(Context context, Uri photoUri, Bitmap image) {
        String path = ImageFilePath.getPath(this, photoUri);
        if (path == null) {
            // No file behind the URI, as with many gallery apps: no EXIF to read.
            return image;
        }
        File file = new File(path);

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file gives up on orientation and returns the bitmap as decoded.
            return image;
        }
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(image, 90);

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(image, 180);

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(image, 270);

            default:
                return image;
        }
    }

    /**
     * Hides the soft keyboard on every touch while some view has focus, then passes the event on
     * so taps are still handled normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();

        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        return super.dispatchTouchEvent(event);
    }
}
