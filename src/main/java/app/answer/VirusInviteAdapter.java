/*
 * Shows a fixed grid of six invitee slots from a friends list, inflated from virus_home_item2.
 * Filled slots show the head image and today's contribution, log an event and post a MessageEvent
 * on tap, and show a help icon for status 0. Slots past the end of the list are blanked, and
 * tapping one shows a fixed toast. setFriends swaps the list and rebinds all six slots.
 */
package app.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.liquid.box.customview.CircleImageView;
import com.liquid.box.message.MessageEvent;
import com.belvalix.answer.customview.StrokeTextView1;
import com.belvalix.answer.home.virus.entry.VirusHomeEntry;

import java.util.HashMap;
import java.util.List;

/**
 * @Description: 徒孙头像adapter
 */
public class VirusInviteAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * size() is called on every bind, so the list must be non-null once binding starts.
     */
    private List<VirusHomeEntry.DataBean.Friend> friends;

    public VirusInviteAdapter(Context context, List<VirusHomeEntry.DataBean.Friend> friends) {
        this.context = context;
        this.friends = friends;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.virus_home_item2, parent, false);
        return new InviteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((InviteViewHolder) holder, position);
    }

    public void bindViewHolder(@NonNull final InviteViewHolder holder, int position) {
        // Unlike VirusFriendAdapter, no position is reserved. With 2 friends, positions 0 and 1
        // are filled and 2 to 5 are empty.
        if (position > friends.size() - 1) {
            holder.headImage.setVisibility(View.INVISIBLE);
            holder.powerText.setVisibility(View.INVISIBLE);
            holder.helpImage.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isFastClick(view.getId())) {
                        return;
                    }

                    // The toast uses the context from ContextHolder.get() rather than the
                    // adapter's own context.
                    ToastHelper.showToast(ContextHolder.get(), "徒弟招募的玩家，成为您的徒孙", 1);
                }
            });
        } else {
            // Visibility is reset because a recycled holder may have been an empty slot.
            holder.headImage.setVisibility(View.VISIBLE);
            holder.powerText.setVisibility(View.VISIBLE);

            final VirusHomeEntry.DataBean.Friend friend = friends.get(position);
            // For a null entry the slot is made visible, but its image, text and listeners are not
            // bound again.
            if (friend != null) {
                if (friend.getHead() != null) {
                    ImageLoader.loadImage(holder.headImage, friend.getHead(), R.drawable.default_bg);
                } else {
                    holder.headImage.setImageResource(R.drawable.default_bg);
                }

                // Status 0 alone shows the help icon. Any other status hides it so a recycled
                // holder does not keep it.
                if (friend.getStatus() == 0) {
                    holder.helpImage.setVisibility(View.VISIBLE);

                    holder.helpImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ClickUtils.isFastClick(view.getId())) {
                                return;
                            }

                            StatUtils.onEvent("u_click_not_ready", null);
                            // The message dialog gets 2 as its third argument, where
                            // VirusFriendAdapter passes 1.
                            DialogHelper.showMessageDialog(context, friend.getMsg(), 2);
                        }
                    });
                } else {
                    holder.helpImage.setVisibility(View.GONE);
                }

                // The contribution is shown with only a unit suffix and no leading label, unlike
                // the friend slots.
                holder.powerText.setText(friend.getToday_contribute() + "能量");

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick(view.getId())) {
                            return;
                        }

                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("status", "two");
                        StatUtils.onEvent("u_click_all_apprentice_item", hashMap);

                        // Posts MessageEvent 9 with "2", which sets these taps apart from the "1"
                        // sent by VirusFriendAdapter.
                        EventBus.getDefault().post(new MessageEvent(9, "2"));
                    }
                });
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds all six slots against the new list.
     */
    public void setFriends(List<VirusHomeEntry.DataBean.Friend> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always six slots, whatever the list size, which is why bindViewHolder checks for
        // positions past the end.
        return 6;
    }

    public class InviteViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView headImage;
        private StrokeTextView1 powerText;
        private ImageView helpImage;

        public InviteViewHolder(@NonNull View itemView) {
            super(itemView);

            headImage = itemView.findViewById(R.id.img_head);
            powerText = itemView.findViewById(R.id.tv_power);
            helpImage = itemView.findViewById(R.id.img_help);
        }
    }
}
