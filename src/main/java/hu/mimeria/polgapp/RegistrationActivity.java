/*
 * Registration form that validates input, sends an MD5 hash of the password, and on success passes
 * the new user id and the credentials to ValidationActivity. The starting intent's extras decide
 * the mode. In "SOCIAL" mode the name, email and both password fields are filled and locked, with
 * THIRD_ID as the password; any other mode becomes "NORMAL". Both back paths return to
 * ChooseCityActivity.
 */
package hu.mimeria.polgapp;

import Models.ErrorModel;
import Models.Result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity {

    Bundle bundle;
    ApiInterface apiInterface;
    Button btn_registration;
    EditText pt_name,pt_phone_num,pt_reg_email,pt_reg_password, pt_reg_pass_again;
    CheckBox cb_aszf;
    ImageView iv_back;
    /**
     * Copied from the starting intent. EMAIL is the social-account address, kept apart from the
     * email typed into the form.
     */
    String THIRD_ID,EMAIL,FIRST_NAME,LAST_NAME,MODE,city_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // The starting intent must carry extras; without them getExtras returns null and the reads
        // below throw.
        bundle = getIntent().getExtras();
        city_id = bundle.getString("CITY_ID");
        THIRD_ID = bundle.getString("THIRD_ID");
        MODE = bundle.getString("MODE");
        FIRST_NAME = bundle.getString("FIRST_NAME");
        LAST_NAME = bundle.getString("LAST_NAME");
        EMAIL = bundle.getString("EMAIL");
        apiInterface = Api.getApiClient().create(ApiInterface.class);
        pt_name = findViewById(R.id.pt_name);
        pt_phone_num = findViewById(R.id.pt_phone_num);
        pt_reg_email = findViewById(R.id.pt_reg_email);
        pt_reg_password = findViewById(R.id.pt_reg_password);
        pt_reg_pass_again = findViewById(R.id.pt_reg_pass_again);
        cb_aszf = findViewById(R.id.cb_aszf);
        iv_back = findViewById(R.id.iv_back);
        btn_registration = findViewById(R.id.btn_registration);
        btn_registration.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checks run in a fixed order (all fields filled, terms accepted, length,
                // match), and only the first one that fails shows its toast. Spaces count as
                // content here.
                if (!pt_name.getText().toString().equals("") && !pt_phone_num.getText().toString().equals("") && !pt_reg_password.getText().toString().equals("") &&
                        !pt_reg_pass_again.getText().toString().equals("") && !pt_reg_email.getText().toString().equals("")) {

                    if (cb_aszf.isChecked()) {
                        // More than 5 means at least 6 characters, so "abcde" is rejected and
                        // "abcdef" passes; in SOCIAL mode THIRD_ID is what gets measured.
                        if (pt_reg_password.getText().length()>5) {
                            if (pt_reg_password.getText().toString().equals(pt_reg_pass_again.getText().toString())) {
                                // The city comes from the extras, not from a form field.
                                UserReg(pt_reg_password.getText().toString(), pt_phone_num.getText().toString(), pt_reg_email.getText().toString(), city_id, pt_name.getText().toString());
                            } else {
                                Toast.makeText(RegistrationActivity.this, "Nem egyeznek a megadott jelszavak! "+ pt_reg_password.getText().toString()+" és "+pt_reg_pass_again.getText().toString(), Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(RegistrationActivity.this, "A jelszónak legalább 6 karakter hosszúnak kell lennie", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(RegistrationActivity.this, "Az ÁSZF elfogadása kötelező!", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(RegistrationActivity.this, "Minden mező kitöltése kötelező!", Toast.LENGTH_LONG).show();
                }


            }
        });

        // A MODE extra is required, since equals on a null MODE throws. In SOCIAL mode only the
        // phone number and the checkbox stay editable.
        if(MODE.equals("SOCIAL")){
            pt_name.setEnabled(false);
            pt_reg_email.setEnabled(false);
            pt_reg_password.setEnabled(false);
            pt_reg_pass_again.setEnabled(false);
            pt_name.setText(FIRST_NAME+" "+LAST_NAME);
            pt_reg_email.setText(EMAIL);
            pt_reg_password.setText(THIRD_ID);
            pt_reg_pass_again.setText(THIRD_ID);
        }else {
            // Any value other than "SOCIAL" is normalized, so the next screen receives either
            // "SOCIAL" or "NORMAL".
            MODE = "NORMAL";
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(RegistrationActivity.this, ChooseCityActivity.class));
            }
        });
    }

    void UserReg(final String pass, final String phone, final String email, String city, String fullname) {

        // Only the hash leaves the device here; a constant "-" fills three of the parameter
        // positions.
        apiInterface.user_reg("YOUR_API_KEY", md5(pass), email, phone, "-", "-", city, "-", fullname).enqueue(new Callback<ErrorModel>() {
            @Override
            public void onResponse(Call<ErrorModel> call, Response<ErrorModel> response) {

                if (response.body() != null && response.body().getError() == 200) {

                    // The new user's id is read from the first result.
                    List<Result> reg_info = response.body().getResult();

                    Intent intent = new Intent(RegistrationActivity.this, ValidationActivity.class);
                    intent.putExtra("USER_ID", String.valueOf(reg_info.get(0).getUser_id()));
                    intent.putExtra("MODE", MODE);
                    intent.putExtra("THIRD_ID", THIRD_ID);
                    // The plain password, not the hash, goes on with both emails: EMAIL_NORMAL is
                    // the typed one, and EMAIL may be null in NORMAL mode.
                    intent.putExtra("PASSWORD", pass);
                    intent.putExtra("EMAIL_NORMAL", email);
                    intent.putExtra("EMAIL", EMAIL);
                    // This screen is not finished, so backing out of validation returns here.
                    startActivity(intent);

                } else {
                    Toast.makeText(RegistrationActivity.this, Api.message(response) + "", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ErrorModel> call, Throwable t) {
                Log.d("Reg error", String.valueOf(t.getMessage()));
                Toast.makeText(RegistrationActivity.this, "Nem sikerült elérni a szervert!", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Returns the digest as lowercase hex, two characters per byte (32 for MD5), or an empty
     * string if MD5 is unavailable. getBytes uses the platform default charset.
     */
    public static String md5(String input) {

        String md5 = "";

        try {

            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digest.update(input.getBytes());

            //Converts message digest value in base 16 (hex)
            byte[] messageDigest = digest.digest();

            StringBuilder sb = new StringBuilder();
            for(byte b : messageDigest) {
                // Masking with 0xFF turns a signed byte into 0..255. For example, byte -1 becomes
                // "ff", and 10 becomes "a", which is then padded to "0a".
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & b));
                while (h.length() < 2)
                    h.insert(0, "0");
                sb.append(h);
            }
            md5 = sb.toString();

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

        }
        return md5;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch hides the keyboard while a view has focus; the event is still dispatched
        // normally afterwards, so it reaches its target.
        if(getCurrentFocus()!=null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(RegistrationActivity.this, ChooseCityActivity.class));
        super.onBackPressed();
    }
}
