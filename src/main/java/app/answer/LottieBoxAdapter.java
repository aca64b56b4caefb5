/*
 * Shows the list of lucky boxes. Each row has an icon, HTML title and description, a button
 * colored by button_status, an optional help icon and, when expire_time is positive, its own
 * countdown. Each countdown is a CountDownTimer owned by the row's holder; bindBox cancels the
 * holder's old timer and setBoxList cancels the timers of every holder ever created. Tapping a row
 * branches on button_status and button_action to show a toast, request the box open from the
 * server, post an EventBus message or show a dialog. A successful open refreshes the account,
 * posts a BoxGuideMessage and shows the reward dialog.
 */
package app.answer;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.box.R;
import com.liquid.box.message.BoxGuideMessage;
import com.liquid.box.message.MessageEvent;
import com.belvalix.answer.home.answer.entity.LottieEntry;
import com.belvalix.answer.home.answer.entity.LottieRewardEntry;

import ddcg.DialogHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LottieBoxAdapter extends RecyclerView.Adapter {
    /**
     * Replaced by setBoxList; a null list gives zero rows.
     */
    private List<LottieEntry.DataBean.LuckyListBean> boxList;
    /**
     * Every holder made, so setBoxList can cancel each one's timer.
     */
    private final List<LottieBoxViewHolder> holders = new ArrayList<>();
    private Context context;
    private boolean cancelRequested = false;

    public LottieBoxAdapter(Context context, List<LottieEntry.DataBean.LuckyListBean> boxList) {
        this.context = context;
        this.boxList = boxList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBoxViewHolder(parent, viewType);
    }

    @NonNull
    public LottieBoxViewHolder createBoxViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each new holder is also recorded in holders so its timer can be reached later. The list
        // keeps holders for the adapter's lifetime.
        LottieBoxViewHolder holder = new LottieBoxViewHolder(LayoutInflater.from(context).inflate(R.layout.lottie_box_item, parent, false));
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindBox((LottieBoxViewHolder) holder, position);
    }

    public void bindBox(@NonNull LottieBoxViewHolder holder, final int position) {
        final LottieEntry.DataBean.LuckyListBean item = boxList.get(position);
        // A recycled holder's countdown belongs to the item it showed before.
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }

        if (item != null) {
            ImageUtils.load(holder.iconView, item.getBox_icon());
            holder.buttonView.setText(item.getButton_desc());
            holder.descView.setText(Html.fromHtml(item.getBottom_desc()));
            holder.titleView.setText(Html.fromHtml(item.getTop_desc()));
            // Background by status: 0 is gray, 1 is blue and 2 is red. Any other value keeps the
            // recycled holder's previous background.
            switch (item.getButton_status()) {
                case 0:
                    holder.buttonView.setBackgroundResource(R.drawable.box_status_gray);
                    break;
                case 1:
                    holder.buttonView.setBackgroundResource(R.drawable.box_status_blue);
                    break;
                case 2:
                    holder.buttonView.setBackgroundResource(R.drawable.box_status_red);
                    break;
            }

            if (item.getButton_mark() == 1){
                holder.helpView.setVisibility(View.VISIBLE);
            }else {
                holder.helpView.setVisibility(View.GONE);
            }

            // A click logs the row index, then opens the help dialog with the box's lucky icon.
            // For button_action 2, the bottom text is replaced by a fixed prompt.
            holder.helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("index", position + "");
                    StatUtils.onEvent("u_click_box_help_dialog", map);
                    String description = item.getBottom_desc();
                    if (item.getButton_action() == 2) {
                        description = "立即开宝箱吧～";
                    }
                    DialogHelper.showBoxHelpDialog(context, item.getLucky_box_icon(), description,position);
                }
            });

            // The top margin set below is 11dp without the time line and 8dp with it.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // For button_action 0, the countdown replaces the description and the time line is
            // hidden. For any other action, the countdown goes in the time line and the
            // description stays. In both cases the timer below keeps the text current.
            if (item.getExpire_time() > 0) {
                if (item.getButton_action() == 0){
                    holder.timeView.setVisibility(View.GONE);
                    layoutParams.topMargin = DensityUtils.dp2px(context, 11);
                    String descriptions = "<font>本次抽奖: <font color = '#DA3F3F'> " +
                            TimeUtils.formatCountdown(item.getExpire_time()) + " </font>后<font color = '#DA3F3F'>失效</font></font>";
                    holder.descView.setText(Html.fromHtml(descriptions));
                }else {
                    holder.timeView.setVisibility(View.VISIBLE);
                    layoutParams.topMargin = DensityUtils.dp2px(context, 8);
                    String times = "</font><font color = '#DA3F3F'> " +
                            TimeUtils.formatCountdown(item.getExpire_time()) + " </font>后失效</font>";
                    holder.timeView.setText(Html.fromHtml(times));
                }

                // A one-element array, so the anonymous timer can change the remaining count.
                // expire_time is counted down by one on each tick.
                final long[] secondsLeft = {item.getExpire_time()};
                // Integer.MAX_VALUE ms is about 24.8 days, so in practice the timer stops only
                // through cancel, and onFinish is empty. Ticks are requested every 1000ms.
                holder.countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (cancelRequested) {
                            cancel();
                            cancelRequested = false;
                        }
                        secondsLeft[0] -= 1L;
                        // For example, with expire_time 2 the first tick leaves 1 and updates the
                        // text. The next tick leaves 0, cancels the timer and posts
                        // MessageEvent(6, "1"), leaving the row text at its last value.
                        if (secondsLeft[0] <= 0) {
                            cancel();
                            EventBus.getDefault().post(new MessageEvent(6, "1"));
                        } else {
                            // button_action is read from the captured item, so each tick writes to
                            // the same view that was chosen at bind.
                            if (item.getButton_action() == 0) {
                                String descriptions = "<font>本次抽奖: <font color = '#DA3F3F'> " +
                                        TimeUtils.formatCountdown(secondsLeft[0]) + " </font>后<font color = '#DA3F3F'>失效</font></font>";
                                holder.descView.setText(Html.fromHtml(descriptions));
                            }else {
                                String times = "</font><font color = '#DA3F3F'> " +
                                        TimeUtils.formatCountdown(secondsLeft[0]) + " </font>后失效</font>";
                                holder.timeView.setText(Html.fromHtml(times));
                            }
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                holder.countDownTimer.start();
            } else {
                holder.timeView.setVisibility(View.GONE);
                layoutParams.topMargin = DensityUtils.dp2px(context, 11);
            }

            // A click logs index, status and action. Status 0 shows one of two fixed toasts,
            // chosen by whether the bottom text contains a fixed word. Status 1 toasts the item's
            // tips. Any other status acts on button_action: 0 requests the open, 1 posts
            // MessageEvent(2, "key_my_page"), 2 shows the open-box dialog, and other actions do
            // nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("index", position + "");
                    map.put("button_status", item.getButton_status() + "");
                    map.put("button_action", item.getButton_action() + "");
                    StatUtils.onEvent("u_click_box_list_item_activity", map);
                    if (item.getButton_status() == 0) {
                        if (item.getBottom_desc().contains("过期")) {
                            ToastUtils.show(AppContext.get(), "很遗憾，抽奖已过期", Toast.LENGTH_LONG);
                        } else {
                            ToastUtils.show(AppContext.get(), "宝箱已打开了哦", Toast.LENGTH_LONG);
                        }
                    } else if (item.getButton_status() == 1) {
                        ToastUtils.show(AppContext.get(), item.getTips(), Toast.LENGTH_LONG);
                    } else {
                        switch (item.getButton_action()) {
                            case 0:
                                requestOpenBox(item.getBox_level(), position);
                                break;
                            case 1:
                                EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
                                break;
                            case 2:
                                DialogHelper.showOpenBoxDialog(context);
                                break;
                        }

                    }
                }
            });
        }
    }

    /**
     * Posts the box level. A transport error, a parse failure and a response code other than 1 all
     * end in the same error toast. The position is used only for the stat event and the reward
     * dialog.
     */
    private void requestOpenBox(final String level, final int position) {
        RetrofitHttpManager.post("http://api.example/ent/reward/lucky_box")
                .params("level", level)
                .execute(new JsonCallback() {

                    @Override
                    public void onSuccess(Object o) {
                        // The callback hands back the response body as an Object, which is cast to
                        // String and parsed with Gson in the try below.
                        String data = (String) o;
                        super.onSuccess(data);
                        try {
                            LogUtils.log("LottieItemAdapter onSuccess", data);
                            LottieRewardEntry rewardEntry = new Gson().fromJson(data, LottieRewardEntry.class);

                            if (rewardEntry == null || rewardEntry.getCode() != 1) {
                                ToastUtils.show(AppContext.get(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                                return;
                            }
                            // The order after success is: refresh the account, post
                            // BoxGuideMessage(2), log the open with the reward type when data is
                            // present, then show the reward dialog with the response data.
                            AccountHelper.getInstance().refresh();
                            EventBus.getDefault().post(new BoxGuideMessage(2));
                            HashMap<String, String> map = new HashMap<>();
                            map.put("index", position + "");
                            if (rewardEntry != null && rewardEntry.getData() != null){
                                map.put("reward_type",rewardEntry.getData().getReward_type());
                            }
                            StatUtils.onEvent("u_open_box_list_item", map);
                            DialogHelper.showBoxRewardDialog(context, rewardEntry.getData(), position);
                        } catch (Exception e) {
                            LogUtils.log("LottieItemAdapter onError", e.getMessage());
                            ToastUtils.show(AppContext.get(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        LogUtils.log("LottieItemAdapter onError", e.getMessage());
                        ToastUtils.show(AppContext.get(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return boxList == null ? 0 : boxList.size();
    }

    /**
     * Cancels every holder's timer before rebinding; rebound rows start fresh timers.
     */
    public void setBoxList(List<LottieEntry.DataBean.LuckyListBean> boxList) {
        this.boxList = boxList;
        for (LottieBoxViewHolder holder : holders) {
            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the row views plus the row's countdown timer. The timer field is what bindBox and
     * setBoxList cancel.
     */
    public class LottieBoxViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView descView;
        private TextView timeView;
        private TextView buttonView;
        private ImageView helpView;
        private CountDownTimer countDownTimer;

        public LottieBoxViewHolder(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.img_level);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            timeView = itemView.findViewById(R.id.tv_time);
            buttonView = itemView.findViewById(R.id.tv_btn);
            helpView = itemView.findViewById(R.id.img_help);
        }
    }
}
