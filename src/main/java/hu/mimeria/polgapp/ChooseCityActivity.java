/*
 * Loads the state list on start, reloads the city list whenever a state is selected, and when the
 * send button is pressed passes the chosen city's id to registration. Both spinners load through
 * Fill, which keeps each row list and its adapter at the same indexes, so a spinner position picks
 * the matching row's id. Replies arrive on the main thread through Api's executor, so Fill can
 * update the views directly.
 */
package hu.mimeria.polgapp;

import Models.ErrorModel;
import Models.Result;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks the user's state and city, then starts RegistrationActivity with the city's id.
 */
public class ChooseCityActivity extends AppCompatActivity {
    ApiInterface apiInterface;
    Spinner sp_state, sp_city;
    /**
     * These lists run parallel to the adapters: row i holds the id for name i.
     */
    List<Result> states, cities;
    ArrayAdapter<String> state_adapter, city_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        apiInterface = Api.getApiClient().create(ApiInterface.class);
        states = new ArrayList<>();
        cities = new ArrayList<>();
        state_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        city_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        sp_state = findViewById(R.id.spin_state);
        sp_city = findViewById(R.id.spin_city);
        sp_state.setAdapter(state_adapter);
        sp_city.setAdapter(city_adapter);
        // Once the state names arrive, the spinner selects the first one by itself, which fires
        // the listener below and loads that state's cities.
        Fill(apiInterface.state_list("YOUR_CLIENT_KEY"), states, state_adapter);
        sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes states because Fill filled both from the same reply; for
                // example, position 2 sends the id of the third state row.
                Fill(apiInterface.city_list("YOUR_CLIENT_KEY", states.get(position).getId()), cities, city_adapter);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty city spinner reports -1, so a missing or failed city load stops here
                // and cities is never indexed.
                if (sp_city.getSelectedItemPosition() < 0) {
                    Toast.makeText(ChooseCityActivity.this, "Válasszon települést!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(ChooseCityActivity.this, RegistrationActivity.class);
                intent.putExtra("CITY_ID", cities.get(sp_city.getSelectedItemPosition()).getId());
                intent.putExtra("MODE", "NORMAL");
                // Finishing this screen keeps it out of the back stack, so Back from registration
                // does not return to the pickers.
                finish();
                startActivity(intent);
            }
        });
    }

    /**
     * Replaces the rows and the spinner's names with the server's answer, or shows its message.
     */
    void Fill(Call<ErrorModel> call, final List<Result> rows, final ArrayAdapter<String> adapter) {
        call.enqueue(new Callback<ErrorModel>() {
            @Override
            public void onResponse(Call<ErrorModel> call, Response<ErrorModel> response) {
                // Only error 200 with a body replaces the lists; any other answer leaves the
                // previous rows in place.
                if (response.body() != null && response.body().getError() == 200) {
                    rows.clear();
                    adapter.clear();
                    rows.addAll(response.body().getResult());
                    for (Result row : rows) {
                        adapter.add(row.getName());
                    }
                } else {
                    // Prefixing "" keeps the text a string even when the message is null.
                    Toast.makeText(ChooseCityActivity.this, "" + Api.message(response), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<ErrorModel> call, Throwable t) {
                // A network failure is only logged, so the spinner keeps whatever it showed
                // before.
                Log.d("List error", "" + t.getMessage());
            }
        });
    }
}
