/*
 * Lists users in a RecyclerView with avatar, display name, login and a following marker, and
 * reports a tap by passing the tapped user's login to a callback. The adapter keeps the caller's
 * list reference, and updateUsers replaces it and rebinds everything. User is an immutable record
 * carrying exactly the fields a row displays.
 */
package com.belnelin.moimomentapp.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belnelin.moimomentapp.R;

import java.util.List;
import java.util.function.Consumer;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    /**
     * Replaced wholesale by updateUsers; a null list would make getItemCount throw.
     */
    private List<User> users;
    private final Context context;
    private final Consumer<String> onUserClickListener; // Слушатель для нажатий

    public UserAdapter(Context context, List<User> users, Consumer<String> onUserClickListener) {
        this.context = context;
        this.users = users;
        this.onUserClickListener = onUserClickListener;
    }

    public void updateUsers(List<User> newUsers) {
        this.users = newUsers;
        // Full-refresh notification: every visible row rebinds, with no per-item change
        // animations.
        notifyDataSetChanged();
    }

    /**
     * Returns the field itself rather than a copy; structural changes made through it must be
     * followed by a notify call so RecyclerView's item count stays consistent.
     */
    public List<User> getUsers() {
        return users;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        User user = users.get(position);
        // Both texts are set on every bind, so a recycled holder never shows the previous user's
        // name or login.
        holder.textViewDisplayName.setText(user.getDisplayName());
        holder.textViewLogin.setText(user.getLogin());
        // Используем Glide для загрузки аватара с заглушками
        Glide.with(context)
                .load(user.getAvatarUrl())
                .placeholder(R.drawable.avatar1024na1024) // Заглушка, пока изображение загружается
                .error(R.drawable.avatar1024na1024)       // Заглушка при ошибке загрузки
                .into(holder.imageViewAvatar);

        // Показываем статус подписки только для отслеживаемых пользователей
        holder.textViewFollowingStatus.setVisibility(user.isFollowing() ? View.VISIBLE : View.GONE);

        // Обработка нажатия на элемент списка, чтобы передать логин
        holder.itemView.setOnClickListener(v -> {
            if (onUserClickListener != null) {
                // The log line is inside the null check, so taps produce no log when no listener
                // is set.
                Log.d("UserAdapter", "Клик по пользователю с логином: " + user.getLogin());
                onUserClickListener.accept(user.getLogin());
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewAvatar;
        TextView textViewDisplayName;
        TextView textViewLogin;
        TextView textViewFollowingStatus;

        /**
         * Views are found once per holder; if item_user lacks one of the four IDs, that field
         * stays null and the next bind throws.
         */
        UserViewHolder(View itemView) {
            super(itemView);
            imageViewAvatar = itemView.findViewById(R.id.userAvatar);
            textViewDisplayName = itemView.findViewById(R.id.userDisplayName);
            textViewLogin = itemView.findViewById(R.id.userLogin);
            textViewFollowingStatus = itemView.findViewById(R.id.followingStatus);
        }
    }

    public static class User {
        private final String login;
        private final String displayName;
        private final String avatarUrl;
        /**
         * Read by onBindViewHolder to decide whether the following marker is visible.
         */
        private final boolean isFollowing;

        public User(String login, String displayName, String avatarUrl, boolean isFollowing) {
            this.login = login;
            this.displayName = displayName;
            this.avatarUrl = avatarUrl;
            this.isFollowing = isFollowing;
        }

        public String getLogin() {
            return login;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public boolean isFollowing() {
            return isFollowing;
        }
    }
}
