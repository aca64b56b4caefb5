/*
 * Lists reward boxes. Each row loads an icon, shows HTML top and bottom text, and colors its
 * button by button_status: 0 and 1 are gray, 2 is red. Only a status-2 button acts on tap: it
 * tells the OnBoxOpenedListener with true, then starts DailyLottieActivity from the app's current
 * activity.
 */
package app.answer;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.belvalix.answer.home.answer.DailyLottieActivity;
import com.belvalix.answer.home.answer.entity.LottieEntry;

import java.util.List;

public class BoxRewardAdapter extends RecyclerView.Adapter {
    public OnBoxOpenedListener listener;
    /**
     * Held by reference; a null list gives zero rows.
     */
    private List<LottieEntry.DataBean.LuckyListBean> rewards;
    private Context context;

    public void setListener(OnBoxOpenedListener listener) {
        this.listener = listener;
    }

    public BoxRewardAdapter(Context context, List<LottieEntry.DataBean.LuckyListBean> rewards) {
        this.context = context;
        this.rewards = rewards;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createRewardViewHolder(parent, viewType);
    }

    @NonNull
    public BoxRewardViewHolder createRewardViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.box_reward_dialog_item, parent, false);
        return new BoxRewardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindRewardItem((BoxRewardViewHolder) holder, position);
    }

    /**
     * A null entry binds nothing, so a recycled holder keeps the image and text of its last item.
     * A status other than 0, 1 or 2 leaves the button background as it was.
     */
    public void bindRewardItem(@NonNull final BoxRewardViewHolder holder, final int position) {
        final LottieEntry.DataBean.LuckyListBean data = rewards.get(position);
        if (data != null) {
            ImageUtils.load(holder.iconView, data.getBox_icon());
            holder.buttonText.setText(data.getButton_desc());
            holder.bottomText.setText(Html.fromHtml(data.getBottom_desc()));
            holder.topText.setText(Html.fromHtml(data.getTop_desc()));
            switch (data.getButton_status()) {
                case 0:
                case 1:
                    holder.buttonText.setBackgroundResource(R.drawable.box_status_gray);
                    break;
                case 2:
                    holder.buttonText.setBackgroundResource(R.drawable.box_status_red);
                    break;
            }

            // The handler reads button_status from the captured entry when tapped. Statuses 0 and
            // 1 fall through with no action, as does any other unlisted value.
            holder.buttonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.log("jdoe", "data.getButton_action()" + data.getButton_action());
                    switch (data.getButton_status()) {
                        case 2:
                            // The listener is called before the activity starts. If no listener is
                            // set, the activity still starts.
                            if (BoxRewardAdapter.this.listener != null) {
                                BoxRewardAdapter.this.listener.onBoxOpened(true);
                            }
                            AppRuntime.getInstance().getCurrentActivity().startActivity(new Intent(AppRuntime.getInstance().getCurrentActivity(), DailyLottieActivity.class));
                            break;
                        case 0:
                        case 1:
                            break;
                    }
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return rewards == null ? 0 : rewards.size();
    }

    /**
     * Called with true when a status-2 box button is tapped.
     */
    public interface OnBoxOpenedListener {
        void onBoxOpened(boolean result);
    }

    /**
     * Caches the four views a reward row fills, looked up once per created row.
     */
    public class BoxRewardViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView topText;
        private TextView bottomText;
        private TextView buttonText;

        public BoxRewardViewHolder(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.img_level);
            topText = itemView.findViewById(R.id.tv_title);
            bottomText = itemView.findViewById(R.id.tv_desc);
            buttonText = itemView.findViewById(R.id.tv_btn);
        }
    }
}
