/*
 * Builds the vertical button area of an ad dialog from a list of button entries, and runs
 * per-second countdowns that keep some controls disabled until they expire. setButtons inflates
 * one row per entry, picking the row by delay and button type. Each row's click tells the dialog's
 * callback the entry's type, may send stat reports, then finishes the dialog. setPluginData
 * replaces those rows with a reward-video button and a close control; when the video closes, a
 * data request runs whose result re-inits or reopens the dialog. Both methods post messages to
 * timerHandler, which updates the shared view fields and reads btnInfos when a delayed countdown
 * ends.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liquid.box.BaseApplication;
import com.belvalix.answer.R;
import com.belvalix.answer.ad.AdDialogActivity;
import com.belvalix.answer.entity.AdDialogData;

import ddcg.StatParams;
import ddcg.StatReporter;
import ddcg.ClickUtil;
import ddcg.HtmlTagHandler;
import ddcg.HtmlUtil;
import ddcg.RewardVideoManager;
import ddcg.DialogDataRequest;
import ddcg.LogUtil;
import ddcg.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * A plain LinearLayout whose children are all inflated rows; both setters start by removing the
 * previous children.
 */
public class BtnsView extends LinearLayout {
    private String logTag = "BtnsView";
    /**
     * Holds the most recently inflated delayed entry. With several delayed entries it is
     * overwritten in the loop, so the handler finds each one again by its tag instead of relying
     * on this field.
     */
    private TextView firstTimerView;
    /**
     * Message what for delayed-entry countdowns. The click handlers remove every pending message
     * of this kind at once, which stops the countdowns of all entries, not only the clicked one.
     */
    private final int firstTimerMsg = 1;
    private TextView secondTimerView;
    private final int secondTimerMsg = 2;
    /**
     * Index of the entry whose countdown message is being handled, copied from arg1 and passed on
     * in the next message so the chain keeps updating the same row.
     */
    private int currentIndex;
    /**
     * Starting seconds of whichever countdown was started last; it is only read when the first
     * message is built, and later values travel in msg.obj.
     */
    int countdown = 0;
    /**
     * Drives the countdowns. Message what 1 updates the delayed entry whose index is in arg1 (its
     * view carries that index as tag) and what 2 updates secondTimerView. obj holds the seconds
     * left, and each message re-posts itself with obj minus one every 1000 ms while obj is above
     * zero.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int time;
            switch (msg.what) {
                case firstTimerMsg:
                    // obj is the boxed Integer put in by the sender, unboxed by this cast.
                    time = (int) msg.obj;
                    currentIndex = msg.arg1;
                    // findViewWithTag compares tags with equals, so the boxed index set in
                    // setButtons matches. If the rows were cleared, for example by setPluginData,
                    // the lookup yields null and the chain keeps counting down to zero without
                    // touching any view.
                    firstTimerView = findViewWithTag(currentIndex);
                    if (firstTimerView != null) {
                        if (time > 0) {
                            firstTimerView.setText(time + "s");
                        } else {
                            // setFlags replaces all paint flags with the underline flag, which
                            // clears anti-aliasing; that is why the next line turns it back on.
                            firstTimerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            firstTimerView.getPaint().setAntiAlias(true);// 抗锯齿
                            firstTimerView.setEnabled(true);
                            firstTimerView.setClickable(true);
                            // At zero the text becomes the desc of the entry counted down.
                            firstTimerView.setText(HtmlUtil.fromHtml(btnInfos.get(currentIndex).getDesc(), new HtmlTagHandler()));
                        }
                    }
                    // A fresh message is needed because the looper recycles the one being handled
                    // once handleMessage returns.
                    Message message = Message.obtain();
                    message.what = firstTimerMsg;
                    message.obj = time - 1;
                    message.arg1 = currentIndex;
                    // Worked example: a delay of 3 shows 3s at once, 2s after one second and 1s
                    // after two; at three seconds the message carrying 0 enables the row and posts
                    // nothing more.
                    if (time > 0) {
                        sendMessageDelayed(message, 1000);
                    }
                    break;
                case secondTimerMsg:
                    time = (int) msg.obj;
                    if (secondTimerView != null) {
                        if (time > 0) {
                            secondTimerView.setText(time + "s");
                        } else {
                            secondTimerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            secondTimerView.getPaint().setAntiAlias(true);// 抗锯齿
                            secondTimerView.setEnabled(true);
                            secondTimerView.setClickable(true);
                            // Shows the close label and becomes tappable, so its listener can now
                            // finish the dialog.
                            secondTimerView.setText("领奖关闭");
                        }
                    }
                    Message message1 = Message.obtain();
                    message1.what = secondTimerMsg;
                    message1.obj = time - 1;
                    if (time > 0) {
                        sendMessageDelayed(message1, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public BtnsView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here with null attributes, so both paths get the
     * vertical orientation.
     */
    public BtnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        selfView = this;
    }

    /**
     * Entries from the last setButtons call; the handler reads an entry's desc from here by index
     * when its countdown ends.
     */
    private List<AdDialogData.ButtonInfo> btnInfos;
    private BtnsView selfView;

    /**
     * Rebuilds the rows from pBtnsInfo in list order. A nonzero delay takes the countdown branch
     * whatever the type. Otherwise the type picks a full button or an underlined text link, and a
     * zero-delay entry of any other type adds no row.
     */
    public void setButtons(List<AdDialogData.ButtonInfo> pBtnsInfo, final AdDialogActivity adActivity) {
        this.removeAllViews();
        btnInfos = pBtnsInfo;
        for (int i = 0; i < pBtnsInfo.size(); i++) {
            final int index = i;
            LogUtil.d(logTag, "pBtnsInfo.get(i).getNShowDelayTime() " + pBtnsInfo.get(i).getNShowDelayTime());
            if (pBtnsInfo.get(i).getNShowDelayTime() != 0) {
                // The delayed row uses the same btns3 layout as the text links, but it starts
                // disabled and shows its countdown instead of desc until the countdown ends.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.btns3, null);
                firstTimerView = view.findViewById(R.id.go_wallet2);
                firstTimerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A tap rejected by ClickUtil.isFastClick does nothing, and a null
                            // activity also makes the tap a no-op.
                            if (adActivity != null && !ClickUtil.isFastClick()) {
                                if (pBtnsInfo != null && pBtnsInfo.get(index) != null) {
                                    adActivity.mDialogCallBack.onBtnClick(pBtnsInfo.get(index).getStrBtnType());
                                    if (TextUtils.equals("open_video", pBtnsInfo.get(index).getStrBtnType())) {
                                        HashMap<String, String> param = StatParams.
                                                create(null, null, null, null, null);
                                        param.put("scence_ad_click", "h5");
                                        StatReporter.report("b_click_look_video", param);
                                    }
                                }
                                // Pending countdowns are dropped before finishing, so no message
                                // goes on updating rows of a closed dialog.
                                timerHandler.removeMessages(firstTimerMsg);
                                adActivity.finish();
                            }
                        } catch (Exception e) {
                            LogUtil.d(logTag, "Exception e " + e);
                        }
                    }
                });
                // Disabled until the countdown's zero message enables it, so the entry cannot be
                // tapped early.
                firstTimerView.setEnabled(false);
                firstTimerView.setClickable(false);
                addView(view);
                // Each delayed entry gets its own countdown, which finds the view by this tag.
                firstTimerView.setTag(index);
                //开始计时
                countdown = pBtnsInfo.get(index).getNShowDelayTime();
                LogUtil.d(logTag, "pBtnsInfo.>> time" + countdown);
                // obtainMessage binds the message to timerHandler and sendMessage only queues it,
                // so the first text update runs after this method returns, on the handler's
                // thread.
                Message message = timerHandler.obtainMessage();
                message.what = firstTimerMsg;
                message.obj = countdown;
                message.arg1 = index;
                timerHandler.sendMessage(message);
            } else if (TextUtils.equals("open_video", pBtnsInfo.get(i).getStrBtnType())
                    || TextUtils.equals("go_revival", pBtnsInfo.get(i).getStrBtnType())
                    || TextUtils.equals("go_withdraw", pBtnsInfo.get(i).getStrBtnType())
                    || TextUtils.equals("go_mypage", pBtnsInfo.get(i).getStrBtnType())
                    || TextUtils.equals("open_video_air_drop", pBtnsInfo.get(i).getStrBtnType())
                    || TextUtils.equals("open_video_offline", pBtnsInfo.get(i).getStrBtnType())
                    || TextUtils.equals("open_video_game_coin", pBtnsInfo.get(i).getStrBtnType())
                    || TextUtils.equals("open_video_relife", pBtnsInfo.get(i).getStrBtnType())
                    || TextUtils.equals("make_sure_close", pBtnsInfo.get(i).getStrBtnType())
                    || TextUtils.equals("air_drop_give_up", pBtnsInfo.get(i).getStrBtnType())
                    || TextUtils.equals("get_offline", pBtnsInfo.get(i).getStrBtnType())) {
                // Video and navigation types get a full button labelled with the entry's HTML
                // desc.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.btns1, null);
                Button button = view.findViewById(R.id.go_wallet);
                button.setText(HtmlUtil.fromHtml(pBtnsInfo.get(i).getDesc(), new HtmlTagHandler()));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (adActivity != null && !ClickUtil.isFastClick()) {
                                if (pBtnsInfo != null && pBtnsInfo.get(index) != null) {
                                    adActivity.mDialogCallBack.onBtnClick(pBtnsInfo.get(index).getStrBtnType());
                                    // Every tap that passes the checks reports the dialog click
                                    // with the entry's desc and type.
                                    HashMap<String, String> param = StatParams.create(null, null, null, null, null);
                                    param.put("desc", pBtnsInfo.get(index).getDesc());
                                    param.put("strBtnType", pBtnsInfo.get(index).getStrBtnType());
                                    StatReporter.report("u_click_dialog_watch_video", param);
                                    // Only the six types listed here also report a look-video
                                    // click tagged as coming from the game; the other five types
                                    // of the outer list report only the dialog click.
                                    if (TextUtils.equals("open_video", pBtnsInfo.get(index).getStrBtnType())
                                            || TextUtils.equals("go_revival", pBtnsInfo.get(index).getStrBtnType())
                                            || TextUtils.equals("open_video_air_drop", pBtnsInfo.get(index).getStrBtnType())
                                            || TextUtils.equals("open_video_offline", pBtnsInfo.get(index).getStrBtnType())
                                            || TextUtils.equals("open_video_game_coin", pBtnsInfo.get(index).getStrBtnType())
                                            || TextUtils.equals("open_video_relife", pBtnsInfo.get(index).getStrBtnType())
                                    ) {
                                        HashMap<String, String> param2 = StatParams.
                                                create(null, null, null, null, null);
                                        param2.put("scence_ad_click", "game");
                                        StatReporter.report("b_click_look_video", param2);
                                    }
                                }
                                timerHandler.removeMessages(firstTimerMsg);
                                adActivity.finish();
                            }
                        } catch (Exception e) {
                            LogUtil.d(logTag, "Exception e " + e);
                        }
                    }
                });
                addView(view);
            } else if (TextUtils.equals("get_coin", pBtnsInfo.get(i).getStrBtnType())
                    || TextUtils.equals("go_next", pBtnsInfo.get(i).getStrBtnType())
                    || TextUtils.equals("return_merge", pBtnsInfo.get(i).getStrBtnType())
                    || TextUtils.equals("game_retry", pBtnsInfo.get(i).getStrBtnType())) {
                // Text-link types get an underlined, enabled link showing desc. Its tap only
                // notifies the callback and closes the dialog, with no stat reports.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.btns3, null);
                TextView textView = view.findViewById(R.id.go_wallet2);
                textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                textView.getPaint().setAntiAlias(true);// 抗锯齿
                textView.setText(HtmlUtil.fromHtml(pBtnsInfo.get(i).getDesc(), new HtmlTagHandler()));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (adActivity != null && !ClickUtil.isFastClick()) {
                                if (pBtnsInfo != null && pBtnsInfo.get(index) != null) {
                                    adActivity.mDialogCallBack.onBtnClick(pBtnsInfo.get(index).getStrBtnType());
                                }
                                timerHandler.removeMessages(firstTimerMsg);
                                adActivity.finish();
                            }
                        } catch (Exception e) {
                            LogUtil.d(logTag, "Exception e " + e);
                        }
                    }
                });
                addView(view);
            }
        }
    }

    /**
     * Swaps in the reward-video layout. When isLookVideo is true, the video button is hidden and
     * only the close countdown remains; otherwise the button offers the video. from is reported
     * and also picks which dialog data to request after the video closes.
     */
    public void setPluginData(final boolean isLookVideo, final AdDialogActivity activity, final String from) {
        LogUtil.d(logTag, "setPluginData>>from" + from + " isLookVideo " + isLookVideo);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.btn_ad_view, null);
        Button button = view.findViewById(R.id.go_wallet);
        if (!isLookVideo) {
            button.setVisibility(View.VISIBLE);
            button.setText("看视频3～5倍领取");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This report is sent before the fast-click check, so it is counted on every
                    // tap.
                    HashMap<String, String> param = StatParams.create(null, null, null, null, null);
                    param.put("dialogType", from);
                    param.put("desc", "看视频3-5倍奖励");
                    StatReporter.report("u_click_dialog_watch_video", param);
                    // The report above is sent on every tap. Only taps that pass the fast-click
                    // check report the look-video click and show the ad.
                    if (!ClickUtil.isFastClick()) {
                        HashMap<String, String> param2 = StatParams.
                                create(null, null, null, null, null);
                        param2.put("scence_ad_click", "app");
                        StatReporter.report("b_click_look_video", param2);
                        // Only onClose acts on the result; the other listener callbacks just log.
                        RewardVideoManager.getInstance().showAd(new RewardVideoManager.AdListener() {
                            @Override
                            public void onClose(String mAdAction) {
                                LogUtil.d(logTag, "onClose>>>");
                                // A lottery origin requests lottery dialog data and any other
                                // origin requests the video dialog data; both handle the result
                                // the same way.
                                if (StringUtil.isEqual(from, "LotteryActivity")) {
                                    DialogDataRequest.requestLotteryDialogData(new DialogDataRequest.Callback() {
                                        @Override
                                        public void onSuccess(String messageInfo) {
                                            LogUtil.d(logTag, ">>LotteryActivity>>onSuccess activity != null " + (activity != null));
                                            // With an activity, the same dialog is re-initialised
                                            // in place with the new message; without one, a new
                                            // dialog is started from the application context.
                                            if (activity != null) {
                                                activity.initData(null, messageInfo, true, "AdDialogActivity");
                                            } else {
                                                AdDialogActivity.startAdDialogActivity(BaseApplication.getContext(), null, messageInfo, null, true, "AdDialogActivity");
                                            }
                                        }
                                    });
                                } else {
                                    DialogDataRequest.requestAdDialogVideoData(new DialogDataRequest.Callback() {
                                        @Override
                                        public void onSuccess(String messageInfo) {
                                            LogUtil.d(logTag, ">>getAdDialogVideoData>>onSuccess activity != null " + (activity != null));
                                            if (activity != null) {
                                                activity.initData(null, messageInfo, true, "AdDialogActivity");
                                            } else {
                                                AdDialogActivity.startAdDialogActivity(BaseApplication.getContext(), null, messageInfo, null, true, "AdDialogActivity");
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(String mAdAction) {
                                LogUtil.d(logTag, "onError>>>");
                            }

                            @Override
                            public void onReward(String mAdAction) {
                                LogUtil.d(logTag, "onReward>>>");
                            }

                            @Override
                            public void onAdShow(String mAdAction) {
                                LogUtil.d(logTag, "onAdShow>>>");
                            }

                        }, 1, null);
                    }
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
        // The close control starts disabled and shows 3. The first timer message soon replaces
        // this with 3s, and after three seconds the control becomes tappable.
        secondTimerView = view.findViewById(R.id.go_wallet2);
        secondTimerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the close countdown before finishing; with no activity, or on a fast tap,
                // nothing happens.
                if (activity != null && !ClickUtil.isFastClick()) {
                    timerHandler.removeMessages(secondTimerMsg);
                    activity.finish();
                }
            }
        });
        secondTimerView.setEnabled(false);
        secondTimerView.setClickable(false);
        countdown = 3;
        secondTimerView.setText(countdown + "");
        // Drops any rows from setButtons, leaving this layout as the only child; their pending
        // countdowns find no view and just run out.
        this.removeAllViews();
        addView(view);
        Message message = timerHandler.obtainMessage();
        message.what = secondTimerMsg;
        message.obj = countdown;
        // Earlier close countdowns are removed first, so a repeated call does not leave two chains
        // updating the same view each second.
        timerHandler.removeMessages(secondTimerMsg);
        timerHandler.sendMessage(message);
    }
}
