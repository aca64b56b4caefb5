/*
 * Builds every dialog of the game on plain Dialog objects, most of them through showAnswerNotice
 * and bindNoticeButton, which make each button close its dialog and then run an action. Server
 * calls use BaseCallBack so their replies are logged, and results go back to the caller as
 * listener calls or EventBus posts. The lucky box list registers a LuckyBoxEvents subscriber on
 * the default bus while it is shown and unregisters it on dismiss. The answer result dialog leads
 * into a reward video whose outcome picks the listener method. luckDayDialog is the only static
 * state; it lets a new lucky day dialog replace the last one.
 */
package ddcg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.home.answer.entity.AnswerEntity;
import com.belvalix.answer.home.answer.entity.LottieEntry;
import com.belvalix.answer.home.answer.entity.LottieRewardEntry;
import com.belvalix.answer.home.answer.entity.LuckListEntry;
import com.liquid.box.R;
import com.liquid.box.message.MessageEvent;
import com.melneza.retrofithttp.GsonUtils;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.exception.ApiException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import app.answer.LottieBoxAdapter;
import app.answer.LottieIconAdapter;

/** Every dialog of the game. */
public class DialogHelper {

    /** Sign-in: its button logs in against the server and closes the dialog. */
    public static void showLoginDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_login);
        // Null text keeps the layout's own label. The dialog is closed before login starts, and
        // nothing here waits for login's outcome.
        bindNoticeButton(dialog, R.id.btn_login, null, new Runnable() {
            @Override
            public void run() {
                AccountManager.getInstance().login();
            }
        });
        dialog.show();
    }

    /** Closing the lucky box list: true when the page should go on playing. */
    public interface LuckyBoxListener {
        void onClose(boolean showWatchAd);
    }

    /**
     * The lucky boxes, listed with LottieBoxAdapter. The close button lets the page go on playing;
     * a tap that switches to another page closes the list without; a countdown that runs out
     * reloads it.
     */
    public static void showLuckyBoxDialog(Activity activity, LottieEntry.DataBean data, final LuckyBoxListener listener) {
        final Dialog dialog = new Dialog(activity);
        // Recording the owner lets LuckyBoxEvents check later whether the activity that showed the
        // list is gone or destroyed.
        dialog.setOwnerActivity(activity);
        dialog.setContentView(R.layout.dialog_lucky_box);
        RecyclerView boxList = dialog.findViewById(R.id.box_list);
        boxList.setLayoutManager(new LinearLayoutManager(activity));
        final LottieBoxAdapter adapter = new LottieBoxAdapter(activity, data.getLucky_list());
        boxList.setAdapter(adapter);
        // There is one subscriber per shown list. Its goOn starts true, so any dismiss not caused
        // by a page switch tells the listener to go on playing.
        final LuckyBoxEvents events = new LuckyBoxEvents(dialog, adapter);
        // The close button only dismisses; the dismiss listener below reports to the caller, with
        // goOn still true.
        bindNoticeButton(dialog, R.id.btn_close, null, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Unregistered first so no further bus event reaches a list that is closing.
                EventBus.getDefault().unregister(events);
                // Stops the running countdown.
                adapter.setBoxList(null);
                // Every way of closing (button, back key or outside tap) ends here; only a code 2
                // event has set goOn to false.
                listener.onClose(events.goOn);
            }
        });
        // Registered only after the dismiss listener is in place, so every later dismiss undoes
        // the registration.
        EventBus.getDefault().register(events);
        dialog.show();
    }

    /** The lucky box list's bus events: code 2 switches the page, code 6 ends a countdown. */
    public static class LuckyBoxEvents {
        private final Dialog dialog;
        private final LottieBoxAdapter adapter;
        /**
         * Read by the dismiss listener and cleared only by a page switch event.
         */
        private boolean goOn = true;

        LuckyBoxEvents(Dialog dialog, LottieBoxAdapter adapter) {
            this.dialog = dialog;
            this.adapter = adapter;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(MessageEvent event) {
            // The owner is checked before the codes, so no code is acted on once the owner is
            // missing or destroyed.
            Activity owner = dialog.getOwnerActivity();
            if (owner == null || owner.isDestroyed()) {
                // the list went with its activity, undismissed
                EventBus.getDefault().unregister(this);
            } else if (event.code == 2) {
                // Cleared before dismissing so the dismiss listener reads false and tells the page
                // not to go on.
                goOn = false;
                dialog.dismiss();
            } else if (event.code == 6) {
                // A finished countdown fetches the box data again and reloads the list in place,
                // keeping the dialog open.
                RetrofitHttpManager.post("http://api.app.example/ent/reward/lucky_box_info").execute(new BaseCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        LottieEntry entry = GsonUtils.getGson().fromJson(t, LottieEntry.class);
                        // The reply is applied only with code 1 and while the dialog still shows,
                        // so a late reply cannot refill the list that dismiss emptied to stop its
                        // countdown.
                        if (entry != null && entry.getCode() == 1 && dialog.isShowing()) {
                            adapter.setBoxList(entry.getData().getLucky_list());
                        }
                    }
                });
            }
        }
    }

    /** What a lucky box holds: the description and the box's icons, listed with LottieIconAdapter. */
    public static void showBoxHelpDialog(Context context, List<LottieEntry.DataBean.LuckyListBean.LuckyBoxIconBean> icons, String description, int position) {
        final Dialog dialog = new Dialog(context);
        // Only description is parsed as HTML; the icons are laid out in a three-column grid below
        // it.
        dialog.setContentView(R.layout.dialog_box_help);
        ((TextView) dialog.findViewById(R.id.tv_help_desc)).setText(Html.fromHtml(description));
        RecyclerView iconList = dialog.findViewById(R.id.icon_list);
        iconList.setLayoutManager(new GridLayoutManager(context, 3));
        iconList.setAdapter(new LottieIconAdapter(context, icons));
        bindNoticeButton(dialog, R.id.btn_ok, null, null);
        dialog.show();
    }

    /** Tells how a box that opens by answering is opened. */
    public static void showOpenBoxDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_open_box);
        // The only button just closes the dialog.
        bindNoticeButton(dialog, R.id.btn_ok, null, null);
        dialog.show();
    }

    /** What opening a lucky box gave. */
    public static void showBoxRewardDialog(Context context, LottieRewardEntry.DataBean reward, int position) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_box_reward);
        ((TextView) dialog.findViewById(R.id.tv_reward_num)).setText(reward.getReward_num());
        ((TextView) dialog.findViewById(R.id.tv_reward_desc)).setText(reward.getReward_desc());
        bindNoticeButton(dialog, R.id.btn_ok, null, null);
        dialog.show();
    }

    /** A withdraw rule the account has not met yet: why, and where the account stands. */
    public static void showRuleDialog(Context context, String title, String desc, String label, String value) {
        final Dialog dialog = new Dialog(context);
        // Only desc is parsed as HTML; title, label and value are shown as plain text.
        dialog.setContentView(R.layout.dialog_rule);
        ((TextView) dialog.findViewById(R.id.tv_rule_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_rule_desc)).setText(Html.fromHtml(desc));
        ((TextView) dialog.findViewById(R.id.tv_rule_label)).setText(label);
        ((TextView) dialog.findViewById(R.id.tv_rule_value)).setText(value);
        bindNoticeButton(dialog, R.id.btn_rule_ok, null, null);
        dialog.show();
    }

    /**
     * Coin to cash: shows the coin and its worth at the account's coinRate; its button converts
     * through the server and refreshes the account.
     */
    public static void showWithdrawDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_coin_withdraw);
        // Coin count and worth are read once when the dialog opens. Worth is coin divided by
        // coinRate as a double: 2500 coin at a rate of 10000 shows 0.25.
        final AccountManager account = AccountManager.getInstance();
        ((TextView) dialog.findViewById(R.id.tv_coin_count)).setText(activity.getString(R.string.coin_count, account.getCoin()));
        ((TextView) dialog.findViewById(R.id.tv_coin_worth)).setText(activity.getString(R.string.coin_worth, (double) account.getCoin() / account.coinRate));
        // The exchange button does not close the dialog itself; only a code 1 reply does, so after
        // a failure the dialog stays open for another try.
        dialog.findViewById(R.id.btn_coin_exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the account's yid as the only parameter.
                RetrofitHttpManager.post("http://api.app.example/ent/behaviors/coin_exchange").params("yid", account.getYid()).execute(new BaseCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // Starts as an empty object, so an unparsable reply still reaches the
                        // toast with the fallback text and reads as code 0.
                        JSONObject object = new JSONObject();
                        try {
                            object = new JSONObject(t);
                        } catch (Exception e) {
                            LogUtil.e("DialogHelper", e);
                        }
                        // Shows the server's msg when present, else the fixed fallback, whatever
                        // the code. The application context keeps the toast independent of the
                        // activity, which the reply may outlive.
                        Toast.makeText(activity.getApplicationContext(), object.optString("msg", "兑换失败"), Toast.LENGTH_SHORT).show();
                        // Only a code 1 reply refreshes the account and closes the dialog.
                        if (object.optInt("code") == 1) {
                            account.refresh();
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // Network and HTTP failures leave the dialog open and show a fixed failure
                        // toast.
                        Toast.makeText(activity.getApplicationContext(), "兑换失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        bindNoticeButton(dialog, R.id.btn_coin_close, null, null);
        dialog.show();
    }

    /** What closing the inviter dialog does. */
    public interface InviterDialogListener {
        void onClose();
    }

    /** What the answer result dialog's buttons lead to. */
    public interface AnswerResultListener {
        /** A wrong answer revived by a watched video: the same question comes again. */
        void onWatchAd();

        /** A right answer's coins collected. */
        void onReward();

        /** A right answer's coins doubled by a watched video. */
        void onRewardDouble();

        /** On to the next question. */
        void onJump();
    }

    /** The lucky day dialog last shown. */
    public static Dialog luckDayDialog;

    /**
     * The answer page's notices share one layout: a picture (hidden unless set), a title, a message,
     * a main button and a second one when given. A button closes the dialog, then runs its action.
     */
    private static Dialog showAnswerNotice(Context context, String title, CharSequence msg,
            String ok, Runnable onOk, String other, Runnable onOther) {
        Dialog dialog = new Dialog(context);
        // Only a button that is given text is made visible, so passing null for other leaves the
        // second button as the layout has it.
        dialog.setContentView(R.layout.dialog_answer_notice);
        ((TextView) dialog.findViewById(R.id.tv_notice_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_notice_msg)).setText(msg);
        bindNoticeButton(dialog, R.id.btn_notice_ok, ok, onOk);
        bindNoticeButton(dialog, R.id.btn_notice_other, other, onOther);
        // Shown before returning, so callers that then set a dismiss listener or cancelability
        // change a dialog that is already on screen.
        dialog.show();
        return dialog;
    }

    /** A tap closes the dialog, then runs action; text, when given, is shown on the button. */
    static void bindNoticeButton(final Dialog dialog, int id, String text, final Runnable action) {
        TextView button = dialog.findViewById(id);
        // Null text leaves both the layout's label and its visibility alone.
        if (text != null) {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the action open a video, page or other dialog with this
                // one already gone. It also fires any dismiss listener before the action runs. A
                // null action makes the button a plain close.
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * Makes the notice layout's picture visible and returns it so the caller can load an image
     * into it; notices that never call this show no picture.
     */
    private static ImageView showNoticePicture(Dialog dialog) {
        ImageView picture = dialog.findViewById(R.id.img_notice_icon);
        picture.setVisibility(View.VISIBLE);
        return picture;
    }

    public static void showNewUserDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        // The caller's listener runs on any dismiss, including the button's, because the button
        // has no action of its own.
        showAnswerNotice(activity, "新人红包", "欢迎来猜歌！猜对歌曲得金币，金币可以提现", "开始猜歌", null, null, null)
                .setOnDismissListener(listener);
    }

    /** Who invited the new user and what the invite gives; closing it calls onClose. */
    public static void showInviterDialog(Context context, String head, String nickname, String reward,
            String needLevel, final InviterDialogListener listener) {
        // reward and needLevel go into the message exactly as given. The inviter's head image is
        // loaded into the picture, with the default avatar as placeholder.
        Dialog dialog = showAnswerNotice(context, nickname + " 邀请你来猜歌",
                "猜对 " + needLevel + " 首歌即可领取 " + reward + " 元邀请红包", "知道了", null, null, null);
        ImageLoader.loadWithPlaceholder(showNoticePicture(dialog), head, R.drawable.avatar_default);
        // Set on dismiss rather than on the button, so closing by back key or outside tap also
        // calls onClose.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onClose();
            }
        });
    }

    public static void showEvaluationGuide(Context context) {
        showAnswerNotice(context, "给我们评个分吧", "喜欢猜歌吗？去应用市场给个好评吧", "好的", null, null, null);
    }

    /** info is HTML. */
    public static void showBindFriendDialog(Context context, String info) {
        showAnswerNotice(context, "绑定好友", Html.fromHtml(info), "知道了", null, null, null);
    }

    public static void showLuckyPhoneDialog(Activity activity, String bg, String msg) {
        // bg is loaded into this notice's picture; msg is plain text, not HTML.
        ImageLoader.load(showNoticePicture(showAnswerNotice(activity, "幸运手机", msg, "知道了", null, null, null)), bg);
    }

    public static void showBigExtractNotice(Activity activity, String msg, String btn) {
        // msg is parsed as HTML; btn labels the only button, which just closes the dialog.
        showAnswerNotice(activity, "大额提现", Html.fromHtml(msg), btn, null, null, null);
    }

    public static void showContinuousWinDialog(Activity activity, String content) {
        showAnswerNotice(activity, "连对奖励", Html.fromHtml(content), "知道了", null, null, null);
    }

    /** Tells a new user that a withdrawal is open; its button goes to the personal page. */
    public static void showNoviceExtractDialog(Activity activity) {
        // Code 2 is the same page switch event that LuckyBoxEvents reacts to; the string names the
        // page to switch to.
        showAnswerNotice(activity, "新人提现", "恭喜猜对5首歌曲，可以提现啦～", "去提现", new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
            }
        }, null, null);
    }

    /**
     * The answer's result. Right: collect the coins (onReward) or watch a video to double them
     * (onRewardDouble; a video that gives no reward collects them as they are). Wrong: watch a
     * video to answer again (onWatchAd; without a reward it goes on with onJump) or skip (onJump).
     */
    public static void showAnswerResultDialog(Activity activity, AnswerEntity answer, long startTime,
            final AnswerResultListener listener) {
        // cost_time is now minus startTime in ms, so startTime must come from
        // System.currentTimeMillis: a question started at 10000 and answered at 13500 reports
        // 3500. Tracking happens before the dialog shows.
        HashMap<String, String> params = new HashMap<>();
        params.put("is_right", String.valueOf(answer.isRight()));
        params.put("cost_time", String.valueOf(System.currentTimeMillis() - startTime));
        EventTracker.track("b_answer_result", params);
        Dialog dialog;
        if (answer.isRight()) {
            // reward serves two paths: the collect button, and a doubling video that ends without
            // a reward.
            final Runnable reward = new Runnable() {
                @Override
                public void run() {
                    listener.onReward();
                }
            };
            final Runnable rewardDouble = new Runnable() {
                @Override
                public void run() {
                    listener.onRewardDouble();
                }
            };
            // The second button closes the dialog and plays a video. A close after a reward
            // doubles the coins; any other ending collects the base amount.
            dialog = showAnswerNotice(activity, "回答正确", "恭喜获得 " + answer.getReward_coin() + " 金币",
                    "领取", reward, "看视频翻倍领取", new Runnable() {
                        @Override
                        public void run() {
                            watchVideo(rewardDouble, reward);
                        }
                    });
        } else {
            // jump serves two paths: the skip button, and a revive video that ends without a
            // reward.
            final Runnable jump = new Runnable() {
                @Override
                public void run() {
                    listener.onJump();
                }
            };
            final Runnable watchAd = new Runnable() {
                @Override
                public void run() {
                    listener.onWatchAd();
                }
            };
            // Here the main button is the video and the second is skip, so an unrewarded or failed
            // video moves on just like a skip.
            dialog = showAnswerNotice(activity, "回答错误", "很遗憾，答错了～看视频可以再答一次",
                    "看视频复活", new Runnable() {
                        @Override
                        public void run() {
                            watchVideo(watchAd, jump);
                        }
                    }, "跳过", jump);
        }
        // Not cancelable, so back key and outside taps cannot close the dialog without one of the
        // listener paths running.
        dialog.setCancelable(false);
    }

    /** Shows a reward video; when it closes, whether it rewarded decides which action runs. */
    private static void watchVideo(final Runnable rewarded, final Runnable notRewarded) {
        RewardVideoManager.getInstance().showAd(new RewardVideoManager.AdListener() {
            // A fresh listener per call keeps one video's reward from carrying over into the next.
            // The flag is set by onReward and read on close.
            private boolean reward;

            @Override
            public void onAdShow(String adAction) {
            }

            @Override
            public void onReward(String adAction) {
                reward = true;
            }

            // Runs exactly one action per close: rewarded if onReward came first, else
            // notRewarded.
            @Override
            public void onClose(String adAction) {
                (reward ? rewarded : notRewarded).run();
            }

            @Override
            public void onError(String adAction) {
                // An error runs notRewarded at once, so the answer flow always moves on even when
                // no video shows.
                notRewarded.run();
            }
        }, 1, "answer_result");
    }

    /** The answer could not be judged; its button goes on to the next question. */
    public static void showAnswerErrorDialog(Activity activity, String msg, final AnswerResultListener listener) {
        // Made not cancelable below, so the only way out is the button, which always calls onJump.
        showAnswerNotice(activity, "提示", msg, "继续答题", new Runnable() {
            @Override
            public void run() {
                listener.onJump();
            }
        }, null, null).setCancelable(false);
    }

    /** The lucky day's prizes; shown again, it takes the place of the last one. */
    public static void showLuckDayDialog(Context context, LuckListEntry entry) {
        StringBuilder prizes = new StringBuilder();
        // Each prize becomes one line of name, two spaces and reward. Two prizes give "A  5\nB
        // 10" once trim drops the final newline.
        for (LuckListEntry.LuckBean luck : entry.getData().getLuck_list()) {
            prizes.append(luck.getName()).append("  ").append(luck.getReward()).append('\n');
        }
        // The previous dialog is dismissed first, so at most one lucky day dialog stays on screen;
        // dismissing one the user already closed changes nothing visible.
        if (luckDayDialog != null) {
            luckDayDialog.dismiss();
        }
        // Kept for the next call; it still points at this dialog after the user closes it.
        luckDayDialog = showAnswerNotice(context, entry.getData().getTitle(), prizes.toString().trim(), "知道了", null, null, null);
    }
}
