/*
 * Shows recommended posts in a three-column grid that loads more as the user scrolls. onCreate
 * checks the session, builds the adapter on postsList, attaches a scroll listener and requests the
 * first page. loadMorePosts asks for POSTS_PER_PAGE posts after the lastPostId cursor, parses them
 * into WallPost objects and appends them. The isLoading and hasMorePosts flags are checked by both
 * the scroll listener and loadMorePosts, so scroll events during a request or after the end start
 * no duplicate fetch. Tapping a post opens PostDetailActivity with its id, image URL and
 * description.
 */
package com.belnelin.moimomentapp.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belnelin.moimomentapp.R;
import com.belnelin.moimomentapp.api.ApiHelper;
import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;
import com.belnelin.moimomentapp.api.SessionManager;
import com.belnelin.moimomentapp.model.WallPost;
import com.belnelin.moimomentapp.model.WallPostAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecommendationsActivity extends AppCompatActivity {

    private static final String TAG = "RecommendationsActivity";
    /**
     * A page returned with fewer posts than this is taken as the end of the feed.
     */
    private static final int POSTS_PER_PAGE = 42;

    private CustomBottomNavigation bottomNavigation;
    private RecyclerView recyclerViewRecommendations;
    private List<WallPost> postsList;
    private WallPostAdapter wallPostAdapter;
    private ApiHelper apiHelper;
    private SessionManager sessionManager;
    /**
     * Cursor holding the id of the last post received; 0 for the first request.
     */
    private int lastPostId = 0;
    /**
     * Set true before a request and cleared on success, on a parse failure and on error.
     */
    private boolean isLoading = false;
    /**
     * Once false it stays false, so this activity never loads more.
     */
    private boolean hasMorePosts = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendations);

        // Инициализация нижней навигации
        bottomNavigation = new CustomBottomNavigation(this);
        bottomNavigation.setupNavigation();

        // Настройка RecyclerView
        recyclerViewRecommendations = findViewById(R.id.recommendationsRecyclerView);
        postsList = new ArrayList<>();
        apiHelper = ApiHelper.getInstance(this);
        sessionManager = new SessionManager(this);

        // The session check comes before the adapter and the first request, so a logged-out user
        // gets a toast and the screen closes without any network call.
        if (!sessionManager.isSessionActive()) {
            Toast.makeText(this, "Пожалуйста, войдите в аккаунт", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        wallPostAdapter = new WallPostAdapter(this, postsList, post -> {
            Intent intent = new Intent(this, PostDetailActivity.class);
            intent.putExtra("postId", post.getPostId());
            intent.putExtra("imageUrl", post.getPhotoUrl());
            intent.putExtra("description", post.getDescription());
            startActivity(intent);
        });

        recyclerViewRecommendations.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerViewRecommendations.setAdapter(wallPostAdapter);

        recyclerViewRecommendations.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;

                // With 42 posts loaded, 9 visible and the first visible at 30, 9 + 30 = 39 ≥ 42 −
                // 3, so the next page is requested three items before the end.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading && hasMorePosts && (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 3)) {
                    loadMorePosts();
                }
            }
        });

        loadMorePosts();
    }

    private void loadMorePosts() {
        if (isLoading || !hasMorePosts) {
            Log.d(TAG, "Загрузка постов пропущена: isLoading=" + isLoading + ", hasMorePosts=" + hasMorePosts);
            return;
        }

        isLoading = true;
        String login = sessionManager.getLogin();
        String authToken = sessionManager.getAuthToken();

        apiHelper.getRecommendedPosts(login, authToken, lastPostId, POSTS_PER_PAGE, new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    // A missing "data" array or a missing required field throws here and ends up
                    // in the catch block below.
                    JsonArray postsArray = response.getBody().getAsJsonArray("data");
                    List<WallPost> newPosts = new ArrayList<>();

                    for (int i = 0; i < postsArray.size(); i++) {
                        JsonObject postObject = postsArray.get(i).getAsJsonObject();
                        // "description" may be absent or JSON null; both become an empty string.
                        String description = postObject.has("description") && !postObject.get("description").isJsonNull()
                                ? postObject.get("description").getAsString() : "";
                        WallPost post = new WallPost(
                                postObject.get("post_id").getAsInt(),
                                postObject.get("user_id").getAsInt(),
                                postObject.get("user_name").getAsString(),
                                description,
                                postObject.get("photo_url").getAsString(),
                                postObject.get("published_at").getAsString()
                        );
                        newPosts.add(post);
                    }

                    // Добавляем посты и уведомляем адаптер об изменениях
                    postsList.addAll(newPosts);
                    // Posts are appended, so items already shown stay in place;
                    // notifyDataSetChanged redraws the whole grid.
                    wallPostAdapter.notifyDataSetChanged();

                    if (!newPosts.isEmpty()) {
                        // An empty page leaves the cursor unchanged.
                        lastPostId = newPosts.get(newPosts.size() - 1).getPostId();
                    }
                    // 42 returned posts keep loading enabled and 17 stop it. If the last page
                    // holds exactly 42, one more request returns none and sets this false.
                    hasMorePosts = newPosts.size() >= POSTS_PER_PAGE;
                    isLoading = false;

                    // Проверка отображения
                    if (postsList.isEmpty()) {
                        Toast.makeText(RecommendationsActivity.this, "Рекомендации отсутствуют", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Ошибка обработки рекомендаций: " + e.getMessage(), e);
                    Toast.makeText(RecommendationsActivity.this, "Ошибка загрузки рекомендаций", Toast.LENGTH_SHORT).show();
                    // hasMorePosts and lastPostId are left as they were, so a later scroll
                    // requests the same page again.
                    isLoading = false;
                }
            }

            @Override
            public void onError(ApiResponse response) {
                Log.e(TAG, "Ошибка загрузки рекомендаций: " + response.getFormattedErrorMessage());
                Toast.makeText(RecommendationsActivity.this, response.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
                // Clearing the flag lets the next scroll retry the same cursor.
                isLoading = false;
            }
        });
    }
}
