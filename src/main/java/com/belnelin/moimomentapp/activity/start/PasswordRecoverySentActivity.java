/*
 * Confirmation screen whose only button opens LoginActivity and closes this screen.
 */
package com.belnelin.moimomentapp.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.belnelin.moimomentapp.R;

public class PasswordRecoverySentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery_sent);

        Button buttonBackToLogin = findViewById(R.id.buttonBackToLogin);

        buttonBackToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PasswordRecoverySentActivity.this, LoginActivity.class);

                startActivity(intent);
                // finish() takes this confirmation off the back stack so Back from the login
                // screen does not show it again.
                finish();
            }
        });
    }
}
