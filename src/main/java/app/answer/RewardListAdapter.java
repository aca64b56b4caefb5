/*
 * Inflates one reward row per list entry and fills it from the entry at that position: level
 * label, progress and secondary progress on the bar, and a count text. The list is held by
 * reference, not copied, so callers change it and then notify the adapter; a null list shows no
 * rows.
 */
package app.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.belvalix.answer.home.me.entity.RewardInfoEntity;

import java.util.List;

/**
 * The personal page's reward rows: each lucky-draw level with its progress (earned) and secondary
 * progress (already drawn). An entry that could not be read shows as an empty row.
 */
public class RewardListAdapter extends RecyclerView.Adapter<RewardListAdapter.ViewHolder> {
    private final List<RewardInfoEntity> data;
    private final Context context;

    public RewardListAdapter(List<RewardInfoEntity> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_reward_info, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows are recycled, so a null entry must clear every view; otherwise it would keep the
        // text and bar of the entry last bound to that holder.
        RewardInfoEntity entity = data.get(position);
        if (entity == null) {
            holder.level.setText("");
            holder.count.setText("");
            holder.progress.setProgress(0);
            holder.progress.setSecondaryProgress(0);
            return;
        }
        holder.level.setText(context.getString(R.string.reward_level, entity.getLevel()));
        holder.progress.setProgress(entity.getProgress());
        holder.progress.setSecondaryProgress(entity.getSecend_progress());
        // The denominator comes from the bar's own max rather than the entry, so progress 30 on a
        // bar with max 100 reads 30/100; a progress above the max still shows its own number, e.g.
        // 130/100, while the bar stops at full.
        holder.count.setText(entity.getProgress() + "/" + holder.progress.getMax());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up the three views once per inflated row, so binding only sets values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView level;
        ProgressBar progress;
        TextView count;

        ViewHolder(View itemView) {
            super(itemView);
            level = (TextView) itemView.findViewById(R.id.tv_reward_level);
            progress = (ProgressBar) itemView.findViewById(R.id.pb_reward);
            count = (TextView) itemView.findViewById(R.id.tv_reward_progress);
        }
    }
}
