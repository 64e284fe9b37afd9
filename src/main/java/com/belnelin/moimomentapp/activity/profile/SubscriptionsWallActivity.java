/*
 * Shows the subscriptions feed as one vertical list and loads it page by page from the server.
 * onCreate sets up the list and the adapter, then requests the first page; a scroll listener asks
 * for the next page when the end of the list comes near. loadPosts and its callbacks share
 * currentSkip, isLoading and hasMorePosts, which keep one request in flight at a time and stop
 * paging after a short page.
 */
package com.belnelin.moimomentapp.activity.profile;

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
import com.belnelin.moimomentapp.R;
import com.belnelin.moimomentapp.api.ApiHelper;
import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;
import com.belnelin.moimomentapp.api.SessionManager;

public class SubscriptionsWallActivity extends AppCompatActivity {

    private static final String TAG = "SubscriptionsWallActivity";
    /**
     * Page size sent with each request; it is also how far the offset moves forward after each
     * page.
     */
    private static final int POSTS_PER_PAGE = 30;
    private ApiHelper apiHelper;
    private SessionManager sessionManager;
    private CustomBottomNavigation bottomNavigation;
    private RecyclerView recyclerViewPosts;
    private ProgressBar loadingProgressBar;
    private SubscriptionsAdapter adapter;
    /**
     * Offset of the next page requested from the server.
     */
    private int currentSkip = 0;
    /**
     * Set while a request is in flight, so scroll events during it don't start another.
     */
    private boolean isLoading = false;
    /**
     * Turns false after a page smaller than POSTS_PER_PAGE, which ends paging for this activity
     * instance.
     */
    private boolean hasMorePosts = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions_wall);

        bottomNavigation = new CustomBottomNavigation(this);
        bottomNavigation.setupNavigation();

        recyclerViewPosts = findViewById(R.id.postsRecyclerView);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);

        recyclerViewPosts.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SubscriptionsAdapter(this);
        recyclerViewPosts.setAdapter(adapter);

        recyclerViewPosts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Loads when the last visible row is within five rows of the end. Example: with 4
                // rows visible from position 21 out of 30 total, 4 + 21 = 25 >= 25, so the next
                // page is requested.
                if (!isLoading && hasMorePosts && (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 5)) {
                    loadPosts(false);
                }
            }
        });

        // Set before the first loadPosts call; the scroll listener runs only after the list has
        // been laid out, which happens after onCreate returns.
        apiHelper = ApiHelper.getInstance(this);
        sessionManager = new SessionManager(this);

        loadPosts(true);
    }

    private void loadPosts(boolean clear) {
        // Drops the call if a request is in flight or paging has ended, and this applies to a
        // clearing load too.
        if (isLoading || !hasMorePosts) return;
        isLoading = true;
        loadingProgressBar.setVisibility(View.VISIBLE);

        apiHelper.subscriptionsGetPosts(
                sessionManager.getLogin(),
                sessionManager.getAuthToken(),
                POSTS_PER_PAGE,
                currentSkip,
                new ApiResponseListener() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        try {
                            JsonArray posts = response.getBody().getAsJsonArray("data");
                            // With clear, the old rows are removed only once the new page has
                            // arrived, so the screen is never blank during the request.
                            if (clear) {
                                adapter.clearPosts();
                                currentSkip = 0;
                            }
                            adapter.addPosts(posts);
                            // Moves forward by the page size, not by the number of posts returned;
                            // with 30 per page the offsets run 0, 30, 60.
                            currentSkip += POSTS_PER_PAGE;
                            // A short page ends paging. Example: 12 posts returned, 12 < 30, so no
                            // further load is started.
                            hasMorePosts = posts.size() >= POSTS_PER_PAGE;
                            isLoading = false;
                            loadingProgressBar.setVisibility(View.GONE);
                            // The message appears only when the whole list is empty, not when a
                            // later page comes back empty.
                            if (posts.size() == 0 && adapter.getItemCount() == 0) {
                                Toast.makeText(SubscriptionsWallActivity.this, "Посты отсутствуют", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Ошибка обработки постов: " + e.getMessage(), e);
                            Toast.makeText(SubscriptionsWallActivity.this, "Ошибка загрузки постов", Toast.LENGTH_SHORT).show();
                            isLoading = false;
                            loadingProgressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(ApiResponse errorResponse) {
                        Log.e(TAG, "Ошибка загрузки постов: " + errorResponse.getFormattedErrorMessage());
                        Toast.makeText(SubscriptionsWallActivity.this, errorResponse.getFormattedErrorMessage(), Toast.LENGTH_SHORT).show();
                        // The offset stays the same on error, so the next scroll near the end asks
                        // for the same page again.
                        isLoading = false;
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                }
        );
    }
}
