/*
 * Binds the rows of a PK question and keeps their state on the item objects themselves. A click on
 * a clickable row goes to the listener by index, and the caller then calls setSelectedPosition to
 * lock the rows and mark the pick. Later, showResult copies the pick onto the user flag, sets the
 * robot flag and switches the binding to result colours. setData and clearAnswers reset that
 * switch for the next question.
 */
package com.belvalix.answer.home.pk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.R;
import com.belvalix.answer.home.pk.entity.SelectionsData;

import java.util.ArrayList;
import java.util.List;

import ddcg.ImageLoader;

/**
 * The answer rows of a PK question. A click on a clickable row is handed to the listener; the
 * user's pick is then marked, and once the result is shown the right answer turns green, wrong
 * picks red, and the user's and the robot's icons show on the rows they picked.
 */
public class SelectionsAdapter extends RecyclerView.Adapter<SelectionsAdapter.ViewHolder> {
    private final Context context;
    private final List<SelectionsData> data = new ArrayList<>();
    /**
     * Switches onBindViewHolder between pick colours and result colours; it is reset whenever the
     * rows are replaced or cleared, so a new question isn't drawn with the last result.
     */
    private boolean resultShown = false;
    /**
     * Null until set, and clicks are ignored while it is null.
     */
    private OnSelectionClickListener listener;

    public interface OnSelectionClickListener {
        void onSelectionClick(int index);
    }

    public SelectionsAdapter(Context context) {
        this.context = context;
    }

    public void setOnSelectionClickListener(OnSelectionClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<SelectionsData> list) {
        data.clear();
        // The adapter keeps its own list, but the items are the caller's objects and the methods
        // below change them in place.
        data.addAll(list);
        resultShown = false;
        notifyDataSetChanged();
    }

    public void clearAnswers() {
        data.clear();
        resultShown = false;
        notifyDataSetChanged();
    }

    /**
     * Marks the user's pick; no row can be picked after it.
     */
    public void setSelectedPosition(int position) {
        // Locks every row and marks only the picked one. A position outside the list, such as -1,
        // locks all rows and marks none.
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setClickable(false);
            data.get(i).setShowClickStatus(i == position);
        }
        notifyDataSetChanged();
    }

    /**
     * Reveals the right answer and both players' picks.
     */
    public void showResult() {
        resultShown = true;
        for (int i = 0; i < data.size(); i++) {
            SelectionsData item = data.get(i);
            item.setClickable(false);
            // The user's icon goes on the row marked by setSelectedPosition; with no pick, no row
            // gets it.
            item.setShowUserClickStatus(item.isShowClickStatus());
            // Each item carries the robot's chosen index, so only the row whose own index matches
            // gets the robot flag: with a robot pick of 2, only row 2.
            item.setShowRebotClickStatus(item.getRebotPosition() == i);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first right position any row carries, skipping -1 which marks a row that carries
     * none, or -1 when no row has one or the list is empty.
     */
    public int getRightPosition() {
        for (SelectionsData item : data) {
            if (item.getRightPosition() != -1) {
                return item.getRightPosition();
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pk_selection, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SelectionsData item = data.get(position);
        holder.name.setText(item.getAnswer_name());
        // Defaults are set on every bind because holders are recycled and would otherwise keep
        // another row's colours.
        int background = Color.WHITE;
        int textColor = Color.parseColor("#333333");
        if (resultShown) {
            // A row is a wrong pick when the user picked it but it isn't the right one, or when
            // the robot picked it and the robot was wrong.
            boolean wrongPick = (item.isShowUserClickStatus() && item.getRightPosition() != position)
                    || (item.isShowRebotClickStatus() && !item.isRebotRight());
            // The right row is checked first, so it is green even when a player picked it. With
            // right answer 1 and the user on 3, row 1 is green and row 3 red.
            if (item.getRightPosition() == position) {
                background = Color.parseColor("#43A047");
                textColor = Color.WHITE;
            } else if (wrongPick) {
                background = Color.parseColor("#E53935");
                textColor = Color.WHITE;
            }
        } else if (item.isShowClickStatus()) {
            // Before the result only the user's pick is highlighted, in amber.
            background = Color.parseColor("#FFC107");
        }
        holder.itemView.setBackgroundColor(background);
        holder.name.setTextColor(textColor);
        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not they
        // show an icon.
        holder.userIcon.setVisibility(item.isShowUserClickStatus() ? View.VISIBLE : View.INVISIBLE);
        holder.rebotIcon.setVisibility(item.isShowRebotClickStatus() ? View.VISIBLE : View.INVISIBLE);
        // Images load only for visible icons; a hidden icon may still hold a recycled image, which
        // stays out of sight.
        if (item.isShowUserClickStatus()) {
            ImageLoader.loadWithPlaceholder(holder.userIcon, item.getUserIcon(), R.drawable.avatar_default);
        }
        if (item.isShowRebotClickStatus()) {
            ImageLoader.loadWithPlaceholder(holder.rebotIcon, item.getRebotIcon(), R.drawable.avatar_default);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at click time rather than taken from the bound position,
                // because rows may have moved since binding. NO_POSITION during a layout change is
                // ignored, and the clickable check drops clicks once a pick or result has locked
                // the rows.
                int index = holder.getAdapterPosition();
                if (listener != null && index != RecyclerView.NO_POSITION && data.get(index).isClickable()) {
                    listener.onSelectionClick(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's three views once, so binding doesn't search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView userIcon;
        ImageView rebotIcon;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.selection_name);
            userIcon = itemView.findViewById(R.id.selection_user_icon);
            rebotIcon = itemView.findViewById(R.id.selection_rebot_icon);
        }
    }
}
