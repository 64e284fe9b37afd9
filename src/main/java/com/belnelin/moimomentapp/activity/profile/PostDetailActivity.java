/*
 * Shows a single post, with its image and description taken from the launching intent, then fills
 * in author, description and reaction state from the server. loadPostData fetches the post and
 * stores the current user's reaction and per-reaction counts in shared fields, and
 * updateReactionsUI turns those into three reaction buttons. A tap on a button or a bottom-sheet
 * entry goes through handleReactionClick, which adds or removes the reaction on the server and
 * then reloads the post. The buttons never change locally; each reload redraws them from the
 * server's answer.
 */
package com.belnelin.moimomentapp.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belnelin.moimomentapp.R;
import com.belnelin.moimomentapp.api.ApiHelper;
import com.belnelin.moimomentapp.api.ApiResponse;
import com.belnelin.moimomentapp.api.ApiResponseListener;
import com.belnelin.moimomentapp.api.SessionManager;
import com.belnelin.moimomentapp.model.ReactionsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PostDetailActivity extends AppCompatActivity {
    private static final String TAG = "PostDetailActivity";
    /**
     * Full set of reaction codes offered in the bottom-sheet picker; each code is also looked up
     * as a drawable resource name. Server codes outside this list are only logged, never filtered
     * out.
     */
    private static final List<String> ALL_REACTIONS = Arrays.asList(
            "u1f525", "u1f351", "u1f352", "u1f353", "u1f44d_0", "u1f44f_0",
            "u1f48b", "u1f495", "u1f498", "u1f601", "u1f602", "u1f607",
            "u1f60d", "u1f618", "u1f970", "u1f973", "u1f975", "u1f994",
            "u263a", "u2764", "u1f608", "u1f922", "u1f92c", "u1f92e",
            "u1f44e_0", "u1f4a9", "u1f64f_0", "u1f37b", "u1f984", "u2603",
            "u1f37e", "u1f3c6", "u1f435", "u1f44c_0", "u1f383", "u1f384",
            "u1f389", "u1f392", "u1f31a", "u1f31d", "u1f32d", "u1f494",
            "u1f47f", "u1f971", "u1f97a", "u2620", "u2639", "u1f613",
            "u1f616", "u1f61f", "u1f621", "u1f624", "u1f631", "u1f634",
            "u1f628", "u1f630", "u1f614", "u1f622", "u1f623", "u1f192",
            "u1f440", "u1f47b", "u1f47e", "u1f485_0", "u1f48a", "u1f4a2",
            "u1f4aa_0", "u1f4af", "u1f54a", "u1f5ff", "u1f605", "u1f610",
            "u1f611", "u1f633", "u1f645_0_m", "u1f645_0_w", "u1f648",
            "u1f649", "u1f6a9", "u1f6ad", "u1f6af", "u1f911", "u1f913",
            "u1f914", "u1f918_0", "u1f919_0", "u1f91d", "u1f91e_0",
            "u1f91f_0", "u1f921", "u1f923", "u1f924", "u1f925", "u1f926_0_m",
            "u1f926_0", "u1f928", "u1f92a", "u1f92b", "u1f92f", "u1f937_0_m",
            "u1f937_0_w", "u1f942", "u1f947", "u1f948", "u1f949", "u1f974",
            "u1f976", "u270a_0", "u270d_0", "u2728", "u2753", "u26a1"
    );
    /**
     * Fallback codes used to fill the three buttons when the server reports fewer than three
     * reactions, and used alone when there are no counts yet.
     */
    private static final List<String> DEFAULT_REACTIONS = Arrays.asList(
            "u2764", "u1f525", "u1f631"
    );

    private ShapeableImageView userAvatar;
    private TextView userLogin;
    private ImageView postImageView;
    private TextView postDescriptionTextView;
    private LinearLayout reactionsContainer;
    private ImageView reaction1ImageView;
    private ImageView reaction2ImageView;
    private ImageView reaction3ImageView;
    private ImageView moreReactionsButton;
    private ApiHelper apiHelper;
    private SessionManager sessionManager;
    /**
     * Code of the current user's reaction on this post, or null when they have none; a tap on the
     * matching code removes it instead of adding it.
     */
    private String userReaction;
    private int postId;
    /**
     * Per-code counts from the last successful load; it stays null until the first response
     * arrives, which makes getTopReactions return the defaults.
     */
    private JsonObject reactionCounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        userAvatar = findViewById(R.id.userAvatar);
        userLogin = findViewById(R.id.userLogin);
        postImageView = findViewById(R.id.postImageView);
        postDescriptionTextView = findViewById(R.id.postDescriptionTextView);
        reactionsContainer = findViewById(R.id.reactionsContainer);
        reaction1ImageView = findViewById(R.id.reaction1ImageView);
        reaction2ImageView = findViewById(R.id.reaction2ImageView);
        reaction3ImageView = findViewById(R.id.reaction3ImageView);
        moreReactionsButton = findViewById(R.id.moreReactionsButton);
        apiHelper = ApiHelper.getInstance(this);
        sessionManager = new SessionManager(this);

        // -1 marks a missing extra, since a real post id is expected to be non-negative.
        postId = getIntent().getIntExtra("postId", -1);
        String imageUrl = getIntent().getStringExtra("imageUrl");
        String description = getIntent().getStringExtra("description");

        // Both the id and the image are required; returning right after finish() keeps the
        // listeners and the server request from being set up for a screen that is closing.
        if (postId == -1 || imageUrl == null) {
            Toast.makeText(this, "Ошибка: данные поста не переданы", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Glide.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.avatar1024na1024)
                .error(R.drawable.avatar1024na1024)
                .into(postImageView);

        // Intent text is shown at once as a placeholder and is replaced when loadPostData
        // succeeds.
        postDescriptionTextView.setText(description != null && !description.isEmpty() ? description : "Описание отсутствует");

        loadPostData();

        // Each listener asks for the code at its position when clicked, not at setup, so it
        // matches whatever the last redraw showed.
        reaction1ImageView.setOnClickListener(v -> handleReactionClick(getReactionAtPosition(0)));
        reaction2ImageView.setOnClickListener(v -> handleReactionClick(getReactionAtPosition(1)));
        reaction3ImageView.setOnClickListener(v -> handleReactionClick(getReactionAtPosition(2)));
        moreReactionsButton.setOnClickListener(v -> showReactionsBottomSheet());

        // Проверка разрешимости ресурса реакции
        int resId = getResources().getIdentifier("u2764", "drawable", getPackageName());
        Log.d(TAG, "Тест загрузки u2764: resId=" + resId);
    }

    private void loadPostData() {
        // Runs asynchronously; it is called once at startup and again after every successful add
        // or remove, so the screen always reflects server state.
        apiHelper.postGetPostData(sessionManager.getLogin(), sessionManager.getAuthToken(), postId, new ApiResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    // Any missing or malformed field beyond these guarded ones throws, and the
                    // catch below only logs, leaving the previous UI as it was.
                    JsonObject data = response.getBody().getAsJsonObject("data");
                    String description = data.has("description") && !data.get("description").isJsonNull()
                            ? data.get("description").getAsString() : "";
                    // Unlike the other fields this one has no JSON-null check, so a null login
                    // ends up in the catch.
                    String login = data.has("user_login") ? data.get("user_login").getAsString() : "";
                    String avatarUrl = data.has("user_medium_avatar_url") && !data.get("user_medium_avatar_url").isJsonNull()
                            ? data.get("user_medium_avatar_url").getAsString() : null;

                    postDescriptionTextView.setText(description.isEmpty() ? "Описание отсутствует" : description);
                    userLogin.setText(login);

                    // A null avatarUrl makes Glide show the error drawable, so a missing avatar
                    // still gets the default image.
                    Glide.with(PostDetailActivity.this)
                            .load(avatarUrl)
                            .placeholder(R.drawable.avatar1024na1024)
                            .error(R.drawable.avatar1024na1024)
                            .circleCrop()
                            .into(userAvatar);

                    userAvatar.setOnClickListener(v -> {
                        Log.d(TAG, "Переход на ProfileActivity с login: " + login);
                        Intent intent = new Intent(PostDetailActivity.this, ProfileActivity.class);
                        intent.putExtra("login", login);
                        startActivity(intent);
                    });

                    userLogin.setOnClickListener(v -> {
                        Log.d(TAG, "Переход на ProfileActivity с login: " + login);
                        Intent intent = new Intent(PostDetailActivity.this, ProfileActivity.class);
                        intent.putExtra("login", login);
                        startActivity(intent);
                    });

                    // Both fields must be stored before updateReactionsUI, because getTopReactions
                    // reads them from the instance fields rather than from this response.
                    String newUserReaction = data.has("user_reaction") && !data.get("user_reaction").isJsonNull()
                            ? data.get("user_reaction").getAsString() : null;
                    reactionCounts = data.has("reaction_counts") && !data.get("reaction_counts").isJsonNull()
                            ? data.getAsJsonObject("reaction_counts") : new JsonObject();

                    Log.d(TAG, "user_reaction (старое): " + userReaction + ", новое: " + newUserReaction);
                    Log.d(TAG, "reaction_counts: " + reactionCounts.toString());

                    // These checks only write errors to the log; unknown codes still reach the
                    // buttons and fall back to the default image there.
                    if (newUserReaction != null && !ALL_REACTIONS.contains(newUserReaction)) {
                        Log.e(TAG, "user_reaction не найдена в ALL_REACTIONS: " + newUserReaction);
                    }
                    for (var entry : reactionCounts.entrySet()) {
                        if (!ALL_REACTIONS.contains(entry.getKey())) {
                            Log.e(TAG, "reaction_code не найден в ALL_REACTIONS: " + entry.getKey());
                        }
                    }

                    userReaction = newUserReaction;
                    updateReactionsUI();
                } catch (Exception e) {
                    Log.e(TAG, "Ошибка обработки данных поста: " + e.getMessage(), e);
                }
            }

            @Override
            public void onError(ApiResponse response) {
                Log.e(TAG, "Ошибка загрузки данных поста: " + response.getFormattedErrorMessage());
            }
        });
    }

    /**
     * Redraws the three fixed buttons from getTopReactions; with fewer than three codes, the extra
     * buttons are hidden.
     */
    private void updateReactionsUI() {
        List<String> topReactions = getTopReactions();
        ImageView[] reactionImageViews = {reaction1ImageView, reaction2ImageView, reaction3ImageView};

        for (int i = 0; i < reactionImageViews.length; i++) {
            ImageView imageView = reactionImageViews[i];
            if (i < topReactions.size()) {
                String reactionCode = topReactions.get(i);
                // Dots in a code would not be valid in a resource name, so they are mapped to
                // underscores before the lookup.
                String resourceName = reactionCode.replace(".", "_");
                Log.d(TAG, "Попытка загрузки ресурса: " + resourceName);
                // getIdentifier returns 0 when no drawable has that name, which selects the
                // fallback image below.
                int resId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
                if (resId != 0) {
                    imageView.setImageResource(resId);
                    Log.d(TAG, "Успешно загружен ресурс: " + resourceName + ", resId: " + resId);
                } else {
                    imageView.setImageResource(R.drawable.avatar1024na1024);
                    Log.e(TAG, "Ресурс не найден для реакции: " + resourceName);
                }
                // The user's own reaction gets the highlighted background so they can see which
                // button will remove it.
                if (reactionCode.equals(userReaction)) {
                    imageView.setBackgroundResource(R.drawable.active_circle_background);
                } else {
                    imageView.setBackgroundResource(R.drawable.circle_background);
                }
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds at most three codes in order: the user's reaction first, then the other counted codes
     * by descending count, then defaults not already present. For example counts {A:5, B:2, C:9}
     * with userReaction B give [B, C, A]; counts {X:1} with no user reaction give [X, u2764,
     * u1f525].
     */
    private List<String> getTopReactions() {
        List<String> topReactions = new ArrayList<>();
        // With no counts the defaults are returned as they are, even if userReaction is set.
        if (reactionCounts == null || reactionCounts.size() == 0) {
            return new ArrayList<>(DEFAULT_REACTIONS);
        }

        if (userReaction != null && !userReaction.isEmpty()) {
            topReactions.add(userReaction);
        }

        List<Map.Entry<String, JsonElement>> sortedReactions = new ArrayList<>();
        for (var entry : reactionCounts.entrySet()) {
            // The user's code is left out here because it was already put first.
            if (!entry.getKey().equals(userReaction)) {
                sortedReactions.add(entry);
            }
        }
        sortedReactions.sort((a, b) -> b.getValue().getAsInt() - a.getValue().getAsInt());
        for (var entry : sortedReactions) {
            // Keeps walking the sorted list but adds only until three codes are collected.
            if (topReactions.size() < 3) {
                topReactions.add(entry.getKey());
            }
        }

        for (String defaultReaction : DEFAULT_REACTIONS) {
            if (topReactions.size() < 3 && !topReactions.contains(defaultReaction)) {
                topReactions.add(defaultReaction);
            }
        }

        return topReactions.subList(0, Math.min(3, topReactions.size()));
    }

    /**
     * Recomputes the list from current state so a click maps to the same code the buttons show; a
     * position past the end gives null.
     */
    private String getReactionAtPosition(int position) {
        List<String> topReactions = getTopReactions();
        return position >= 0 && position < topReactions.size() ? topReactions.get(position) : null;
    }

    /**
     * A null code, from a hidden slot, does nothing. Choosing the code the user already holds
     * removes it, and any other code is sent as an add; both paths redraw only after the server
     * confirms.
     */
    private void handleReactionClick(String reactionCode) {
        if (reactionCode == null) return;
        if (reactionCode.equals(userReaction)) {
            apiHelper.postRemoveReaction(sessionManager.getLogin(), sessionManager.getAuthToken(), postId, new ApiResponseListener() {
                @Override
                public void onSuccess(ApiResponse response) {
                    Log.d(TAG, "Реакция снята, сбрасываем userReaction");
                    // Явно сбрасываем userReaction перед обновлением
                    userReaction = null;
                    loadPostData(); // Перезагружаем данные с сервера
                }

                @Override
                public void onError(ApiResponse response) {
                    Log.e(TAG, "Ошибка удаления реакции: " + response.getFormattedErrorMessage());
                    Toast.makeText(PostDetailActivity.this, "Не удалось убрать реакцию", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            apiHelper.postAddReaction(sessionManager.getLogin(), sessionManager.getAuthToken(), postId, reactionCode, new ApiResponseListener() {
                @Override
                public void onSuccess(ApiResponse response) {
                    // The new reaction and counts come from the reload, not from this response.
                    loadPostData();
                }

                @Override
                public void onError(ApiResponse response) {
                    Log.e(TAG, "Ошибка добавления реакции: " + response.getFormattedErrorMessage());
                    // On failure nothing local has changed, so the buttons still show the previous
                    // state.
                    Toast.makeText(PostDetailActivity.this, "Не удалось добавить реакцию", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Opens a five-column grid of every code with the current reaction passed in. A pick goes
     * through handleReactionClick, so picking the current reaction removes it, and the sheet is
     * dismissed right after the request is sent.
     */
    private void showReactionsBottomSheet() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_reactions);
        RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.reactionsRecyclerView);
        // If the layout has no such view, the sheet is still shown, but empty.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
            ReactionsAdapter adapter = new ReactionsAdapter(this, ALL_REACTIONS, userReaction, reactionCode -> {
                handleReactionClick(reactionCode);
                bottomSheetDialog.dismiss();
            });
            recyclerView.setAdapter(adapter);
        }
        bottomSheetDialog.show();
    }
}
