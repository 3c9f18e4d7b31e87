/*
 * Builds a new Retrofit client on every call, using the polgapp.api property as its address, and
 * turns a failed reply into text the screens can show.
 */
package hu.mimeria.polgapp;

import android.os.Handler;
import android.os.Looper;

import Models.ErrorModel;

import java.util.concurrent.Executor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend's Retrofit client. Its address is the system property polgapp.api, so a run points
 * it at the backend it uses; callbacks come on the main thread, as the screens expect.
 */
public class Api {

    /**
     * The property is read on every call, so a changed address reaches only clients built
     * afterwards. Retrofit requires the address to end with a slash.
     */
    public static Retrofit getApiClient() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("polgapp.api", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable runnable) {
                        // Posting to the main looper lets onResponse work with views directly.
                        handler.post(runnable);
                    }
                })
                .build();
    }

    /** The server's message, or the HTTP code when an error reply has no body to read. */
    public static String message(Response<ErrorModel> response) {
        // Retrofit leaves body() null for any non-2xx reply, so an HTTP 500 with no body gives
        // "Szerverhiba: 500".
        return response.body() != null ? response.body().getMessage() : "Szerverhiba: " + response.code();
    }
}
