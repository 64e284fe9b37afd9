/*
 * Handles sign-in. It checks that both fields are filled, sends the login and password through
 * ApiHelper.accountLogin, and saves login, token, account status and role from the reply's "data"
 * object into SessionManager. It then routes by the stored status to ProfileActivity or
 * AccountStatusActivity and finishes itself. The forgot-password and create-account buttons open
 * their screens without finishing, so Back returns here.
 */
package com.belnelin.moimomentapp.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.belnelin.moimomentapp.R;
import com.belnelin.moimomentapp.activity.profile.ProfileActivity;
import com.belnelin.moimomentapp.api.ApiHelper;
import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;
import com.belnelin.moimomentapp.api.SessionManager;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";

    private EditText editTextLogin;
    private EditText editTextPassword;
    private Button buttonLogin;
    private ApiHelper apiHelper;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Инициализация UI-компонентов
        editTextLogin = findViewById(R.id.editTextLogin);
        editTextPassword = findViewById(R.id.editTextPassword);
        buttonLogin = findViewById(R.id.buttonLogin);

        // Инициализация класса для работы с сервером
        apiHelper = ApiHelper.getInstance(this);

        sessionManager = new SessionManager(this);

        Button buttonForgotPassword = findViewById(R.id.buttonForgotPassword);

        buttonForgotPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The login screen is not finished here, so Back from recovery comes back to this
                // form.
                startActivity(new Intent(LoginActivity.this, PasswordRecoveryActivity.class));
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both values are trimmed, the password too, so " abc " is sent as "abc".
                String login = editTextLogin.getText().toString().trim();
                String password = editTextPassword.getText().toString().trim();

                // The check runs after trimming, so a field holding only spaces counts as empty
                // and no request is sent.
                if(login.isEmpty() || password.isEmpty())
                    Toast.makeText(LoginActivity.this, "Введите логин и пароль", Toast.LENGTH_SHORT).show();
                else
                    performLogin(login, password);
            }
        });

        Button buttonCreateAccount = findViewById(R.id.buttonCreateAccount);

        buttonCreateAccount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                // Registration opens on top of this screen. On success it clears the whole task
                // with finishAffinity.
                startActivity(intent);
            }
        });
    }

    private void performLogin(String login, String password) {
        apiHelper.accountLogin(login, password, new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {

                    JsonObject responseBody = response.getBody();

                    // "status" and "message" are required in every reply. If either is missing, an
                    // exception goes to the catch and the user is neither signed in nor moved.
                    String status = responseBody.get("status").getAsString();
                    String message = responseBody.get("message").getAsString();

                    // "data" is optional. Without it nothing is saved, and the routing below reads
                    // back whatever SessionManager already held from earlier.
                    if(responseBody.has("data"))
                    {
                        JsonObject data = responseBody.getAsJsonObject("data");
                        // The login is taken from the reply rather than from the typed text, so
                        // the stored login matches the server's account.
                        String data_login = data.get("login").getAsString();
                        String data_authToken = data.get("auth_token").getAsString();
                        String data_account_status = data.get("account_status").getAsString();
                        String data_role = data.get("role").getAsString();

                        // Сохраняем данные
                        sessionManager.saveLogin(data_login);
                        sessionManager.saveAuthToken(data_authToken);
                        sessionManager.saveAccountStatus(data_account_status);
                        sessionManager.saveRole(data_role);
                    }

                    // The server message is shown for every reply that parses, whatever its
                    // status.
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();

                    // Only "success" moves on; any other status leaves the user on the form after
                    // the toast.
                    if ("success".equals(status))
                    {
                        // "ActiveUser" and "TemporarilyRestrictedUser" go to the profile. Any
                        // other stored status, such as "UnverifiedUser" or "BannedUser", goes to
                        // AccountStatusActivity.
                        if("ActiveUser".equals(sessionManager.getAccountStatus()) || "TemporarilyRestrictedUser".equals(sessionManager.getAccountStatus()))
                        {
                            // Переход на экран профиля
                            Intent intent = new Intent(LoginActivity.this, ProfileActivity.class);
                            // The stored login from the reply is passed on, so a sign-in by email opens
                            // the user's own profile too.
                            intent.putExtra("login", sessionManager.getLogin());
                            startActivity(intent);
                            // finish() takes the login screen off the back stack so Back from the
                            // profile does not reopen it.
                            finish();
                        }
                        else
                        {
                            startActivity(new Intent(LoginActivity.this, AccountStatusActivity.class));
                            // AccountStatusActivity reads the status and token saved above, so
                            // they must be stored before this start.
                            finish();
                        }
                    }
                } catch (Exception e) {
                    // All four data fields are read before any is saved, so a missing field leaves
                    // the session unchanged.
                    Log.e(TAG, "Ошибка парсинга JSON: " + e.getMessage());
                    Toast.makeText(LoginActivity.this, "Ошибка обработки ответа сервера", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ApiResponse response) {
                // Errors only show a toast; the typed login and password stay for another try.
                Toast.makeText(LoginActivity.this, response.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
