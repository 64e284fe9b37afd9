/*
 * Shows a list of posts as image cells in a RecyclerView, loading each post's image with Glide and
 * reporting taps through a callback. The adapter holds a reference to the caller's list, and
 * updatePosts swaps in a new list reference and forces every visible row to rebind. Post is the
 * immutable record each row reads from. Only its image URL is used for display, and the whole
 * object is passed to the click callback.
 */
package com.belnelin.moimomentapp.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belnelin.moimomentapp.R;

import java.util.List;
import java.util.function.Consumer;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {

    /**
     * Not final because updatePosts replaces it; it must not be null, since getItemCount calls
     * size on it.
     */
    private List<Post> posts;
    private final Context context;
    private final Consumer<Post> onPostClickListener;

    // Конструктор адаптера с параметром слушателя
    public PostAdapter(Context context, List<Post> posts, Consumer<Post> onPostClickListener) {
        this.context = context;
        this.posts = posts;
        this.onPostClickListener = onPostClickListener;
    }

    public void updatePosts(List<Post> newPosts) {
        this.posts = newPosts;
        // notifyDataSetChanged gives RecyclerView no diff, so all rows rebind and item animations
        // are skipped.
        notifyDataSetChanged();
    }

    public List<Post> getPosts() {
        return posts;
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_post, parent, false);
        return new PostViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        Post post = posts.get(position);

        // Placeholder and error use the same avatar drawable, so a failed load leaves the image
        // that was shown while loading.
        String fullImageUrl = post.getImageUrl();

        // Используем Glide для загрузки и кэширования изображения
        Glide.with(context)
                .load(fullImageUrl)
                .placeholder(R.drawable.avatar1024na1024) // Заглушка на время загрузки
                .error(R.drawable.avatar1024na1024)       // Заглушка в случае ошибки
                .into(holder.imageView);

        // Обработчик нажатия на элемент
        holder.itemView.setOnClickListener(v -> {
            if (onPostClickListener != null) {
                onPostClickListener.accept(post); // Вызываем слушатель с объектом Post
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    // Вложенный класс ViewHolder
    static class PostViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder so binding does not repeat findViewById; item_post must
         * contain postImageView.
         */
        ImageView imageView;

        PostViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.postImageView);
        }
    }

    // Вложенный класс Post для представления данных поста
    public static class Post {
        private final int postId;
        private final String description;
        private final String imageUrl;
        private final String datePublished;

        public Post(int postId, String description, String imageUrl, String datePublished) {
            this.postId = postId;
            this.description = description;
            this.imageUrl = imageUrl;
            this.datePublished = datePublished;
        }

        public int getPostId() {
            return postId;
        }

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getDatePublished() {
            return datePublished;
        }
    }
}
