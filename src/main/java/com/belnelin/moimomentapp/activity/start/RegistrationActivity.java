/*
 * Handles account creation. It checks that all four fields are filled and that the two passwords
 * match, then posts login, email and password as JSON to "account/new". Token, status and role
 * from the reply's "data", plus the typed login, are saved in SessionManager. On status "created"
 * it clears the task and opens AccountStatusActivity, which checks the new account's status using
 * those saved credentials.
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
import com.belnelin.moimomentapp.api.ApiHelper;
import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;
import com.belnelin.moimomentapp.api.SessionManager;

public class RegistrationActivity extends AppCompatActivity {
    private static final String TAG = "RegisterActivity";

    private EditText editTextLogin;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private EditText editTextConfirmPassword;
    private Button buttonRegister;
    private ApiHelper apiHelper;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Инициализация UI-компонентов
        editTextLogin = findViewById(R.id.editTextRegisterLogin);
        editTextEmail = findViewById(R.id.editTextRegisterEmail);
        editTextPassword = findViewById(R.id.editTextRegisterPassword);
        editTextConfirmPassword = findViewById(R.id.editTextRegisterConfirmPassword);
        buttonRegister = findViewById(R.id.buttonRegister);

        // Инициализация класса для работы с сервером
        apiHelper = ApiHelper.getInstance(this);

        sessionManager = new SessionManager(this);

        buttonRegister.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Every field is trimmed, so "abc " and "abc" count as matching passwords and the
                // trimmed value is what gets sent.
                String login = editTextLogin.getText().toString().trim();
                String email = editTextEmail.getText().toString().trim();
                String password = editTextPassword.getText().toString().trim();
                String confirmPassword = editTextConfirmPassword.getText().toString().trim();

                // Emptiness is checked before the match. For example, "abc" against "abd" shows
                // "Пароли не совпадают", while an empty confirmation shows "Заполните все поля"
                // first.
                if(login.isEmpty() || email.isEmpty() || password.isEmpty() || confirmPassword.isEmpty())
                    Toast.makeText(RegistrationActivity.this, "Заполните все поля", Toast.LENGTH_SHORT).show();
                else if(!password.equals(confirmPassword))
                    Toast.makeText(RegistrationActivity.this, "Пароли не совпадают", Toast.LENGTH_SHORT).show();
                else
                    registerUser(login, email, password);
            }
        });
    }

    private void registerUser(String login, String email, String password) {
        JsonObject registerRequest = new JsonObject();
        registerRequest.addProperty("login", login);
        registerRequest.addProperty("email", email);
        // The confirmation field is not sent; it is only used for the local match check.
        registerRequest.addProperty("password", password);

        // The generic sendRequest is used with the endpoint path and a JSON body, unlike the
        // dedicated ApiHelper methods on the other screens.
        apiHelper.sendRequest("account/new", registerRequest, new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {

                    JsonObject responseBody = response.getBody();

                    String status = responseBody.get("status").getAsString();
                    String message = responseBody.get("message").getAsString();

                    // Without "data", nothing is saved and AccountStatusActivity will work from
                    // whatever the session held before.
                    if(responseBody.has("data"))
                    {
                        JsonObject data = responseBody.getAsJsonObject("data");
                        String authToken = data.get("auth_token").getAsString();
                        String accountStatus = data.get("account_status").getAsString();
                        String role = data.get("role").getAsString();

                        // Сохраняем данные
                        sessionManager.saveLogin(login);
                        sessionManager.saveAuthToken(authToken);
                        sessionManager.saveAccountStatus(accountStatus);
                        sessionManager.saveRole(role);
                    }

                    // The message is shown for every reply that parses, whatever its status.
                    Toast.makeText(RegistrationActivity.this, message, Toast.LENGTH_LONG).show();

                    // Only "created" moves on; any other status leaves the form filled in after
                    // the toast.
                    if ("created".equals(status))
                    {
                        // Переход на экран статуса аккаунта
                        finishAffinity();
                        // finishAffinity first removes the login and registration screens, so Back
                        // from the status screen leaves the app instead of returning to the form.
                        startActivity(new Intent(RegistrationActivity.this, AccountStatusActivity.class));
                    }
                } catch (Exception e) {
                    // A missing field in the reply lands here with no navigation. Because data
                    // fields are read before saving, the session stays unchanged.
                    Log.e(TAG, "Ошибка парсинга JSON: " + e.getMessage());
                    Toast.makeText(RegistrationActivity.this, "Ошибка обработки ответа сервера", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ApiResponse response) {
                // Errors only show a toast, and the form keeps its input for another try.
                Toast.makeText(RegistrationActivity.this, response.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
