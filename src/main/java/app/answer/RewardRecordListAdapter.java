/*
 * Shows a list of energy and money pairs, one row per reward entry, inflated from red_item2. Each
 * row shows the entry's energy and money, each followed by a fixed unit suffix. A null list shows
 * no rows.
 */
package app.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.belvalix.answer.home.virus.entry.VirusHomeEntry;

import java.util.List;

/**
 * @Description: 能量与金额列表adapter
 */
public class RewardRecordListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The list is kept by reference and only read, so changes to it appear only after the caller
     * notifies the adapter.
     */
    private List<VirusHomeEntry.DataBean.RuleInfoBean.InviteExtractListBean> rewards;

    public RewardRecordListAdapter(Context context, List<VirusHomeEntry.DataBean.RuleInfoBean.InviteExtractListBean> rewards) {
        this.context = context;
        this.rewards = rewards;
    }

    @NonNull
    @Override
    public RewardRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching keeps the root's layout params and
        // leaves adding the view to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.red_item2, parent, false);
        return new RewardRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder here creates only RewardRecordViewHolder.
        bindViewHolder((RewardRecordViewHolder) holder, position);
    }

    public void bindViewHolder(@NonNull RewardRecordViewHolder holder, int position) {
        VirusHomeEntry.DataBean.RuleInfoBean.InviteExtractListBean reward = rewards.get(position);

        // A null entry leaves the recycled row's earlier text in place.
        if (reward != null) {
            holder.powerText.setText(reward.getEnergy() + "能量");
            holder.moneyText.setText(reward.getMoney() + "元");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound and get is never called.
        return rewards == null ? 0 : rewards.size();
    }

    public class RewardRecordViewHolder extends RecyclerView.ViewHolder {
        private TextView moneyText;
        private TextView powerText;

        public RewardRecordViewHolder(@NonNull View itemView) {
            super(itemView);

            moneyText = itemView.findViewById(R.id.tv_money);
            powerText = itemView.findViewById(R.id.tv_power);
        }
    }

}
