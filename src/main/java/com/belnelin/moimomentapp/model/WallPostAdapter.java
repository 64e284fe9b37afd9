/*
 * Shows wall posts as photo tiles using the item_wall_post layout, loading each photo with Glide
 * and forwarding taps to an OnPostClickListener. Unlike the other adapters, it keeps one list
 * instance for its whole life and refreshes by changing that list's contents.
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

public class WallPostAdapter extends RecyclerView.Adapter<WallPostAdapter.WallPostViewHolder> {

    private final List<WallPost> posts;
    private final OnPostClickListener onPostClickListener;
    private final Context context;

    public WallPostAdapter(Context context, List<WallPost> posts, OnPostClickListener listener) {
        this.context = context;
        this.posts = posts;
        this.onPostClickListener = listener;
    }

    public List<WallPost> getPosts() {
        return posts;
    }

    public void updatePosts(List<WallPost> newPosts) {
        // clear then addAll mutates the list passed to the constructor, so that list must be
        // modifiable, and newPosts must not be the same list, or clear would empty it before the
        // copy.
        this.posts.clear();
        this.posts.addAll(newPosts);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WallPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation uses the parent's context, while the Glide request below uses the stored
        // context.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wall_post, parent, false);
        return new WallPostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WallPostViewHolder holder, int position) {
        WallPost post = posts.get(position);

        // Unlike the other adapters, distinct drawables mark the loading and failed states.
        Glide.with(context)
                .load(post.getPhotoUrl())
                .placeholder(R.drawable.placeholder_image)
                .error(R.drawable.error_image)
                .into(holder.postImage);

        // There is no null check here, so the listener must be non-null whenever rows can be
        // tapped.
        holder.itemView.setOnClickListener(v -> onPostClickListener.onPostClick(post));
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public interface OnPostClickListener {
        void onPostClick(WallPost post);
    }

    static class WallPostViewHolder extends RecyclerView.ViewHolder {
        ImageView postImage;

        WallPostViewHolder(View itemView) {
            super(itemView);
            // Requires item_wall_post to contain a view with the postImage ID; otherwise the field
            // is null and Glide has no target.
            postImage = itemView.findViewById(R.id.postImage);
        }
    }
}
