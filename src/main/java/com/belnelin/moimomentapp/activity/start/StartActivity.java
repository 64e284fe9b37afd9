/*
 * Decides which screen opens at launch. With no active session it goes straight to login. With
 * one, it sends the saved login and token to the server's account-status check and stores the
 * returned account status and role. It then opens the profile for "ActiveUser", the account-status
 * screen for any other status, or login on any failure. Every path calls finish, so this screen
 * does not stay in the back stack.
 */
package com.belnelin.moimomentapp.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.belnelin.moimomentapp.R;
import com.belnelin.moimomentapp.activity.profile.ProfileActivity;
import com.belnelin.moimomentapp.api.ApiHelper;
import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;
import com.belnelin.moimomentapp.api.SessionManager;

import java.util.Objects;

public class StartActivity extends AppCompatActivity {
    private ApiHelper apiHelper;
    private SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Log.d("StartActivity", "Запуск StartActivity");

        // If ApiHelper cannot be obtained, the return stops onCreate before sessionManager is
        // built, so no later step runs without a helper.
        try {
            apiHelper = ApiHelper.getInstance(this);
        } catch (Exception e) {
            Log.e("StartActivity", "Ошибка инициализации ApiHelper: " + e.getMessage(), e);
            Toast.makeText(this, "Ошибка инициализации приложения", Toast.LENGTH_LONG).show();
            startActivity(new Intent(StartActivity.this, LoginActivity.class));
            finish();
            return;
        }

        sessionManager = new SessionManager(this); // Создаем объект SessionManager

        if (sessionManager.isSessionActive()) {
            Log.d("StartActivity", "Найден токен авторизации, попытка проверить его.");

            // These values are read once here. The callback reuses login as the "login" extra for
            // the profile screen.
            String login = sessionManager.getLogin();
            String authToken = sessionManager.getAuthToken();

            // The check is asynchronous, so onCreate returns first and the start layout stays
            // visible until a callback arrives.
            apiHelper.accountStatus(login, authToken, new ApiResponseListener() {
                @Override
                public void onSuccess(ApiResponse response) {
                    try {
                        JsonObject responseBody = response.getBody();
                        // A missing "status" or "message" field makes get return null and throw,
                        // which lands in the catch below and leads to login. The message value
                        // itself is discarded.
                        String status = responseBody.get("status").getAsString();
                        responseBody.get("message").getAsString();

                        if (responseBody.has("data")) {
                            JsonObject data = responseBody.getAsJsonObject("data");
                            // Missing "account_status" or "role" fields also throw into the catch.
                            String accountStatus = data.get("account_status").getAsString();
                            String role = data.get("role").getAsString();

                            // Both values are saved before navigating, so the next screen can read
                            // them from the session.
                            sessionManager.saveAccountStatus(accountStatus);
                            sessionManager.saveRole(role);

                            // Only the exact string "ActiveUser" opens the profile; any other
                            // status, including a differently cased one, opens the account-status
                            // screen.
                            if (Objects.equals(accountStatus, "ActiveUser")) {
                                Intent intent = new Intent(StartActivity.this, ProfileActivity.class);
                                intent.putExtra("login", login);
                                startActivity(intent);
                                finish();
                            }else{
                                startActivity(new Intent(StartActivity.this, AccountStatusActivity.class));
                                finish();
                            }
                        } else {
                            // Without data no status is known, so the user signs in again
                            startActivity(new Intent(StartActivity.this, LoginActivity.class));
                            finish();
                        }

                        // The status does not change which screen opens; routing above depends
                        // only on whether data is present.
                        if ("success".equals(status)) {
                            finish();
                        }
                    } catch (Exception e) {
                        Log.e("StartActivity", "Ошибка парсинга JSON: " + e.getMessage(), e);
                        Toast.makeText(StartActivity.this, "Ошибка обработки ответа сервера", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(StartActivity.this, LoginActivity.class));
                        finish();
                    }
                }

                @Override
                public void onError(ApiResponse response) {
                    // A failed check leaves the stored session as it is and only sends the user to
                    // login.
                    Log.e("StartActivity", "Ошибка проверки статуса: " + response.getFormattedErrorMessage());
                    Toast.makeText(StartActivity.this, response.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(StartActivity.this, LoginActivity.class));
                    finish();
                }
            });
        } else {
            Log.d("StartActivity", "Токен авторизации не найден.");
            startActivity(new Intent(StartActivity.this, LoginActivity.class));
            finish();
        }
    }
}
