/*
 * Lets the user pick one image through the system content picker and preview it before moving on.
 * The picker's result comes back in onActivityResult, which stores the chosen URI in
 * selectedPhotoUri and loads it into the preview with Glide. The Next button reads the same field:
 * it refuses with a toast while nothing is picked. Otherwise it passes the URI as a string extra
 * to PublishSettingsActivity.
 */
package com.belnelin.moimomentapp.activity.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.belnelin.moimomentapp.R;

/**
 * First step of a new post: one photo picked with the system picker, then PublishSettingsActivity.
 */
public class CreateNewPostActivity extends AppCompatActivity {
    /**
     * onActivityResult matches this code to tell the picker's result apart from any other.
     */
    private static final int REQUEST_PICK_PHOTO = 1;

    private ImageView imageViewSelectedPhoto;
    private Uri selectedPhotoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_post);

        imageViewSelectedPhoto = findViewById(R.id.imageViewSelectedPhoto);

        findViewById(R.id.cardSelectPhoto).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        });

        findViewById(R.id.createPostButtonNext).setOnClickListener(v -> {
            // The field stays null until one pick has succeeded, so a user who never picked, or
            // cancelled the first pick, is stopped here.
            if (selectedPhotoUri == null) {
                Toast.makeText(this, "Пожалуйста, выберите фотографию", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, PublishSettingsActivity.class);
            // The URI travels as a string under "selected_photo_uri", so the receiving screen has
            // to parse it back.
            intent.putExtra("selected_photo_uri", selectedPhotoUri.toString());
            startActivity(intent);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Отмена выбора оставляет прежнее фото
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Each successful pick replaces the previous URI and preview.
            selectedPhotoUri = data.getData();
            Glide.with(this)
                    .load(selectedPhotoUri)
                    .into(imageViewSelectedPhoto);
        }
    }
}
