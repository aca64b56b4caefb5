package ddcg;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.home.answer.entity.LottieEntry;
import com.google.gson.Gson;
import com.liquid.box.R;
import com.liquid.box.ServerRule;
import com.liquid.box.message.MessageEvent;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import app.answer.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lucky box list as the answer page opens it, with the server stand-in's boxes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class LuckyBoxDialogTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The boxes of the latest open(); the countdown tests read the server's seconds left from
     * them.
     */
    private LottieEntry.DataBean data;
    /**
     * The value the dialog hands its callback; it stays null until the dialog reports.
     */
    private Boolean closedToPlay;
    private final List<MessageEvent> events = new ArrayList<>();

    /**
     * Collects MessageEvents only while a test has registered this object with EventBus.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event);
    }

    /** Loads the boxes as the answer page does and opens the list over an activity. */
    private Dialog open() {
        // A one-slot array lets the anonymous callback hand the parsed reply out. The request
        // completes asynchronously, hence the waitFor below.
        final LottieEntry[] entry = new LottieEntry[1];
        RetrofitHttpManager.post("http://api.app.example/ent/reward/lucky_box_info").execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                entry[0] = new Gson().fromJson(t, LottieEntry.class);
            }

            @Override
            public void onError(ApiException e) {
            }
        });
        rule.waitFor(() -> entry[0] != null);
        data = entry[0].getData();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper.showLuckyBoxDialog(activity, data, showWatchAd -> closedToPlay = showWatchAd);
        // Runs the main looper, so the dialog shows and its list binds rows before the helpers
        // look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static View row(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.box_list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so every row
        // used must fit on the screen set in @Config.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        // Robolectric's shadow records which drawable resource the button background came from, so
        // the status colour can be compared by id.
        return shadowOf(row.findViewById(R.id.tv_btn).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listShowsEachBoxWithItsStatusColour() {
        Dialog dialog = open();
        assertEquals(6, ((RecyclerView) dialog.findViewById(R.id.box_list)).getAdapter().getItemCount());
        View opened = row(dialog, 0);
        assertEquals("青铜宝箱", text(opened, R.id.tv_title));
        assertEquals("宝箱已打开", text(opened, R.id.tv_desc));
        assertEquals("已打开", text(opened, R.id.tv_btn));
        assertEquals(R.drawable.box_status_gray, background(opened));
        assertEquals(View.GONE, opened.findViewById(R.id.img_help).getVisibility());
        // The silver box has status 1 (locked), which gives the blue background.
        View locked = row(dialog, 1);
        assertEquals("答对10题解锁", text(locked, R.id.tv_desc));
        assertEquals(R.drawable.box_status_blue, background(locked));
        // The diamond box is ready (status 2), which gives red, and it shows its help icon.
        View ready = row(dialog, 3);
        assertEquals("钻石宝箱", text(ready, R.id.tv_title));
        assertEquals("去开启", text(ready, R.id.tv_btn));
        assertEquals(R.drawable.box_status_red, background(ready));
        assertEquals(View.VISIBLE, ready.findViewById(R.id.img_help).getVisibility());
    }

    @Test
    public void readyBoxOpensOnceThenTheRetryToastShows() {
        Dialog dialog = open();
        int coin = rule.server.user.coin;
        // Row 2 is the gold box: ready, opened here (action 0), worth 200 coins. The open request
        // is asynchronous, so the test waits for a new dialog.
        row(dialog, 2).performClick();
        rule.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("200金币", text(reward.getWindow().getDecorView(), R.id.tv_reward_num));
        assertEquals(coin + 200, rule.server.user.coin);
        reward.findViewById(R.id.btn_ok).performClick();

        // The server now answers code 0 "宝箱不能开启" because the box is marked opened. The list was
        // not reloaded, so the row still offers it; the app shows the network toast and opens no
        // reward dialog.
        row(dialog, 2).performClick();
        rule.waitFor(() -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(reward, ShadowDialog.getLatestDialog());
        assertEquals(coin + 200, rule.server.user.coin);
    }

    @Test
    public void closedAndLockedBoxesOnlyToast() {
        Dialog dialog = open();
        // Each toast is checked right after its click with no wait, so these three cases are
        // decided from the loaded list without a request.
        row(dialog, 0).performClick();
        assertEquals("宝箱已打开了哦", ShadowToast.getTextOfLatestToast());
        row(dialog, 5).performClick();
        assertEquals("很遗憾，抽奖已过期", ShadowToast.getTextOfLatestToast());
        row(dialog, 1).performClick();
        assertEquals("再答对10题即可解锁白银宝箱", ShadowToast.getTextOfLatestToast());
        // Settles pending work, then checks that none of the clicks opened another dialog.
        rule.settle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void helpIconShowsTheBoxIcons() {
        Dialog dialog = open();
        row(dialog, 2).findViewById(R.id.img_help).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, help);
        // The gold box's description carries a font tag around 1元; the help shows it as plain
        // text.
        assertEquals("最高可得1元", text(help.getWindow().getDecorView(), R.id.tv_help_desc));
        RecyclerView icons = help.findViewById(R.id.icon_list);
        assertEquals(2, icons.getAdapter().getItemCount());
        assertEquals("200金币", text(icons.findViewHolderForAdapterPosition(0).itemView, R.id.lottie_title));
        help.findViewById(R.id.btn_ok).performClick();

        // A box that opens through its own dialog gets the fixed help text.
        row(dialog, 3).findViewById(R.id.img_help).performClick();
        assertEquals("立即开宝箱吧～", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_help_desc));
    }

    @Test
    public void countdownFallsEachSecondAndPostsAtZero() {
        EventBus.getDefault().register(this);
        try {
            Dialog dialog = open();
            // The server's whole seconds until the gold box expires, taken when the list was
            // loaded, close to 90.
            long left = data.getLucky_list().get(2).getExpire_time();
            // At least two ticks must pass before zero for the checks below to see the countdown
            // fall.
            assertTrue(left > 2);
            // Rows rebound, as a scroll rebinds them, keep one countdown each.
            ((RecyclerView) dialog.findViewById(R.id.box_list)).getAdapter().notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idle();
            // The timer's first tick comes at once.
            assertTrue(text(row(dialog, 2), R.id.tv_desc).contains(TimeUtils.formatCountdown(left - 1)));
            // Moves the looper's clock one second: one more tick.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(text(row(dialog, 2), R.id.tv_desc).contains(TimeUtils.formatCountdown(left - 2)));
            assertTrue(events.isEmpty());
            // Running past zero must post exactly one event; a second one would mean the rebound
            // row kept its old timer too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left));
            assertEquals(1, events.size());
            assertEquals(6, events.get(0).code);
            assertEquals("1", events.get(0).msg);
            // The list reloads: the box comes back with the time the server still gives it.
            rule.waitFor(() -> !text(row(dialog, 2), R.id.tv_desc).contains(TimeUtils.formatCountdown(1)));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void closeStopsEveryCountdown() {
        EventBus.getDefault().register(this);
        try {
            // Two boxes three seconds from expiry, parsed straight into DataBean without the
            // server.
            String box = "{top_desc:'金',bottom_desc:'',button_desc:'',expire_time:3}";
            data = new Gson().fromJson("{lucky_list:[" + box + "," + box + "]}", LottieEntry.DataBean.class);
            DialogHelper.showLuckyBoxDialog(Robolectric.buildActivity(Activity.class).setup().get(), data, showWatchAd -> { });
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
            // Five seconds is past both expiries; no event means closing cancelled both timers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(events.isEmpty());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void closeGoesOnPlayingAndAPageSwitchDoesNot() {
        Dialog dialog = open();
        // The close button dismisses the dialog and passes true to the callback.
        dialog.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Boolean.TRUE, closedToPlay);

        // A fresh fetch and a new activity, with a new dialog.
        dialog = open();
        // Row 4 is the withdraw box (action 1); tapping it dismisses the dialog with false.
        row(dialog, 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Boolean.FALSE, closedToPlay);
    }
}
