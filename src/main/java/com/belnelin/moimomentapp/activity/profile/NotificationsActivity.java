/*
 * Loads the signed-in user's notifications once, when the screen is created, and passes the raw
 * JSON array to NotificationsAdapter. After that it asks the server to mark them all as read. The
 * adapter gets two callbacks: one opens a profile by login, the other opens a post by id and image
 * URL. Failures are only logged and are not shown to the user.
 */
package com.belnelin.moimomentapp.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belnelin.moimomentapp.R;
import com.belnelin.moimomentapp.api.ApiHelper;
import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;
import com.belnelin.moimomentapp.api.SessionManager;

public class NotificationsActivity extends AppCompatActivity {
    private static final String TAG = NotificationsActivity.class.getSimpleName();
    private SessionManager sessionManager;
    private ApiHelper apiHelper;
    private NotificationsAdapter notificationsAdapter;
    private CustomBottomNavigation bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        bottomNavigation = new CustomBottomNavigation(this);
        bottomNavigation.setupNavigation();

        sessionManager = new SessionManager(this);
        RecyclerView recyclerView = findViewById(R.id.notifications_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        notificationsAdapter = new NotificationsAdapter(
                login -> {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("login", login);
                    // These are the same flags as for profile taps elsewhere, so an existing
                    // ProfileActivity in the task is reused instead of a new one being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Log.d(TAG, "Открываем профиль пользователя: " + login);
                    startActivity(intent);
                },
                (postId, imageUrl) -> {
                    // Unlike the wall screen, no description extra is passed here, only the id and
                    // the image URL.
                    Intent intent = new Intent(this, PostDetailActivity.class);
                    intent.putExtra("postId", postId);
                    intent.putExtra("imageUrl", imageUrl);
                    Log.d(TAG, "Открываем пост с ID: " + postId);
                    startActivity(intent);
                }
        );
        recyclerView.setAdapter(notificationsAdapter);

        apiHelper = ApiHelper.getInstance(this);
        loadNotifications();
    }

    private void loadNotifications() {
        String login = sessionManager.getLogin();
        String authToken = sessionManager.getAuthToken();
        // The login and token are read once here and reused for the mark-as-read request below.
        apiHelper.notificationsGetNotifications(login, authToken, 100, new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                JsonObject body = response.getBody();
                // If the data field is missing or is not an array, the adapter is not updated and
                // mark-as-read is not sent, so the notifications stay unread on the server.
                if (body.has("data") && body.get("data").isJsonArray()) {
                    JsonArray data = body.getAsJsonArray("data");
                    notificationsAdapter.setNotifications(data);
                    Log.d(TAG, "Уведомления успешно загружены: " + data.size());
                    // Runs only after the list has been handed to the adapter. The list shown on
                    // screen is not reloaded afterwards, so its items keep the read state they
                    // arrived with.
                    markAllNotificationsAsRead(login, authToken);
                } else {
                    Log.e(TAG, "Ответ не содержит массив данных уведомлений");
                }
            }

            @Override
            public void onError(ApiResponse error) {
                Log.e(TAG, "Ошибка загрузки уведомлений: " + error.getFormattedErrorMessage());
            }
        });
    }

    /**
     * The result is only logged. A failure here leaves the server-side state unread, with nothing
     * retried or shown to the user.
     */
    private void markAllNotificationsAsRead(String login, String authToken) {
        apiHelper.notificationsMarkAllAsRead(login, authToken, new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                Log.d(TAG, "Все уведомления отмечены как прочитанные");
            }

            @Override
            public void onError(ApiResponse error) {
                Log.e(TAG, "Ошибка при отметке уведомлений как прочитанных: " + error.getFormattedErrorMessage());
            }
        });
    }
}
