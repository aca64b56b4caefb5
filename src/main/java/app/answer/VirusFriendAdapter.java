/*
 * Shows a fixed row of three friend slots. Position 2, and any position past the end of the list,
 * shows an empty slot whose tap logs an event and starts an invite. Other positions show the
 * friend's head image, name and today's contribution; a tap logs an event and posts a
 * MessageEvent. Friends with status 0 also get a help icon that opens a message dialog. Each bind
 * starts the connecting-line animation, and setFriends swaps the list and rebinds all slots.
 */
package app.answer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
 * @Description: 徒弟头像adapter
 */
public class VirusFriendAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Read on every bind, where size() is called, so the list must be non-null once binding
     * starts.
     */
    private List<VirusHomeEntry.DataBean.Friend> friends;

    public VirusFriendAdapter(Context context, List<VirusHomeEntry.DataBean.Friend> friends) {
        this.context = context;
        this.friends = friends;
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.virus_home_item, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FriendViewHolder) holder, position);
    }

    public void bindViewHolder(@NonNull FriendViewHolder holder, int position) {
        // Position 2 is always the invite slot, whatever the list size. With 1 friend, position 0
        // shows that friend and positions 1 and 2 are empty. With 5 friends, only positions 0 and
        // 1 show friends.
        if (position == 2 || position > friends.size() - 1) {
            // INVISIBLE keeps the slot's size so the three slots stay aligned, while the help icon
            // is removed with GONE.
            holder.headImage.setVisibility(View.INVISIBLE);
            holder.nameText.setVisibility(View.INVISIBLE);
            holder.powerText.setVisibility(View.INVISIBLE);
            holder.helpImage.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeat taps that isFastClick reports for this view id are dropped.
                    if (ClickUtils.isFastClick(view.getId())) {
                        return;
                    }

                    StatUtils.onEvent("u_click_invite_item", null);
                    InviteHelper.startInvite(context);
                }
            });
        } else {
            // Visibility is set again because a recycled holder may have shown an empty slot
            // before. The help icon is set separately below.
            holder.headImage.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.powerText.setVisibility(View.VISIBLE);

            final VirusHomeEntry.DataBean.Friend friend = friends.get(position);
            // A null head URL shows the default drawable; otherwise ImageLoader loads the URL with
            // that drawable as its fallback.
            if (friend.getHead() != null) {
                ImageLoader.loadImage(holder.headImage, friend.getHead(), R.drawable.default_bg);
            } else {
                holder.headImage.setImageResource(R.drawable.default_bg);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isFastClick(view.getId())) {
                        return;
                    }

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("status", "one");
                    StatUtils.onEvent("u_click_all_apprentice_item", hashMap);

                    // This posts MessageEvent 9 with "1", while VirusInviteAdapter posts "2" for
                    // its own slots.
                    EventBus.getDefault().post(new MessageEvent(9, "1"));
                }
            });

            // Only status 0 shows the help icon. Any other status hides it, so a recycled holder
            // does not keep it.
            if (friend.getStatus() == 0) {
                holder.helpImage.setVisibility(View.VISIBLE);
                holder.helpImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isFastClick(view.getId())) {
                            return;
                        }

                        StatUtils.onEvent("u_click_not_ready", null);
                        // The dialog gets 1 as its third argument here, where VirusInviteAdapter
                        // passes 2.
                        DialogHelper.showMessageDialog(context, friend.getMsg(), 1);
                    }
                });
            } else {
                holder.helpImage.setVisibility(View.GONE);
            }

            holder.powerText.setText("今日贡献: " + friend.getToday_contribute() + "能量");

            holder.nameText.setText(friend.getName());
        }

        // The cast requires the line image's drawable to be an AnimationDrawable, if it has one. A
        // null drawable is skipped, and this runs for filled and empty slots alike.
        AnimationDrawable animationDrawable = (AnimationDrawable) holder.lineAnim.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    /**
     * notifyDataSetChanged rebinds all three slots against the new list.
     */
    public void setFriends(List<VirusHomeEntry.DataBean.Friend> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always three slots, whatever the list size, which is why bindViewHolder guards positions
        // past the end of the list.
        return 3;
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder {
        private ImageView lineAnim;
        private CircleImageView headImage;
        private TextView nameText;
        private StrokeTextView1 powerText;
        private ImageView helpImage;

        public FriendViewHolder(@NonNull View itemView) {
            super(itemView);

            lineAnim = itemView.findViewById(R.id.line_anim);
            headImage = itemView.findViewById(R.id.img_head);
            nameText = itemView.findViewById(R.id.tv_name);
            powerText = itemView.findViewById(R.id.tv_power);
            helpImage = itemView.findViewById(R.id.img_help);
        }
    }
}
