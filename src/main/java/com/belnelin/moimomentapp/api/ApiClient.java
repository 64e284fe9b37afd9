package com.belnelin.moimomentapp.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds every request on one Retrofit instance. The server address is the system property
 * api.base.url, by default the stub server on this machine.
 */
public class ApiClient {
    private static final String BASE_URL = System.getProperty("api.base.url", "http://localhost:8080/");

    // Ответы всегда приходят в главный поток, как на устройстве
    private static final DynamicApiService service = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
            .build()
            .create(DynamicApiService.class);

    public static Call<JsonObject> createCall(String endpoint, JsonObject body) {
        return service.executePost(endpoint, body);
    }
}
