/*
 * Shows the menu screen, whose one wired action is logging out. A tap on the logout button sends
 * the stored login and token to the server's logout request. The reply shows a toast: the server's
 * message on a "success" status, a parse-error text, or the formatted error. Every reply then goes
 * through openLogin, which wipes the stored session and leaves the login screen as the only one in
 * the task.
 */
package com.belnelin.moimomentapp.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.belnelin.moimomentapp.R;
import com.belnelin.moimomentapp.activity.start.LoginActivity;
import com.belnelin.moimomentapp.api.ApiHelper;
import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;
import com.belnelin.moimomentapp.api.SessionManager;

/**
 * The profile's menu. Logging out ends the session whatever the server answers.
 */
public class MenuActivity extends AppCompatActivity {
    private static final String TAG = "MenuActivity";

    private ApiHelper apiHelper;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // apiHelper is shared through getInstance; sessionManager reads the login and token from
        // the stored session on every call rather than caching them.
        apiHelper = ApiHelper.getInstance(this);
        sessionManager = new SessionManager(this);

        findViewById(R.id.buttonLogout).setOnClickListener(v -> logOutAccount());
    }

    private void logOutAccount() {
        // Login and token are read when the button is tapped, so they belong to whoever is signed
        // in at that moment.
        apiHelper.accountLogout(sessionManager.getLogin(), sessionManager.getAuthToken(), new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    JsonObject responseBody = response.getBody();
                    // Only a "success" status shows a toast; any other status falls through
                    // silently. A missing "status" makes Gson's get return null, and the resulting
                    // exception lands in the catch below.
                    if ("success".equals(responseBody.get("status").getAsString())) {
                        Toast.makeText(MenuActivity.this, responseBody.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Ошибка парсинга JSON: " + e.getMessage());
                    Toast.makeText(MenuActivity.this, "Ошибка обработки ответа сервера", Toast.LENGTH_SHORT).show();
                }
                // This sits after the try/catch, so even an unreadable body still ends the session
                // and opens the login screen.
                openLogin();
            }

            @Override
            public void onError(ApiResponse response) {
                Toast.makeText(MenuActivity.this, response.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
                // The error path also ends the local session, so a failed logout never leaves the
                // user signed in on the device.
                openLogin();
            }
        });
    }

    // Сбрасываем сессию, и вход остаётся единственным экраном
    private void openLogin() {
        // Clearing comes first, so any screen started afterwards finds neither login nor token and
        // isSessionActive returns false.
        sessionManager.clearSession();
        // finishAffinity closes this activity and the ones beneath it in the task, so Back cannot
        // return to screens of the ended session.
        finishAffinity();
        startActivity(new Intent(MenuActivity.this, LoginActivity.class));
    }
}
