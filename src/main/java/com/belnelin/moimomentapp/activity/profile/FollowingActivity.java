/*
 * Pages through one profile's list of accounts. onCreate checks the login extra, sets up the
 * RecyclerView and a scroll listener, and then makes the first loadFollowing call. Every later
 * page also goes through loadFollowing. The scroll listener and the request callbacks share
 * currentOffset, isLoading and hasMoreUsers, and together these flags allow only one request at a
 * time. The overridable hooks layoutId, requestPage, listKey, emptyMessage and failureMessage
 * supply the layout, the request, the JSON key and the toast texts, so a subclass changes only
 * those and keeps the paging logic.
 */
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
 * Shows, page by page, the accounts followed by the profile named in the "login" extra, and loads
 * more as the list nears its end. FollowersActivity shows the followers through the same screen by
 * overriding the methods below onCreate.
 */
public class FollowingActivity extends AppCompatActivity {

    private static final String TAG = "FollowingActivity";
    /**
     * This value is not sent with the request. It only moves currentOffset forward, and comparing
     * it with the reply size decides whether more pages remain.
     */
    private static final int USERS_PER_PAGE = 20;

    private RecyclerView recyclerViewUsers;
    private ProgressBar loadingProgressBar;
    private UserAdapter userAdapter;
    protected ApiHelper apiHelper;
    private SessionManager sessionManager;
    /**
     * Protected because requestPage, which subclasses override, needs the login of the profile
     * being viewed.
     */
    protected String profileLogin;

    /**
     * Grows by a full USERS_PER_PAGE after each parsed reply, even when the reply held fewer
     * users.
     */
    private int currentOffset = 0;
    /**
     * Set before a request starts and cleared in every callback path, so scroll events during a
     * request start nothing new.
     */
    private boolean isLoading = false;
    /**
     * Once false, it stays false for the life of the activity, and no later scroll triggers a
     * load.
     */
    private boolean hasMoreUsers = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());

        profileLogin = getIntent().getStringExtra("login");
        // The return runs before the views, apiHelper and sessionManager are set up, so nothing
        // else in onCreate runs for a missing or empty login.
        if (profileLogin == null || profileLogin.isEmpty()) {
            Toast.makeText(this, "Ошибка: логин не передан", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        recyclerViewUsers = findViewById(R.id.usersRecyclerView);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);

        // The adapter starts with an empty list. Tapping a row opens ProfileActivity for that
        // row's login.
        userAdapter = new UserAdapter(this, new ArrayList<>(), userLogin -> {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("login", userLogin);
            // With CLEAR_TOP and SINGLE_TOP, an existing ProfileActivity in the task is brought
            // back and the activities above it are closed, instead of another copy being stacked.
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

                // Prefetches when the last visible row is within 5 of the end. Example: 20 items,
                // with 8 visible starting at position 7, gives 8 + 7 = 15 >= 20 − 5, so the next
                // page loads.
                if (!isLoading && hasMoreUsers && visibleItemCount + firstVisibleItemPosition >= totalItemCount - 5) {
                    loadFollowing();
                }
            }
        });

        // These must exist before the first loadFollowing call, because that call reads the
        // session login and token from sessionManager.
        apiHelper = ApiHelper.getInstance(this);
        sessionManager = new SessionManager(this);
        loadFollowing();
    }

    protected int layoutId() {
        return R.layout.activity_following;
    }

    /** Requests one page of the list; the reply's data holds it under listKey(). */
    protected void requestPage(String login, String authToken, int offset, ApiResponseListener listener) {
        apiHelper.profileLoadFollowings(login, authToken, profileLogin, offset, listener);
    }

    protected String listKey() {
        return "followings";
    }

    protected String emptyMessage() {
        return "Подписки отсутствуют";
    }

    protected String failureMessage() {
        return "Ошибка загрузки подписок";
    }

    private void loadFollowing() {
        if (isLoading || !hasMoreUsers) return;

        isLoading = true;
        loadingProgressBar.setVisibility(View.VISIBLE);

        String login = sessionManager.getLogin();
        String authToken = sessionManager.getAuthToken();

        requestPage(login, authToken, currentOffset, new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    JsonObject data = response.getBody().getAsJsonObject("data");
                    JsonArray usersArray = data.getAsJsonArray(listKey());
                    List<UserAdapter.User> newUsers = new ArrayList<>();
                    // The adapter's list is copied, extended and handed back through updateUsers,
                    // rather than changed in place.
                    List<UserAdapter.User> currentUsers = new ArrayList<>(userAdapter.getUsers());

                    for (int i = 0; i < usersArray.size(); i++) {
                        JsonObject userObj = usersArray.get(i).getAsJsonObject();
                        // Each user's last flag is always false. A missing or null login, username
                        // or avatar_url throws, and control goes to the catch below.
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
                    currentOffset += USERS_PER_PAGE;
                    // Example: a reply of 20 users moves the offset to 20 and keeps paging on. A
                    // reply of 7 sets hasMoreUsers to false.
                    hasMoreUsers = newUsers.size() >= USERS_PER_PAGE;

                    isLoading = false;
                    loadingProgressBar.setVisibility(View.GONE);

                    // Checks the whole list, not just this page. So the toast appears only when
                    // nothing has been loaded at all.
                    if (currentUsers.isEmpty()) {
                        Toast.makeText(FollowingActivity.this, emptyMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A parse failure before updateUsers leaves the list, the offset and
                    // hasMoreUsers as they were, so a later scroll asks for the same offset again.
                    Log.e(TAG, failureMessage() + ": " + e.getMessage(), e);
                    Toast.makeText(FollowingActivity.this, failureMessage(), Toast.LENGTH_SHORT).show();
                    isLoading = false;
                    loadingProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiResponse error) {
                Log.e(TAG, failureMessage() + ": " + error.getFormattedErrorMessage());
                Toast.makeText(FollowingActivity.this, error.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
                // As on a parse failure, only the loading state is reset, so the next qualifying
                // scroll retries the same page.
                isLoading = false;
                loadingProgressBar.setVisibility(View.GONE);
            }
        });
    }
}
