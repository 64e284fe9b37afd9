/*
 * Shows the public wall as a three-column grid of post thumbnails. It pages by the id of the last
 * post received, not by an offset. onCreate sets up bottom navigation, an adapter over postsList
 * and a scroll listener, and then loads the first page. loadMorePosts handles every page, and it
 * shares the isLoading and hasMorePosts flags with the listener so that only one request runs at a
 * time. Tapping a thumbnail opens PostDetailActivity with the post's id, photo URL and
 * description.
 */
package com.belnelin.moimomentapp.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belnelin.moimomentapp.R;
import com.belnelin.moimomentapp.api.ApiHelper;
import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;
import com.belnelin.moimomentapp.model.WallPost;
import com.belnelin.moimomentapp.model.WallPostAdapter;

import java.util.ArrayList;
import java.util.List;

public class GlobalWallActivity extends AppCompatActivity {
    private static final String TAG = "GlobalWallActivity";
    /**
     * Sent to wallGetPosts as the page size. A reply shorter than this ends paging. With 3
     * columns, a full page fills 7 rows.
     */
    private static final int POSTS_PER_PAGE = 21;

    private CustomBottomNavigation bottomNavigation;
    private RecyclerView recyclerViewWall;
    private WallPostAdapter wallPostAdapter;
    /**
     * The same list object is given to the adapter, and replies are appended to it in place before
     * notifyDataSetChanged runs.
     */
    private List<WallPost> postsList;
    private ApiHelper apiHelper;

    /**
     * The first request sends 0. After that it holds the post_id of the last post in the most
     * recent non-empty reply.
     */
    private int lastPostId = 0;
    private boolean isLoading = false;
    private boolean hasMorePosts = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_wall);

        // Инициализация нижней навигации
        bottomNavigation = new CustomBottomNavigation(this);
        bottomNavigation.setupNavigation();

        recyclerViewWall = findViewById(R.id.wallRecyclerView);
        postsList = new ArrayList<>();
        apiHelper = ApiHelper.getInstance(this);

        wallPostAdapter = new WallPostAdapter(this, postsList, post -> {
            Intent intent = new Intent(this, PostDetailActivity.class);
            intent.putExtra("postId", post.getPostId());
            intent.putExtra("imageUrl", post.getPhotoUrl());
            intent.putExtra("description", post.getDescription());
            startActivity(intent);
        });

        recyclerViewWall.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerViewWall.setAdapter(wallPostAdapter);

        recyclerViewWall.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading && hasMorePosts) {
                    // Loads when the visible rows reach within 3 items, one grid row, of the end.
                    // Example: 21 items, with 12 visible from position 6, gives 18 >= 18, so a
                    // load starts.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 3) {
                        loadMorePosts();
                    }
                }
            }
        });

        loadMorePosts();
    }

    private void loadMorePosts() {
        // Both the first call and every scroll-driven call pass through this guard. Skipped calls
        // are only logged.
        if (isLoading || !hasMorePosts) {
            Log.d(TAG, "Загрузка постов пропущена: isLoading=" + isLoading + ", hasMorePosts=" + hasMorePosts);
            return;
        }

        isLoading = true;
        apiHelper.wallGetPosts(lastPostId, POSTS_PER_PAGE, 0, new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    JsonArray dataArray = response.getBody().getAsJsonArray("data");
                    List<WallPost> newPosts = new ArrayList<>();

                    for (int i = 0; i < dataArray.size(); i++) {
                        JsonObject obj = dataArray.get(i).getAsJsonObject();
                        // Only description may be missing or JSON null, and it becomes an empty
                        // string. Any other missing field throws, and control goes to the catch.
                        String description = obj.has("description") && !obj.get("description").isJsonNull()
                                ? obj.get("description").getAsString()
                                : "";
                        WallPost post = new WallPost(
                                obj.get("post_id").getAsInt(),
                                obj.get("user_id").getAsInt(),
                                obj.get("user_name").getAsString(),
                                description,
                                obj.get("photo_url").getAsString(),
                                obj.get("published_at").getAsString()
                        );
                        newPosts.add(post);
                    }

                    // Posts are appended only after the whole array has parsed, so a bad entry
                    // adds none of the page.
                    postsList.addAll(newPosts);
                    wallPostAdapter.notifyDataSetChanged();

                    if (!newPosts.isEmpty()) {
                        // The cursor relies on the reply order: the last element's id becomes the
                        // next request's starting point. An empty reply keeps the old cursor.
                        lastPostId = newPosts.get(newPosts.size() - 1).getPostId();
                    }

                    // An empty or short reply sets this to false, and that ends paging for this
                    // activity.
                    hasMorePosts = newPosts.size() >= POSTS_PER_PAGE;
                    isLoading = false;

                    // Checks the accumulated list, so the toast appears only when even the first
                    // page was empty.
                    if (postsList.isEmpty()) {
                        Toast.makeText(GlobalWallActivity.this, "Посты отсутствуют", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Because postsList and lastPostId are unchanged here, the next qualifying
                    // scroll requests the same page again.
                    Log.e(TAG, "Ошибка обработки постов: " + e.getMessage(), e);
                    Toast.makeText(GlobalWallActivity.this, "Ошибка загрузки постов", Toast.LENGTH_SHORT).show();
                    isLoading = false;
                }
            }

            @Override
            public void onError(ApiResponse error) {
                Log.e(TAG, "Ошибка загрузки постов: " + error.getFormattedErrorMessage());
                Toast.makeText(GlobalWallActivity.this, error.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
                // Only the loading flag is reset, so paging can resume from the same cursor.
                isLoading = false;
            }
        });
    }
}
