package com.belnelin.moimomentapp.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.belnelin.moimomentapp.model.UserAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows, page by page, the followers of the profile named in the "login" extra, and loads more as
 * the list nears its end. The counterpart of FollowingActivity.
 */
public class FollowersActivity extends AppCompatActivity {

    private static final String TAG = "FollowersActivity";
    private static final int USERS_PER_PAGE = 20;

    private RecyclerView recyclerViewUsers;
    private ProgressBar loadingProgressBar;
    private UserAdapter userAdapter;
    private ApiHelper apiHelper;
    private SessionManager sessionManager;
    private String profileLogin;

    private int currentOffset = 0;
    private boolean isLoading = false;
    private boolean hasMoreUsers = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);

        profileLogin = getIntent().getStringExtra("login");
        if (profileLogin == null || profileLogin.isEmpty()) {
            Toast.makeText(this, "Ошибка: логин не передан", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        recyclerViewUsers = findViewById(R.id.usersRecyclerView);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);

        userAdapter = new UserAdapter(this, new ArrayList<>(), userLogin -> {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("login", userLogin);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Log.d(TAG, "Открываем профиль пользователя: " + userLogin);
            startActivity(intent);
        });
        recyclerViewUsers.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewUsers.setAdapter(userAdapter);

        recyclerViewUsers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading && hasMoreUsers && visibleItemCount + firstVisibleItemPosition >= totalItemCount - 5) {
                    loadFollowers();
                }
            }
        });

        apiHelper = ApiHelper.getInstance(this);
        sessionManager = new SessionManager(this);
        loadFollowers();
    }

    private void loadFollowers() {
        if (isLoading || !hasMoreUsers) return;

        isLoading = true;
        loadingProgressBar.setVisibility(View.VISIBLE);

        String login = sessionManager.getLogin();
        String authToken = sessionManager.getAuthToken();

        apiHelper.profileLoadFollowers(login, authToken, profileLogin, currentOffset, new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    JsonObject data = response.getBody().getAsJsonObject("data");
                    JsonArray usersArray = data.getAsJsonArray("followers");
                    List<UserAdapter.User> newUsers = new ArrayList<>();
                    List<UserAdapter.User> currentUsers = new ArrayList<>(userAdapter.getUsers());

                    for (int i = 0; i < usersArray.size(); i++) {
                        JsonObject userObj = usersArray.get(i).getAsJsonObject();
                        UserAdapter.User user = new UserAdapter.User(
                                userObj.get("login").getAsString(),
                                userObj.get("username").getAsString(),
                                userObj.get("avatar_url").getAsString(),
                                false
                        );
                        newUsers.add(user);
                    }

                    currentUsers.addAll(newUsers);
                    userAdapter.updateUsers(currentUsers);
                    // Короткая страница — последняя
                    currentOffset += USERS_PER_PAGE;
                    hasMoreUsers = newUsers.size() >= USERS_PER_PAGE;

                    isLoading = false;
                    loadingProgressBar.setVisibility(View.GONE);

                    if (currentUsers.isEmpty()) {
                        Toast.makeText(FollowersActivity.this, "Подписчики отсутствуют", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Ошибка обработки списка подписчиков: " + e.getMessage(), e);
                    Toast.makeText(FollowersActivity.this, "Ошибка загрузки подписчиков", Toast.LENGTH_SHORT).show();
                    isLoading = false;
                    loadingProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiResponse error) {
                Log.e(TAG, "Ошибка загрузки подписчиков: " + error.getFormattedErrorMessage());
                Toast.makeText(FollowersActivity.this, error.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
                isLoading = false;
                loadingProgressBar.setVisibility(View.GONE);
            }
        });
    }
}
