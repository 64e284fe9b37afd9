/*
 * Shows one user's profile header and a three-column grid of that user's posts, fetched page by
 * page from the server as the grid is scrolled. The login comes from the launching intent's
 * "login" extra, else from the session; onCreate and onNewIntent then call loadProfile for the
 * header and action button and loadPosts for the grid. loadPosts shares currentOffset, isLoading
 * and hasMorePosts with the scroll listener and onNewIntent, so a reset clears isLoading and
 * hasMorePosts first, or loadPosts skips the call. Replies are matched to the latest request: by
 * login for the profile and by request number for posts.
 */
package com.belnelin.moimomentapp.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belnelin.moimomentapp.R;
import com.belnelin.moimomentapp.activity.menu.MenuActivity;
import com.belnelin.moimomentapp.activity.start.LoginActivity;
import com.belnelin.moimomentapp.api.ApiHelper;
import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;
import com.belnelin.moimomentapp.api.SessionManager;
import com.belnelin.moimomentapp.model.PostAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends AppCompatActivity {
    private static final String TAG = "ProfileActivity";
    /**
     * Both the step added to currentOffset after each page and the size a page must reach for
     * another request to be allowed: a reply of 21 posts permits one more request, and a shorter
     * reply ends paging.
     */
    private static final int POSTS_PER_PAGE = 21;

    private ImageView imageViewAvatar;
    private TextView textViewDisplayName, textViewDescription, textViewProfession, textViewLogin;
    private TextView textViewPostsCount, textViewFollowers, textViewFollowing;
    private RecyclerView recyclerViewPosts;
    private MaterialButton actionButton;

    private ApiHelper apiHelper;
    private SessionManager sessionManager;
    private String userLogin;
    private CustomBottomNavigation bottomNavigation;
    private PostAdapter postAdapter;
    /**
     * Offset sent with the next posts request; a clear load zeroes it, and each successful page
     * adds POSTS_PER_PAGE, not the number of posts actually received.
     */
    private int currentOffset = 0;
    /**
     * True from the start of loadPosts until its current reply is handled, so the scroll listener
     * cannot start a second page request meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Set from the size of the last page received; once false, only a reset in onNewIntent turns
     * it back on.
     */
    private boolean hasMorePosts = true;
    /** Counts posts requests; a reply to any but the latest is dropped. */
    private int postsRequest = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A "needUpdate" extra reloads the grid for the login already shown; a new login in the
        // same intent is handled in the block below.
        boolean needUpdate = intent.getBooleanExtra("needUpdate", false);
        Log.d(TAG, "onNewIntent вызван, needUpdate: " + needUpdate + ", новый login: " + intent.getStringExtra("login"));
        if (needUpdate) {
            // hasMorePosts must be reset, or loadPosts returns early after the last page was
            // reached. isLoading is cleared as well, so the refresh runs even while a page request
            // is pending; that request's reply is then dropped.
            currentOffset = 0;
            hasMorePosts = true;
            isLoading = false;
            loadPosts(true);
        }
        // A non-empty "login" extra switches the whole screen to that user; without one, the
        // current user stays on screen.
        String newLogin = intent.getStringExtra("login");
        if (newLogin != null && !newLogin.isEmpty()) {
            userLogin = newLogin;
            Log.d(TAG, "Обновляем профиль для userLogin: " + userLogin);
            // Clearing isLoading lets the new user's first page start even if a request for the
            // previous user is still pending. That request's reply is dropped, as is a refresh
            // above that asked for the previous user's posts.
            isLoading = false;
            hasMorePosts = true;
            currentOffset = 0;
            loadProfile();
            loadPosts(true);
        } else {
            Log.w(TAG, "onNewIntent: login не передан или пустой");
        }
    }

    /**
     * Views, the adapter and the scroll listener are set up before the login is resolved, so they
     * exist when the first loadPosts runs at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Инициализация BottomNavigation
        bottomNavigation = new CustomBottomNavigation(this);
        bottomNavigation.setupNavigation();

        imageViewAvatar = findViewById(R.id.profileImage);
        textViewDisplayName = findViewById(R.id.displayName);
        textViewDescription = findViewById(R.id.descriptionText);
        textViewProfession = findViewById(R.id.professionText);
        textViewLogin = findViewById(R.id.loginText);
        textViewPostsCount = findViewById(R.id.postsCount);
        textViewFollowers = findViewById(R.id.followersCount);
        textViewFollowing = findViewById(R.id.followingCount);
        recyclerViewPosts = findViewById(R.id.postsRecyclerView);
        actionButton = findViewById(R.id.actionButton);

        findViewById(R.id.add_new_post).setOnClickListener(v -> {
            Intent intent = new Intent(this, CreateNewPostActivity.class);
            startActivity(intent);
        });
        findViewById(R.id.mail_btn).setOnClickListener(v -> Toast.makeText(this, "Открываем диалоги", Toast.LENGTH_SHORT).show());
        findViewById(R.id.menu_btn).setOnClickListener(v -> {
            Intent intent = new Intent(this, MenuActivity.class);
            startActivity(intent);
        });
        // The lambda reads userLogin when tapped, so after onNewIntent it opens the lists for the
        // login now shown.
        findViewById(R.id.followersContainer).setOnClickListener(v -> {
            Intent intent = new Intent(this, FollowersActivity.class);
            intent.putExtra("login", userLogin);
            startActivity(intent);
        });
        findViewById(R.id.followingContainer).setOnClickListener(v -> {
            Intent intent = new Intent(this, FollowingActivity.class);
            intent.putExtra("login", userLogin);
            startActivity(intent);
        });

        // The grid starts empty and loadPosts fills it; tapping a post passes its id, image URL
        // and description to the detail screen.
        postAdapter = new PostAdapter(this, new ArrayList<>(), post -> {
            Intent intent = new Intent(this, PostDetailActivity.class);
            intent.putExtra("postId", post.getPostId());
            intent.putExtra("imageUrl", post.getImageUrl());
            intent.putExtra("description", post.getDescription());
            startActivity(intent);
        });
        recyclerViewPosts.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerViewPosts.setAdapter(postAdapter);

        recyclerViewPosts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;

                // Example: with 21 items loaded, first visible position 12 and 6 children on
                // screen, 12 + 6 = 18 reaches 21 - 3, so the next page is requested about one row
                // before the end; isLoading keeps further scroll events from calling again while
                // that page is pending.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading && hasMorePosts && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 3) {
                    loadPosts(false);
                }
            }
        });

        apiHelper = ApiHelper.getInstance(this);
        sessionManager = new SessionManager(this);
        userLogin = getIntent().getStringExtra("login");
        Log.d(TAG, "Полученный userLogin из Intent: " + userLogin);
        // An empty extra is treated like a missing one and falls back to the session login.
        if (userLogin == null || userLogin.isEmpty()) {
            userLogin = sessionManager.getLogin();
            Log.d(TAG, "Полученный userLogin из SessionManager: " + userLogin);
            if (userLogin == null || userLogin.isEmpty()) {
                Log.e(TAG, "Ошибка: пользователь не авторизован");
                Toast.makeText(this, "Ошибка: пользователь не авторизован", Toast.LENGTH_SHORT).show();
                // With no login at all, the screen opens the login screen and finishes; the return
                // keeps the loads below from running with a null login.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                return;
            }
        }

        Log.d(TAG, "Загружаем профиль для userLogin: " + userLogin);
        loadProfile();
        loadPosts(true);
    }

    /**
     * Fetches the profile of userLogin on behalf of the session user with the session token. It
     * then fills the header text, counters and avatar and decides what the action button does.
     */
    private void loadProfile() {
        Log.d(TAG, "Загружаем профиль для userLogin: " + userLogin);
        // Captured so the reply can be compared with userLogin as it stands when the reply
        // arrives.
        String requestedLogin = userLogin;
        apiHelper.profileLoadProfile(userLogin, sessionManager.getLogin(), sessionManager.getAuthToken(), new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A reply for a login that was left while it was pending is not shown
                if (!requestedLogin.equals(userLogin)) return;
                try {
                    JsonObject data = response.getBody().getAsJsonObject("data");

                    // Missing or JSON-null fields fall back to the given defaults: the shown login
                    // falls back to the requested one, and the counters fall back to "0".
                    textViewDisplayName.setText(getSafeString(data, "display_name", ""));
                    textViewDescription.setText(getSafeString(data, "description", ""));
                    textViewProfession.setText(getSafeString(data, "profession", ""));
                    textViewLogin.setText(getSafeString(data, "login", userLogin));

                    String followersCount = getSafeString(data, "followers_count", "0");
                    String followingCount = getSafeString(data, "following_count", "0");
                    String postsCount = getSafeString(data, "posts_count", "0");

                    textViewFollowers.setText(followersCount);
                    textViewFollowing.setText(followingCount);
                    textViewPostsCount.setText(postsCount);

                    // The same drawable is shown while the avatar loads and when the load fails.
                    String avatarUrl = getSafeString(data, "avatar_medium", null);

                    Glide.with(ProfileActivity.this)
                            .load(avatarUrl)
                            .placeholder(R.drawable.avatar1024na1024)
                            .error(R.drawable.avatar1024na1024)
                            .into(imageViewAvatar);

                    // Настройка кнопки на основе состояния
                    boolean isOwnProfile = userLogin.equals(sessionManager.getLogin());
                    // A missing or null is_following counts as not following.
                    boolean isFollowing = data.has("is_following") && !data.get("is_following").isJsonNull() ? data.get("is_following").getAsBoolean() : false;

                    Log.d(TAG, "isOwnProfile: " + isOwnProfile + ", isFollowing: " + isFollowing);

                    // The own-profile check comes first, so one's own page always gets the
                    // settings action, whatever is_following says.
                    if (isOwnProfile) {
                        // Свой профиль — "Настройки"
                        actionButton.setText(R.string.settings);
                        actionButton.setOnClickListener(v -> Toast.makeText(ProfileActivity.this, "Открываем настройки", Toast.LENGTH_SHORT).show());
                    } else if (isFollowing) {
                        // Не свой профиль и подписан — "Отписаться"
                        actionButton.setText(R.string.unfollow);
                        actionButton.setOnClickListener(v -> unfollowUser());
                    } else {
                        // Не свой профиль и не подписан — "Подписаться"
                        actionButton.setText(R.string.follow);
                        actionButton.setOnClickListener(v -> followUser());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Ошибка обработки данных профиля: " + e.getMessage(), e);
                    Toast.makeText(ProfileActivity.this, "Ошибка загрузки профиля", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ApiResponse response) {
                Log.e(TAG, "Ошибка загрузки профиля: " + response.getFormattedErrorMessage());
                Toast.makeText(ProfileActivity.this, response.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns defaultValue when the key is absent or JSON null, and otherwise the value as text,
     * so a numeric count such as 12 comes back as "12".
     */
    private String getSafeString(JsonObject json, String key, String defaultValue) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : defaultValue;
    }

    /**
     * Follows userLogin as the session user. On success the profile is fetched again, so the
     * button and counters reflect the server's new state.
     */
    private void followUser() {
        apiHelper.profileFollowUser(sessionManager.getLogin(), sessionManager.getAuthToken(), userLogin, new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                Toast.makeText(ProfileActivity.this, "Подписка оформлена", Toast.LENGTH_SHORT).show();
                loadProfile();
            }

            @Override
            public void onError(ApiResponse response) {
                Log.e(TAG, "Ошибка подписки: " + response.getFormattedErrorMessage());
                Toast.makeText(ProfileActivity.this, response.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes the session user's follow of userLogin and, like followUser, reloads the profile on
     * success.
     */
    private void unfollowUser() {
        apiHelper.profileUnfollowUser(sessionManager.getLogin(), sessionManager.getAuthToken(), userLogin, new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                Toast.makeText(ProfileActivity.this, "Подписка отменена", Toast.LENGTH_SHORT).show();
                loadProfile();
            }

            @Override
            public void onError(ApiResponse response) {
                Log.e(TAG, "Ошибка отписки: " + response.getFormattedErrorMessage());
                Toast.makeText(ProfileActivity.this, response.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * With clear=true it starts again from offset 0 and empties the grid at once, so the previous
     * list or the previous user's posts are not shown while the request is pending. With
     * clear=false it appends the page at currentOffset.
     */
    private void loadPosts(boolean clear) {
        if (isLoading || !hasMorePosts) {
            Log.d(TAG, "Загрузка постов пропущена: isLoading=" + isLoading + ", hasMorePosts=" + hasMorePosts);
            return;
        }

        Log.d(TAG, "Загружаем посты для userLogin: " + userLogin + ", clear=" + clear);
        isLoading = true;
        // Each started request gets a new number; onSuccess and onError compare it with
        // postsRequest and ignore the reply once a later request has begun.
        int request = ++postsRequest;
        if (clear) {
            currentOffset = 0;
            postAdapter.updatePosts(new ArrayList<>());
        }

        apiHelper.profileLoadPosts(userLogin, currentOffset, new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A reload or another login has started since, and this reply belongs to neither
                if (request != postsRequest) return;
                try {
                    JsonArray postsArray = response.getBody().getAsJsonArray("data");
                    List<PostAdapter.Post> newPosts = new ArrayList<>();
                    // New posts are appended to a copy of the adapter's current list, and the
                    // whole combined list is handed back through updatePosts.
                    List<PostAdapter.Post> currentPosts = new ArrayList<>(postAdapter.getPosts());

                    Log.d(TAG, "Загружено постов: " + postsArray.size() + " с offset: " + currentOffset);

                    for (int i = 0; i < postsArray.size(); i++) {
                        JsonObject postObject = postsArray.get(i).getAsJsonObject();
                        String description;
                        JsonElement descriptionElement = postObject.get("description");
                        // A JSON-null description becomes an empty string; post_id, image_url and
                        // date_published are read without such checks, so a null or missing one
                        // sends the page to the catch below.
                        if (descriptionElement.isJsonNull()) {
                            description = "";
                        } else {
                            description = descriptionElement.getAsString();
                        }
                        PostAdapter.Post post = new PostAdapter.Post(
                                postObject.get("post_id").getAsInt(),
                                description,
                                postObject.get("image_url").getAsString(),
                                postObject.get("date_published").getAsString()
                        );
                        newPosts.add(post);
                    }

                    currentPosts.addAll(newPosts);
                    postAdapter.updatePosts(currentPosts);
                    // Example: 45 posts arrive as pages of 21, 21 and 3; the third reply sets
                    // hasMorePosts to false and leaves currentOffset at 63.
                    currentOffset += POSTS_PER_PAGE;
                    hasMorePosts = newPosts.size() >= POSTS_PER_PAGE;
                    isLoading = false;

                    // The toast depends on the whole list, not just this page, so it appears only
                    // when no posts have been loaded at all.
                    if (currentPosts.isEmpty()) {
                        Toast.makeText(ProfileActivity.this, "Публикации отсутствуют", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Ошибка обработки публикаций: " + e.getMessage(), e);
                    Toast.makeText(ProfileActivity.this, "Ошибка загрузки публикаций", Toast.LENGTH_SHORT).show();
                    // Clearing isLoading without touching hasMorePosts or currentOffset lets the
                    // next scroll retry the same page.
                    isLoading = false;
                }
            }

            @Override
            public void onError(ApiResponse response) {
                if (request != postsRequest) return;
                Log.e(TAG, "Ошибка загрузки постов: " + response.getFormattedErrorMessage());
                Toast.makeText(ProfileActivity.this, response.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
                // As in the catch above, the failed page keeps its offset and can be requested
                // again on the next scroll.
                isLoading = false;
            }
        });
    }
}
