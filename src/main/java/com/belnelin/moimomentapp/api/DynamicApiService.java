/*
 * Retrofit service with a single POST whose target URL and request body are supplied at each call.
 */
package com.belnelin.moimomentapp.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface DynamicApiService {
    @POST
    Call<JsonObject> executePost(@Url String url, @Body Object body);
}
