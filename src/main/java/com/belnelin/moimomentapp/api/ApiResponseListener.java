/*
 * Callback pair through which ApiHelper delivers each request's result or error.
 */
package com.belnelin.moimomentapp.api;

public interface ApiResponseListener {
    void onSuccess(ApiResponse response);
    void onError(ApiResponse response);
}
