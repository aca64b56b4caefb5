/*
 * Shows energy and money pairs, one row per reward entry, inflated from red_item. Each row shows
 * the entry's energy and money followed by fixed unit suffixes. A null list yields no rows.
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
 * @Description: 能量与金额adapter
 */
public class RewardRecordSimpleAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The list is held by reference and never changed here, so its position order is the row
     * order.
     */
    private List<VirusHomeEntry.DataBean.RuleInfoBean.InviteExtractListBean> rewards;

    public RewardRecordSimpleAdapter(Context context, List<VirusHomeEntry.DataBean.RuleInfoBean.InviteExtractListBean> rewards) {
        this.context = context;
        this.rewards = rewards;
    }

    @NonNull
    @Override
    public RewardRecordSimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated against the parent without being attached, so the layout params
        // from the XML root are kept.
        View view = LayoutInflater.from(context).inflate(R.layout.red_item, parent, false);
        return new RewardRecordSimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because this adapter only ever creates RewardRecordSimpleViewHolder.
        bindViewHolder((RewardRecordSimpleViewHolder) holder, position);
    }

    public void bindViewHolder(@NonNull RewardRecordSimpleViewHolder holder, int position) {
        VirusHomeEntry.DataBean.RuleInfoBean.InviteExtractListBean reward = rewards.get(position);

        // For a null entry nothing is set, so a recycled row keeps its previous text.
        if (reward != null) {
            holder.powerText.setText(reward.getEnergy() + "能量");
            holder.moneyText.setText(reward.getMoney() + "元");
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so bindViewHolder never calls get on it.
        return rewards == null ? 0 : rewards.size();
    }

    public class RewardRecordSimpleViewHolder extends RecyclerView.ViewHolder {
        private TextView moneyText;
        private TextView powerText;

        public RewardRecordSimpleViewHolder(@NonNull View itemView) {
            super(itemView);

            moneyText = itemView.findViewById(R.id.tv_money);
            powerText = itemView.findViewById(R.id.tv_power);
        }
    }

}
