/*
 * Asks for a login and requests a password reset link for it. A blank entry is stopped locally. On
 * success it replaces itself with PasswordRecoverySentActivity; on error it shows the server's
 * message and stays open for another try.
 */
package com.belnelin.moimomentapp.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belnelin.moimomentapp.R;
import com.belnelin.moimomentapp.api.ApiHelper;
import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;

public class PasswordRecoveryActivity extends AppCompatActivity {
    private EditText editTextLogin;
    private Button buttonSendResetLink;
    private ApiHelper apiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);

        editTextLogin = findViewById(R.id.editTextLoginForReset);
        buttonSendResetLink = findViewById(R.id.buttonSendResetLink);
        apiHelper = ApiHelper.getInstance(this);

        buttonSendResetLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String login = editTextLogin.getText().toString().trim();

                // The check runs after trimming, so spaces alone show the prompt and no request is
                // made.
                if (login.isEmpty()) {
                    Toast.makeText(PasswordRecoveryActivity.this, "Введите логин", Toast.LENGTH_SHORT).show();
                    return;
                }

                requestPasswordReset(login);
            }
        });
    }

    private void requestPasswordReset(String login) {
        // The reply body is not read: any success callback counts as a sent link.
        apiHelper.accountRequestPasswordResetLink(login, new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                Intent intent = new Intent(PasswordRecoveryActivity.this, PasswordRecoverySentActivity.class);
                startActivity(intent);

                // finish() drops this form so Back from the confirmation screen skips it.
                finish();
            }

            @Override
            public void onError(ApiResponse response) {
                // The form stays open with the typed login so the user can resend.
                Toast.makeText(PasswordRecoveryActivity.this, response.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
