/*
 * Displays reaction icons, one per reaction code, highlighting the one the current user has chosen
 * and reporting taps with the tapped code. Each code is mapped to a drawable by name at bind time,
 * with a default image when no drawable matches. The code list and the selected reaction are fixed
 * at construction and have no setters, so showing a different selection requires a new adapter.
 */
package com.belnelin.moimomentapp.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belnelin.moimomentapp.R;

import java.util.List;
import java.util.function.Consumer;

public class ReactionsAdapter extends RecyclerView.Adapter<ReactionsAdapter.ReactionViewHolder> {

    private final Context context;
    private final List<String> reactionCodes;
    private final String userReaction;
    private static final String TAG = "ReactionsAdapter";
    private final Consumer<String> onReactionClickListener;

    public ReactionsAdapter(Context context, List<String> reactionCodes, String userReaction, Consumer<String> onReactionClickListener) {
        this.context = context;
        this.reactionCodes = reactionCodes;
        this.userReaction = userReaction;
        this.onReactionClickListener = onReactionClickListener;
    }

    @NonNull
    @Override
    public ReactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_reaction, parent, false);
        return new ReactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReactionViewHolder holder, int position) {
        String reactionCode = reactionCodes.get(position);
        // Resource names cannot contain dots, so dots become underscores; for example, a code
        // "a.b" is looked up as drawable a_b.
        String resourceName = reactionCode.replace(".", "_");

        Log.d(TAG, "Попытка загрузки ресурса: " + resourceName);

        // getIdentifier resolves by name at runtime and returns 0 when no drawable of that name
        // exists in this package.
        int resId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());

        if (resId != 0) {
            holder.imageView.setImageResource(resId);
            Log.d(TAG, "Успешно загружен ресурс: " + resourceName + ", resId: " + resId);
        } else {
            // Заглушка, если ресурс не найден
            holder.imageView.setImageResource(R.drawable.avatar1024na1024);
            Log.e(TAG, "Ресурс не найден для реакции: " + resourceName);
        }

        // Устанавливаем фон для текущей реакции пользователя
        if (reactionCode.equals(userReaction)) {
            // Both branches set the background because a recycled holder would otherwise keep the
            // previous row's highlight.
            holder.imageView.setBackgroundResource(R.drawable.active_circle_background);
        } else {
            holder.imageView.setBackgroundResource(R.drawable.circle_background);
        }

        // Обработчик нажатия на реакцию
        holder.imageView.setOnClickListener(v -> {
            if (onReactionClickListener != null) {
                onReactionClickListener.accept(reactionCode);
            }
        });
    }

    @Override
    public int getItemCount() {
        return reactionCodes.size();
    }

    static class ReactionViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ReactionViewHolder(View itemView) {
            super(itemView);
            // The item view itself is the ImageView, so item_reaction's root must be an ImageView
            // or this cast throws.
            imageView = (ImageView) itemView;
        }
    }
}
