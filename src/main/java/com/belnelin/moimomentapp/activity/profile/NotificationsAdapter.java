/*
 * Shows a list of notifications, held as Gson objects, in a RecyclerView, with one row per
 * notification. Each row has a message whose reaction tokens become inline images, the related
 * user's login and avatar, and a thumbnail of the related post. setNotifications replaces the
 * whole list from a JsonArray and redraws it. onBindViewHolder passes each object to its holder's
 * bind, which sets or hides each view, so a recycled row does not show the previous notification's
 * user or post. Taps on the avatar or login send the login to the user listener, and taps on the
 * thumbnail send the post id and photo URL to the post listener.
 */
package com.belnelin.moimomentapp.activity.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belnelin.moimomentapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {
    
    /**
     * Indexed by adapter position; setNotifications refills this same list instead of replacing
     * it.
     */
    private List<JsonObject> notifications = new ArrayList<>();
    private final OnUserClickListener userClickListener;
    private final OnPostClickListener postClickListener;
    
    public interface OnUserClickListener {
        void onUserClick(String userLogin);
    }
    
    public interface OnPostClickListener {
        void onPostClick(int postId, String photoUrl);
    }
    
    public NotificationsAdapter(OnUserClickListener userClickListener, OnPostClickListener postClickListener) {
        this.userClickListener = userClickListener;
        this.postClickListener = postClickListener;
    }
    
    /**
     * getAsJsonObject throws IllegalStateException for any element that is not a JSON object, and
     * the list is already cleared by then. An empty array leaves an empty list.
     * notifyDataSetChanged redraws every row because no finer change information is worked out.
     */
    public void setNotifications(JsonArray notificationsArray) {
        notifications.clear();
        for (int i = 0; i < notificationsArray.size(); i++) {
            notifications.add(notificationsArray.get(i).getAsJsonObject());
        }
        notifyDataSetChanged();
    }
    
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notifications_item, parent, false);
        return new NotificationViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        // The position lies within 0 to getItemCount() minus 1, so it indexes straight into the
        // list.
        JsonObject notification = notifications.get(position);
        holder.bind(notification);
    }
    
    @Override
    public int getItemCount() {
        return notifications.size();
    }
    
    /**
     * Not static, because its click lambdas use the adapter's two listener fields.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarImage;
        private final TextView userLoginText;
        private final TextView messageText;
        private final ImageView postImage;
        
        /**
         * The views are looked up once per holder, so repeated bind calls reuse them.
         */
        public NotificationViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.notification_avatar);
            userLoginText = itemView.findViewById(R.id.notification_user_login);
            messageText = itemView.findViewById(R.id.notification_message);
            postImage = itemView.findViewById(R.id.notification_post_image);
        }
        
        public void bind(JsonObject notification) {
            // Set message with reaction processing
            if (notification.has("message") && !notification.get("message").isJsonNull()) {
                String message = notification.get("message").getAsString();
                // Process reactions in message text
                SpannableString spannableMessage = processReaction(message, itemView.getContext());
                messageText.setText(spannableMessage);
            } else {
                messageText.setText("");
            }
            
            // Set user info
            if (notification.has("related_user") && !notification.get("related_user").isJsonNull()) {
                JsonObject relatedUser = notification.getAsJsonObject("related_user");
                // Stays null when the login is missing or JSON null, and that later removes both
                // user click handlers.
                String userLogin = null;
                
                // Get login from related_user
                if (relatedUser.has("login") && !relatedUser.get("login").isJsonNull()) {
                    userLogin = relatedUser.get("login").getAsString();
                    userLoginText.setText(userLogin);
                    userLoginText.setVisibility(View.VISIBLE);
                } else {
                    // The view is hidden rather than emptied, so any login from an earlier binding
                    // stays in it but is not shown.
                    userLoginText.setVisibility(View.GONE);
                }
                
                // Get avatar from related_user
                if (relatedUser.has("medium_avatar_url") && !relatedUser.get("medium_avatar_url").isJsonNull()) {
                    // A new Glide load into the same ImageView replaces any earlier request for
                    // it, so a recycled row does not get the old avatar.
                    Glide.with(itemView.getContext())
                            .load(relatedUser.get("medium_avatar_url").getAsString())
                            .circleCrop()
                            .into(avatarImage);
                } else {
                    // Shown when there is no avatar URL. A load still running for the row's
                    // previous notification is cancelled first, or it would replace this picture.
                    Glide.with(itemView.getContext()).clear(avatarImage);
                    avatarImage.setImageResource(R.drawable.icon_bull_horn);
                }
                
                // Set click handlers for user
                if (userLogin != null) {
                    final String finalUserLogin = userLogin;
                    // The captured copy must be final for the lambdas; the avatar and the login
                    // both report the same login.
                    avatarImage.setOnClickListener(v -> userClickListener.onUserClick(finalUserLogin));
                    userLoginText.setOnClickListener(v -> userClickListener.onUserClick(finalUserLogin));
                } else {
                    // Without this, a recycled row would still open the profile of the user it
                    // showed before.
                    avatarImage.setOnClickListener(null);
                    userLoginText.setOnClickListener(null);
                }
            } else {
                // No user info - hide login, show default avatar
                userLoginText.setVisibility(View.GONE);
                Glide.with(itemView.getContext()).clear(avatarImage);
                avatarImage.setImageResource(R.drawable.icon_bull_horn);
                avatarImage.setOnClickListener(null);
                userLoginText.setOnClickListener(null);
            }
            
            // Set post image
            if (notification.has("related_post") && !notification.get("related_post").isJsonNull()) {
                JsonObject relatedPost = notification.getAsJsonObject("related_post");
                // Boxed so that a missing or JSON null id is null, which the click check below
                // relies on.
                Integer postId = null;
                String photoUrl = null;
                
                // Get related_post_id from root level
                if (notification.has("related_post_id") && !notification.get("related_post_id").isJsonNull()) {
                    // The id comes from the notification's top level, not from related_post;
                    // getAsInt throws if the value is not a number.
                    postId = notification.get("related_post_id").getAsInt();
                }
                
                // Get photo_url from related_post
                if (relatedPost.has("photo_url") && !relatedPost.get("photo_url").isJsonNull()) {
                    photoUrl = relatedPost.get("photo_url").getAsString();
                    Glide.with(itemView.getContext())
                            .load(photoUrl)
                            .into(postImage);
                    postImage.setVisibility(View.VISIBLE);
                } else {
                    postImage.setVisibility(View.GONE);
                }
                
                // While processing related_post clicks, we need post id, photo url
                if (postId != null && photoUrl != null) {
                    // For example, related_post_id 42 with a photo_url gives a tap that calls
                    // onPostClick(42, url); if either is missing, the thumbnail has no handler.
                    final int finalPostId = postId;
                    final String finalPhotoUrl = photoUrl;
                    postImage.setOnClickListener(v -> postClickListener.onPostClick(finalPostId, finalPhotoUrl));
                } else {
                    postImage.setOnClickListener(null);
                }
            } else {
                // With no related post, the thumbnail is hidden and its click handler from an
                // earlier binding is removed.
                postImage.setVisibility(View.GONE);
                postImage.setOnClickListener(null);
            }
        }
        
        /**
         * Replaces each ['u<hex>'] token, with an optional suffix such as _0, with an inline image
         * from the drawable of that name, so ['u1f44d_0'] uses drawable u1f44d_0. When no drawable
         * has that name, getIdentifier returns 0 and the token stays as plain text.
         */
        private SpannableString processReaction(String message, Context context) {
            // The text stays unchanged; images are laid over the token characters as spans, and a
            // message with no tokens comes back as plain text.
            SpannableString spannable = new SpannableString(message);
            
            // Look for pattern ['uXXX'] where XXX is hex code, maybe with a suffix like _0 or _0_m
            Pattern pattern = Pattern.compile("\\['u([0-9a-fA-F]+(?:_[0-9a-z]+)*)'\\]");
            Matcher matcher = pattern.matcher(message);
            
            while (matcher.find()) {
                String reactionCode = matcher.group(1);
                
                // Construct resource name (e.g., "1f600" -> "u1f600")
                String resourceName = "u" + reactionCode;
                
                // Get resource ID
                int resourceId = context.getResources().getIdentifier(
                        resourceName, "drawable", context.getPackageName());
                
                if (resourceId != 0) {
                    Drawable drawable = ContextCompat.getDrawable(context, resourceId);
                    if (drawable != null) {
                        // Get text size in pixels for proper sizing
                        int textSize = (int) messageText.getTextSize();
                        
                        // Set drawable bounds to match text size
                        drawable.setBounds(0, 0, textSize, textSize);
                        
                        // Use ALIGN_BASELINE to align emoji with text baseline
                        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                        
                        // The span covers the whole token, brackets and quotes included, so the
                        // image is shown in place of all those characters. For example, in "Liked
                        // ['u1f44d'] it" it covers characters 6 to 16. SPAN_EXCLUSIVE_EXCLUSIVE
                        // keeps text typed at either edge out of the span.
                        spannable.setSpan(imageSpan, matcher.start(), matcher.end(), 
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            
            return spannable;
        }
    }
}
