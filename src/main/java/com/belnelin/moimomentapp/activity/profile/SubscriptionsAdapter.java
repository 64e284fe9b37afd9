/*
 * Shows subscription posts as a scrolling list of rows, each with the author's avatar and login,
 * the photo, a description and three reaction slots. Posts arrive through addPosts as Gson
 * objects, and bind copies each row's reaction state into fields on its holder. A tap on a slot,
 * or a pick in the bottom sheet, sends an add or remove request. loadPostData then fetches the
 * post again and writes the returned state into the shared posts list and, while the holder still
 * shows that post, into its fields before the slots are redrawn.
 */
package com.belnelin.moimomentapp.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonArray;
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

/**
 * Row order is the order of the posts list, and each row is one JSON object from it.
 */
public class SubscriptionsAdapter extends RecyclerView.Adapter<SubscriptionsAdapter.PostViewHolder> {
    private static final String TAG = "SubscriptionsAdapter";
    // Ключи всех доступных реакций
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
            "u1f611", "u1f633", "u1f645_0_m", "u1f645_0_w", "u1f648", "u1f649",
            "u1f6a9", "u1f6ad", "u1f6af", "u1f911", "u1f913", "u1f914",
            "u1f918_0", "u1f919_0", "u1f91d", "u1f91e_0", "u1f91f_0", "u1f921",
            "u1f923", "u1f924", "u1f925", "u1f926_0_m", "u1f926_0", "u1f928",
            "u1f92a", "u1f92b", "u1f92f", "u1f937_0_m", "u1f937_0_w", "u1f942",
            "u1f947", "u1f948", "u1f949", "u1f974", "u1f976", "u270a_0",
            "u270d_0", "u2728", "u2753", "u26a1"
    );

    // Дефолтные реакции
    private static final List<String> DEFAULT_REACTIONS = Arrays.asList("u2764", "u1f525", "u1f631");

    /**
     * Used for Glide loads, resource lookups, toasts, dialogs and starting other activities, so it
     * must be able to start activities.
     */
    private final Context context;
    /**
     * The shared backing list for all rows; holders read from it in bind and loadPostData writes
     * fresh reaction data back into it.
     */
    private final List<JsonObject> posts = new ArrayList<>();
    private final ApiHelper apiHelper;
    private final SessionManager sessionManager;

    public SubscriptionsAdapter(Context context) {
        this.context = context;
        // A shared instance from getInstance, not one owned by this adapter.
        this.apiHelper = ApiHelper.getInstance(context);
        this.sessionManager = new SessionManager(context);
    }

    public void clearPosts() {
        // A full notifyDataSetChanged is used because every row is gone and no single range
        // describes the change.
        posts.clear();
        notifyDataSetChanged();
    }

    /**
     * Each element must be a JSON object, or getAsJsonObject throws and the elements added before
     * it stay in the list without a notify call.
     */
    public void addPosts(JsonArray newPosts) {
        int startPosition = posts.size();
        for (int i = 0; i < newPosts.size(); i++) {
            posts.add(newPosts.get(i).getAsJsonObject());
        }
        // Appending keeps earlier positions, so only the new range is announced; with 30 rows
        // already present and 30 new ones, positions 30 to 59 are inserted, and an empty array
        // inserts a range of size zero.
        notifyItemRangeInserted(startPosition, newPosts.size());
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_subscription_post, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        // Rows are recycled, so one holder is bound to many posts over its life and bind must
        // reset every view and listener.
        JsonObject post = posts.get(position);
        holder.bind(post);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * userReaction and reactionCounts are read from the post's JsonObject in posts by bind(). A
     * reload after a click writes its values into that JsonObject, so a rebound row shows what the
     * server last said, and into these fields while the holder still shows that post.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        private final ImageView userAvatar;
        private final TextView userLogin;
        private final ImageView postImage;
        private final LinearLayout reactionsContainer;
        private final ImageView reaction1ImageView;
        private final ImageView reaction2ImageView;
        private final ImageView reaction3ImageView;
        private final ImageView moreReactionsButton;
        private final TextView postDescription;
        private final MaterialButton detailsButton;
        private String userReaction;
        private JsonObject reactionCounts;
        /** The post the holder shows now; a reply for another post doesn't touch its slots. */
        private int boundPostId;

        public PostViewHolder(@NonNull View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.userAvatar);
            userLogin = itemView.findViewById(R.id.userLogin);
            postImage = itemView.findViewById(R.id.postImage);
            reactionsContainer = itemView.findViewById(R.id.reactionsContainer);
            reaction1ImageView = itemView.findViewById(R.id.reaction1ImageView);
            reaction2ImageView = itemView.findViewById(R.id.reaction2ImageView);
            reaction3ImageView = itemView.findViewById(R.id.reaction3ImageView);
            moreReactionsButton = itemView.findViewById(R.id.moreReactionsButton);
            postDescription = itemView.findViewById(R.id.postDescription);
            detailsButton = itemView.findViewById(R.id.detailsButton);
        }

        /**
         * Every optional field falls back to a value here, so a post with missing or null keys
         * still binds; only post_id missing gives -1, which is then sent as-is in reaction
         * requests.
         */
        public void bind(JsonObject post) {
            int postId = post.has("post_id") ? post.get("post_id").getAsInt() : -1;
            // Set before any request can be sent, so replies for the previous post are told apart
            // from replies for this one.
            boundPostId = postId;
            String photoUrl = post.has("photo_url") && !post.get("photo_url").isJsonNull() ? post.get("photo_url").getAsString() : null;
            String userLoginStr = post.has("user_login") ? post.get("user_login").getAsString() : "";
            String mediumAvatarUrl = post.has("user_medium_avatar_url") && !post.get("user_medium_avatar_url").isJsonNull() ? post.get("user_medium_avatar_url").getAsString() : null;
            String description = post.has("description") && !post.get("description").isJsonNull() ? post.get("description").getAsString() : "";
            userReaction = post.has("user_reaction") && !post.get("user_reaction").isJsonNull() ? post.get("user_reaction").getAsString() : null;
            // The reaction_counts object is used in place, not copied, so it is the same object
            // that posts holds.
            reactionCounts = post.has("reaction_counts") && !post.get("reaction_counts").isJsonNull() ? post.getAsJsonObject("reaction_counts") : new JsonObject();

            // Загрузка аватара пользователя
            Glide.with(context)
                    .load(mediumAvatarUrl)
                    .placeholder(R.drawable.avatar1024na1024)
                    .error(R.drawable.avatar1024na1024)
                    .circleCrop()
                    .into(userAvatar);

            userLogin.setText(userLoginStr);

            // Загрузка изображения поста
            Glide.with(context)
                    .load(photoUrl)
                    .placeholder(R.drawable.avatar1024na1024)
                    .error(R.drawable.avatar1024na1024)
                    .into(postImage);

            // Установка описания
            postDescription.setText(description.isEmpty() ? "Описание отсутствует" : description);

            // Обработчики кликов для аватара и логина
            userAvatar.setOnClickListener(v -> {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("login", userLoginStr);
                // With these flags an existing ProfileActivity in the task is brought to the
                // front, and any activities above it are closed, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            });

            userLogin.setOnClickListener(v -> {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("login", userLoginStr);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            });

            // Обновление UI реакций
            updateReactionsUI();

            // Обработчики для кнопок реакций
            // The key is looked up when the click happens, not at bind time. A click after a
            // reload therefore uses whichever reaction the slot shows at that moment.
            reaction1ImageView.setOnClickListener(v -> handleReactionClick(getReactionAtPosition(0), postId));
            reaction2ImageView.setOnClickListener(v -> handleReactionClick(getReactionAtPosition(1), postId));
            reaction3ImageView.setOnClickListener(v -> handleReactionClick(getReactionAtPosition(2), postId));
            // The sheet gets postId from this bind; if the row is rebound while the sheet is open,
            // a pick still applies to the post it was opened for.
            moreReactionsButton.setOnClickListener(v -> showReactionsBottomSheet(postId));

            // Обработчик для кнопки Подробнее
            detailsButton.setOnClickListener(v -> {
                Intent intent = new Intent(context, PostDetailActivity.class);
                // Passes the values read at bind time, so the details screen shows what this row
                // showed, even an empty description.
                intent.putExtra("postId", postId);
                intent.putExtra("imageUrl", photoUrl);
                intent.putExtra("description", description);
                context.startActivity(intent);
            });
        }

        /**
         * Draws the three slots from userReaction and reactionCounts; it must run after any change
         * to those fields, because nothing else refreshes the slot images.
         */
        private void updateReactionsUI() {
            List<String> topReactions = getTopReactions();
            ImageView[] reactionViews = {reaction1ImageView, reaction2ImageView, reaction3ImageView};

            for (int i = 0; i < reactionViews.length; i++) {
                ImageView reactionView = reactionViews[i];

                // Slot i shows the i-th key from getTopReactions, and a slot with no key is
                // hidden.
                if (i < topReactions.size()) {
                    String reaction = topReactions.get(i);
                    String replacedReaction = reaction.replace(".", "_");
                    // A dot in the key becomes an underscore to form a drawable name, which is
                    // looked up by name at run time; 0 means no such drawable.
                    int resourceId = context.getResources().getIdentifier(replacedReaction, "drawable", context.getPackageName());
                    if (resourceId != 0) {
                        reactionView.setImageResource(resourceId);
                    } else {
                        reactionView.setImageResource(R.drawable.avatar1024na1024);
                        Log.e(TAG, "Ресурс не найден для реакции: " + replacedReaction);
                    }

                    // The highlight marks the signed-in user's own reaction, and only a slot whose
                    // key equals it exactly gets the active background.
                    if (reaction.equals(userReaction)) {
                        reactionView.setBackgroundResource(R.drawable.active_circle_background);
                    } else {
                        reactionView.setBackgroundResource(R.drawable.circle_background);
                    }

                    reactionView.setVisibility(View.VISIBLE);
                } else {
                    reactionView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Returns up to three keys: the user's own reaction first, then the other counted keys
         * from highest count down, then DEFAULT_REACTIONS in their list order to fill the gaps.
         * Example: counts {u1f525: 5, u2764: 3, u1f602: 7} with userReaction u2764 give [u2764,
         * u1f602, u1f525]. Counts {u1f602: 2} with no user reaction give [u1f602, u2764, u1f525].
         */
        private List<String> getTopReactions() {
            List<String> topReactions = new ArrayList<>();
            // Empty or absent counts return the defaults straight away, without putting
            // userReaction first, so the user's key is highlighted only if it is one of the
            // defaults.
            if (reactionCounts == null || reactionCounts.size() == 0) {
                return new ArrayList<>(DEFAULT_REACTIONS);
            }

            if (userReaction != null && !userReaction.isEmpty()) {
                topReactions.add(userReaction);
            }

            List<Map.Entry<String, JsonElement>> reactionsList = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : reactionCounts.entrySet()) {
                // The user's key is left out here because it is already first, so it can't take
                // two slots.
                if (!entry.getKey().equals(userReaction)) {
                    reactionsList.add(entry);
                }
            }

            // Sorted from highest count down; entries with equal counts keep their order from the
            // JSON object, because List.sort is stable.
            reactionsList.sort((e1, e2) -> e2.getValue().getAsInt() - e1.getValue().getAsInt());
            for (Map.Entry<String, JsonElement> entry : reactionsList) {
                if (topReactions.size() < 3) {
                    topReactions.add(entry.getKey());
                }
            }

            // The contains check stops a default that is already shown from taking a second slot.
            for (String defaultReaction : DEFAULT_REACTIONS) {
                if (topReactions.size() >= 3) break;
                if (!topReactions.contains(defaultReaction)) {
                    topReactions.add(defaultReaction);
                }
            }

            return topReactions.subList(0, Math.min(3, topReactions.size()));
        }

        /**
         * Recomputed at click time from the current fields, so it names the key the slot was last
         * drawn with, as long as the fields haven't changed since the last redraw.
         */
        private String getReactionAtPosition(int position) {
            List<String> topReactions = getTopReactions();
            return position >= 0 && position < topReactions.size() ? topReactions.get(position) : null;
        }

        /**
         * A tap on the reaction the user already has removes it; any other key is sent as an add.
         * Either way the slots are redrawn only after the later reload, not straight after this
         * request.
         */
        private void handleReactionClick(String reactionKey, int postId) {
            // A slot index with no key gives null, and the tap is ignored.
            if (reactionKey == null) return;

            if (reactionKey.equals(userReaction)) {
                apiHelper.postRemoveReaction(
                        sessionManager.getLogin(),
                        sessionManager.getAuthToken(),
                        postId,
                        new ApiResponseListener() {
                            @Override
                            public void onSuccess(ApiResponse response) {
                                Log.d(TAG, "Реакция снята для postId: " + postId);
                                // Cleared only if the holder still shows this post, so a late
                                // reply can't wipe the reaction of a post that was bound to the
                                // holder since.
                                if (boundPostId == postId) userReaction = null;
                                // The reload brings back the counts, which are not changed
                                // locally.
                                loadPostData(postId);
                            }

                            @Override
                            public void onError(ApiResponse errorResponse) {
                                Log.e(TAG, "Ошибка удаления реакции: " + errorResponse.getFormattedErrorMessage());
                                // On failure nothing local has changed, so the slots still match
                                // the last known server state.
                                Toast.makeText(context, "Не удалось убрать реакцию", Toast.LENGTH_SHORT).show();
                            }
                        }
                );
            } else {
                apiHelper.postAddReaction(
                        sessionManager.getLogin(),
                        sessionManager.getAuthToken(),
                        postId,
                        reactionKey,
                        new ApiResponseListener() {
                            @Override
                            public void onSuccess(ApiResponse response) {
                                loadPostData(postId);
                            }

                            @Override
                            public void onError(ApiResponse errorResponse) {
                                Log.e(TAG, "Ошибка добавления реакции: " + errorResponse.getFormattedErrorMessage());
                                Toast.makeText(context, "Не удалось добавить реакцию", Toast.LENGTH_SHORT).show();
                            }
                        }
                );
            }
        }

        /**
         * Opens a five-column grid with every key in ALL_REACTIONS in list order, marking the
         * userReaction the holder has at the moment the sheet opens.
         */
        private void showReactionsBottomSheet(int postId) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
            bottomSheetDialog.setContentView(R.layout.bottom_sheet_reactions);

            RecyclerView reactionsRecyclerView = bottomSheetDialog.findViewById(R.id.reactionsRecyclerView);
            if (reactionsRecyclerView != null) {
                reactionsRecyclerView.setLayoutManager(new GridLayoutManager(context, 5));
                ReactionsAdapter reactionsAdapter = new ReactionsAdapter(
                        context,
                        ALL_REACTIONS,
                        userReaction,
                        reactionKey -> {
                            // A pick goes through the same add-or-remove logic as a slot tap, so
                            // picking the current reaction again removes it.
                            handleReactionClick(reactionKey, postId);
                            bottomSheetDialog.dismiss();
                        }
                );
                reactionsRecyclerView.setAdapter(reactionsAdapter);
            }
            bottomSheetDialog.show();
        }

        /**
         * Fetches one post and applies its user_reaction and reaction_counts to the list and, if
         * still bound, to this holder.
         */
        private void loadPostData(int postId) {
            apiHelper.postGetPostData(
                    sessionManager.getLogin(),
                    sessionManager.getAuthToken(),
                    postId,
                    new ApiResponseListener() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            try {
                                JsonObject data = response.getBody().getAsJsonObject("data");
                                // Every entry with this post_id is updated, so a duplicate post in
                                // the list gets the same state; Gson stores a missing value as
                                // JSON null, which bind reads as no reaction or empty counts.
                                for (JsonObject post : posts) {
                                    if (post.has("post_id") && post.get("post_id").getAsInt() == postId) {
                                        post.add("user_reaction", data.get("user_reaction"));
                                        post.add("reaction_counts", data.get("reaction_counts"));
                                    }
                                }
                                // The holder may show another post by now, after scrolling
                                if (boundPostId != postId) return;
                                // Read the same way as in bind, so a null or missing value means
                                // no reaction or empty counts.
                                userReaction = data.has("user_reaction") && !data.get("user_reaction").isJsonNull() ?
                                        data.get("user_reaction").getAsString() : null;
                                reactionCounts = data.has("reaction_counts") && !data.get("reaction_counts").isJsonNull() ?
                                        data.getAsJsonObject("reaction_counts") : new JsonObject();
                                updateReactionsUI();
                            } catch (Exception e) {
                                // Catches a reply without a data object or with unexpected types;
                                // the row then keeps what it showed before.
                                Log.e(TAG, "Ошибка обработки данных поста: " + e.getMessage(), e);
                            }
                        }

                        @Override
                        public void onError(ApiResponse errorResponse) {
                            // Only logged: the earlier add or remove succeeded, and the row shows
                            // stale reactions until it is rebound or tapped again.
                            Log.e(TAG, "Ошибка загрузки данных поста: " + errorResponse.getFormattedErrorMessage());
                        }
                    }
            );
        }
    }
}
