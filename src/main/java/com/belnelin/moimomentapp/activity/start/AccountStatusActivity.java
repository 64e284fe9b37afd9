/*
 * Shows the account status screen for a user who cannot go straight to the profile. When the
 * screen is created it draws the status saved in SessionManager. On every resume it asks the
 * server for the current status, using the stored login and token, and saves the returned status
 * and role. If the status is "ActiveUser" it opens ProfileActivity and closes itself; any other
 * status is redrawn on this screen. The logout button calls the server and then, whatever the
 * result, clears the session and restarts at LoginActivity. showLoading switches between the
 * spinner and the status views while a check is running.
 */
package com.belnelin.moimomentapp.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.belnelin.moimomentapp.R;
import com.belnelin.moimomentapp.activity.profile.ProfileActivity;
import com.belnelin.moimomentapp.api.ApiHelper;
import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;
import com.belnelin.moimomentapp.api.SessionManager;

public class AccountStatusActivity extends AppCompatActivity {
    private static final String TAG = "AccountStatusActivity";

    private TextView statusTitle;
    private TextView statusDescription;
    private ImageView statusIcon;
    private ProgressBar progressBar;
    private Button logoutButton;
    private ApiHelper apiHelper;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, because they look up views
        // inside it.
        setContentView(R.layout.activity_account_status);

        // Инициализация компонентов интерфейса
        statusTitle = findViewById(R.id.statusTitle);
        statusDescription = findViewById(R.id.statusDescription);
        statusIcon = findViewById(R.id.statusIcon);
        progressBar = findViewById(R.id.progressBar);
        logoutButton = findViewById(R.id.logoutButton);

        // Инициализация ApiHelper для работы с сервером
        apiHelper = ApiHelper.getInstance(this);
        // The SessionManager must exist before the end of onCreate, which reads the saved status
        // from it to draw the first version of the screen.
        sessionManager = new SessionManager(this);

        logoutButton.setOnClickListener(v -> logOutAccount());

        // Обновляем UI в соответствии с сохраненным статусом
        updateStatusUI(sessionManager.getAccountStatus());
    }

    /**
     * onResume runs right after onCreate on first display and again on every return to this
     * screen. Each of those runs starts a server check, so the saved status drawn in onCreate only
     * stays visible if the check fails.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // При каждом возвращении на экран проверяем актуальный статус аккаунта
        checkAccountStatus();
    }

    /**
     * Проверяет актуальный статус аккаунта на сервере
     */
    private void checkAccountStatus() {
        // The status views stay hidden until the callback arrives. Both callbacks call
        // showLoading(false) first, so the spinner is cleared on success, on a server error and on
        // a parse failure.
        showLoading(true);
        String login = sessionManager.getLogin();
        String authToken = sessionManager.getAuthToken();

        // The login read above is reused in the success callback as the "login" extra for
        // ProfileActivity.
        apiHelper.accountStatus(login, authToken, new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                showLoading(false);
                try {
                    // The body must contain a "data" object holding "account_status" and "role".
                    // Both values are read before anything is saved, so a missing key throws into
                    // the catch below with no change to the session.
                    JsonObject data = response.getBody().getAsJsonObject("data");
                    String accountStatus = data.get("account_status").getAsString();
                    String role = data.get("role").getAsString();

                    sessionManager.saveAccountStatus(accountStatus);
                    sessionManager.saveRole(role);

                    // Only "ActiveUser" leaves this screen. finish() takes the status screen off
                    // the back stack so Back from the profile does not return here. Any other
                    // value, for example "TemporarilyRestrictedUser", is shown through
                    // updateStatusUI.
                    if ("ActiveUser".equals(accountStatus)) {
                        Intent intent = new Intent(AccountStatusActivity.this, ProfileActivity.class);
                        intent.putExtra("login", login);
                        startActivity(intent);
                        finish();
                    } else {
                        updateStatusUI(accountStatus);
                    }
                } catch (Exception e) {
                    // On a parse failure the views come back from showLoading(false) and still
                    // show the previously drawn status.
                    Log.e(TAG, "Ошибка парсинга JSON: " + e.getMessage());
                    Toast.makeText(AccountStatusActivity.this, "Ошибка обработки ответа сервера", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(ApiResponse response) {
                showLoading(false);
                // The error text comes from the ApiResponse, and the earlier status text stays on
                // screen.
                Toast.makeText(AccountStatusActivity.this, response.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Обновляет интерфейс в зависимости от статуса аккаунта
     */
    private void updateStatusUI(String status) {
        // status must not be null, since a switch on a null String throws NullPointerException.
        switch (status) {
            case "UnverifiedUser":
                // Built-in Android drawables are used here, so this case needs no app resource.
                statusIcon.setImageResource(android.R.drawable.ic_dialog_email);
                statusTitle.setText("Требуется подтверждение email");
                statusDescription.setText(
                        "Мы отправили письмо с подтверждением на вашу почту.\n\n" +
                                "Пожалуйста, проверьте входящие сообщения и папку «Спам»." );
                break;
            case "BannedUser":
                statusIcon.setImageResource(android.R.drawable.ic_dialog_alert);
                statusTitle.setText("Аккаунт заблокирован");
                statusDescription.setText("К сожалению, ваш аккаунт был заблокирован.\n\n" +
                        "Если вы считаете, что это ошибка, пожалуйста, свяжитесь с администрацией.");
                break;
            // Any status without its own case is shown as is. For example,
            // "TemporarilyRestrictedUser" produces the text "Текущий статус:
            // TemporarilyRestrictedUser".
            default:
                // Для любого другого статуса
                statusIcon.setImageResource(android.R.drawable.ic_dialog_info);
                statusTitle.setText("Статус аккаунта");
                statusDescription.setText("Текущий статус: " + status);
                break;
        }
    }

    private void showLoading(boolean isLoading) {
        // With true, the spinner shows and the icon, title and description are GONE; with false it
        // is the reverse. The logout button is not touched, so it can be pressed while a check is
        // running.
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        statusIcon.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        statusTitle.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        statusDescription.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    private void logOutAccount() {
        // The stored login and token are sent. Both callbacks end by clearing the session and
        // opening the login screen.
        apiHelper.accountLogout(sessionManager.getLogin(), sessionManager.getAuthToken(), new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    JsonObject responseBody = response.getBody();

                    String status = responseBody.get("status").getAsString();
                    String message = responseBody.get("message").getAsString();

                    // The server message is shown only when "status" is "success". Any other
                    // status shows no toast but still logs the user out below.
                    if ("success".equals(status)) {
                        // Выводим сообщение об успешном выходе
                        Toast.makeText(AccountStatusActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Ошибка парсинга JSON: " + e.getMessage());
                    Toast.makeText(AccountStatusActivity.this, "Ошибка обработки ответа сервера", Toast.LENGTH_SHORT).show();
                }

                // Сбрасываем сессию
                sessionManager.clearSession();

                // Переход на страницу входа
                finishAffinity();
                // finishAffinity finishes this activity and the ones below it in the task, so the
                // new LoginActivity is left as the only screen and Back cannot return to a
                // signed-in screen.
                startActivity(new Intent(AccountStatusActivity.this, LoginActivity.class));
            }

            @Override
            public void onError(ApiResponse response) {
                // A failed logout request still clears the local session and goes to login, so the
                // app never stays signed in after the button is pressed.
                Toast.makeText(AccountStatusActivity.this, response.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();

                // Сбрасываем сессию
                sessionManager.clearSession();

                // Переход на страницу входа
                finishAffinity();
                startActivity(new Intent(AccountStatusActivity.this, LoginActivity.class));
            }
        });
    }
}
