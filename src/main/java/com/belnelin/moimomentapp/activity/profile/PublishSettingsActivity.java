/*
 * Lets the user add a description to a photo chosen on an earlier screen and publish it as a post.
 * onCreate reads the photo URI from the "selected_photo_uri" extra, shows a preview with Glide and
 * wires the publish button to publishPost. publishPost disables the button, checks the URI, turns
 * the image into a Base64 JPEG string and sends it with the session's login and token through
 * ownerPostCreatePost. The listener's callbacks switch to the UI thread. A "created" status
 * returns to ProfileActivity with a refresh flag; other outcomes show a toast and re-enable the
 * button.
 */
package com.belnelin.moimomentapp.activity.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.belnelin.moimomentapp.R;
import com.belnelin.moimomentapp.api.ApiHelper;
import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;
import com.belnelin.moimomentapp.api.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PublishSettingsActivity extends AppCompatActivity {

    private ImageView imageViewFinalPhoto;
    private TextInputEditText editTextDescription;
    private Button buttonPublish;

    /**
     * Stays null when the intent carries no URI extra; publishPost then stops before any upload.
     */
    private Uri selectedPhotoUri;
    private ApiHelper apiHelper;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_settings);

        initializeViews();
        setupToolbar();

        // Получаем URI выбранного фото
        String uriString = getIntent().getStringExtra("selected_photo_uri");
        // Without the extra the preview stays empty, but the screen still opens.
        if (uriString != null) {
            selectedPhotoUri = Uri.parse(uriString);
            loadSelectedPhoto();
        }

        apiHelper = ApiHelper.getInstance(this);
        sessionManager = new SessionManager(this);

        // The listener is registered only after apiHelper and sessionManager are assigned, so a
        // click never reaches publishPost with them unset.
        buttonPublish.setOnClickListener(v -> publishPost());
    }

    private void initializeViews() {
        imageViewFinalPhoto = findViewById(R.id.imageViewFinalPhoto);
        editTextDescription = findViewById(R.id.editTextDescription);
        buttonPublish = findViewById(R.id.buttonPublish);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The navigation icon runs normal back handling, leaving without publishing.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void loadSelectedPhoto() {
        Glide.with(this)
                .load(selectedPhotoUri)
                .into(imageViewFinalPhoto);
    }

    private void publishPost() {
        buttonPublish.setEnabled(false);  // Блокируем кнопку, чтобы исключить повторное нажатие

        // A null Editable becomes an empty description rather than an error, so posts without text
        // are still sent.
        String description = editTextDescription.getText() != null ?
                editTextDescription.getText().toString().trim() : "";

        String login = sessionManager.getLogin();
        String authToken = sessionManager.getAuthToken();

        // The button was already disabled above, so each early return must re-enable it or the
        // screen would stay stuck.
        if (selectedPhotoUri == null) {
            Toast.makeText(this, "Пожалуйста, выберите фотографию", Toast.LENGTH_SHORT).show();
            buttonPublish.setEnabled(true);
            return;
        }

        // Конвертируем фото в base64
        String base64Image = convertImageToBase64();
        // Null covers both an unreadable stream and content that does not decode as an image.
        if (base64Image == null) {
            Toast.makeText(this, "Ошибка при обработке изображения", Toast.LENGTH_SHORT).show();
            buttonPublish.setEnabled(true);
            return;
        }

        // Отправляем данные на сервер
        apiHelper.ownerPostCreatePost(
                login,
                authToken,
                description,
                base64Image,
                new ApiResponseListener() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        runOnUiThread(() -> {
                            JsonObject responseBody = response.getBody();
                            // The body must contain both "status" and "message", read as strings.
                            String status = responseBody.get("status").getAsString();
                            String message = responseBody.get("message").getAsString();

                            // Only the exact status "created" counts as success; any other status
                            // shows the server's message and keeps the screen open for another
                            // attempt.
                            if ("created".equals(status)) {
                                Toast.makeText(PublishSettingsActivity.this, message, Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(PublishSettingsActivity.this, ProfileActivity.class);
                                // CLEAR_TOP removes the activities above an existing
                                // ProfileActivity in the stack, including this one. The
                                // "needUpdate" extra signals that the profile should reload and
                                // show the new post.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); // Очистка стека до ProfileActivity
                                intent.putExtra("login", login);
                                intent.putExtra("needUpdate", true);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(PublishSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                            buttonPublish.setEnabled(true);  // Разблокируем кнопку после завершения
                        });
                    }

                    @Override
                    public void onError(ApiResponse response) {
                        runOnUiThread(() -> {
                            Toast.makeText(PublishSettingsActivity.this,
                                    response.getFormattedErrorMessage(),
                                    Toast.LENGTH_SHORT).show();
                            buttonPublish.setEnabled(true);  // Разблокируем кнопку в случае ошибки
                        });
                    }
                }
        );
    }

    /**
     * Reads the image through the ContentResolver and decodes it into a full-size Bitmap. It then
     * re-encodes the Bitmap as JPEG and Base64 and returns null on any failure, so the caller only
     * has to check for null.
     */
    private String convertImageToBase64() {
        try {
            InputStream inputStream = getContentResolver().openInputStream(selectedPhotoUri);
            if (inputStream == null) return null;

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // The stream is no longer needed once decoding has produced the Bitmap.
            inputStream.close();
            // Файл не удалось декодировать как изображение
            if (bitmap == null) return null;

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 80 is on JPEG's 0–100 scale, and any transparency in the source is lost.
            // Whatever the input format, PNG or other, the upload is always JPEG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

            // NO_WRAP keeps the whole payload on one line; the default flag would insert a line
            // break every 76 characters.
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
