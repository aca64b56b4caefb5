/*
 * Tests AdDialogActivity by launching it through startAdDialogActivity from a plain host Activity.
 * The captured intent is replayed into a real instance of the dialog activity. A JSON string, or
 * null for the defaults, decides the title, messages and buttons, and the callback stores the type
 * of the tapped button in clicked. The choreographer is paused, and passTime moves the clock 16 ms
 * at a time, so countdowns advance only as far as the test moves the clock. Video buttons reach
 * the fake server in ServerRule, whose user coin and balance show the reward that was paid.
 */
package com.belvalix.answer.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvalix.answer.R;
import com.liquid.box.ServerRule;

import ddcg.ClickUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdDialogActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Written by the dialog's button callback, so a test can see which button type was reported.
     */
    private String clicked;

    private AdDialogActivity start(String json, boolean isLookVideo, String from) {
        // Robolectric's clock starts again with each test: a tap on another control first, so an
        // earlier test's tap does not make this one's a fast click.
        ClickUtil.isFastClick(R.id.btns);
        // Frames wait for the clock, so the spinning image does not move the countdowns on.
        ShadowChoreographer.setPaused(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdDialogActivity.startAdDialogActivity(host, json, "获得<font color='#FF5A00'>50</font>金币",
                type -> clicked = type, isLookVideo, from);
        // startAdDialogActivity only starts an intent on the host, so the activity under test is
        // built from that captured intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        AdDialogActivity activity = Robolectric.buildActivity(AdDialogActivity.class, intent).setup().get();
        // 20 ms lets the first frames and queued messages run before the test looks at the views.
        passTime(20);
        return activity;
    }

    /** Moves the clock on a frame at a time, so frames run between messages as on a device. */
    private static void passTime(long millis) {
        // For 3100 ms this runs 193 steps of 16 ms and a final step of 12 ms, so timers and frames
        // interleave instead of all firing after one jump.
        for (long left = millis; left > 0; left -= 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, left)));
        }
    }

    /** Waits for the server's reply while the clock moves on, so frames and messages run. */
    private void waitFor(BooleanSupplier condition) {
        // Each poll moves the clock 20 ms, so countdowns keep running while the reply is awaited;
        // rule.waitFor used directly leaves the clock standing.
        rule.waitFor(() -> {
            passTime(20);
            return condition.getAsBoolean();
        });
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void jsonButtonsGetTheirViewsAndATapPassesItsType() {
        AdDialogActivity activity = start("{\"dialogType\":2,\"strTitleInfo\":\"恭喜<b>过关</b>\","
                + "\"strMessageInfo\":\"获得<font color='#FF5A00'>50</font>金币\",\"strGameGetInfo\":\"再答3题可提现\","
                + "\"pBtnsInfo\":[{\"strBtnType\":\"open_video\",\"desc\":\"看视频翻倍\"},"
                + "{\"strBtnType\":\"get_coin\",\"desc\":\"直接领取\"},"
                + "{\"strBtnType\":\"go_next\",\"desc\":\"下一题\",\"nShowDelayTime\":3}]}", false, null);
        assertEquals("恭喜过关", text(activity, R.id.desc));
        assertEquals("获得50金币", text(activity, R.id.title));
        assertEquals("再答3题可提现", text(activity, R.id.title2));
        assertEquals(R.drawable.dialog_title_tips2,
                shadowOf(activity.findViewById(R.id.img_type).getBackground()).getCreatedFromResId());

        ViewGroup btns = activity.findViewById(R.id.btns);
        assertEquals(3, btns.getChildCount());
        // An open_video entry becomes a Button; the other types become underlined text views.
        assertTrue(btns.getChildAt(0).findViewById(R.id.go_wallet) instanceof Button);
        assertEquals("看视频翻倍", text(btns.getChildAt(0), R.id.go_wallet));
        TextView coin = btns.getChildAt(1).findViewById(R.id.go_wallet2);
        assertEquals("直接领取", coin.getText().toString());
        assertTrue((coin.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        TextView next = btns.getChildAt(2).findViewById(R.id.go_wallet2);
        // nShowDelayTime 3 shows a disabled "3s" until three seconds pass; the extra 100 ms is
        // margin before the label changes and the button enables.
        assertEquals("3s", next.getText().toString());
        assertFalse(next.isEnabled());

        passTime(3100);
        assertTrue(next.isEnabled());
        assertEquals("下一题", next.getText().toString());
        next.performClick();
        // The tap reports its strBtnType through the callback and finishes the activity.
        assertEquals("go_next", clicked);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void defaultButtonsOfferVideoAndCloseAfterCountdown() {
        AdDialogActivity activity = start(null, false, "AnswerFragment");
        assertEquals("获得奖励", text(activity, R.id.desc));
        assertEquals("获得50金币", text(activity, R.id.title));
        assertEquals(R.drawable.dialog_title_tips1,
                shadowOf(activity.findViewById(R.id.img_type).getBackground()).getCreatedFromResId());
        Button video = activity.findViewById(R.id.go_wallet);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("看视频3～5倍领取", video.getText().toString());
        TextView close = activity.findViewById(R.id.go_wallet2);
        assertEquals("3s", close.getText().toString());
        assertFalse(close.isEnabled());

        passTime(3100);
        assertTrue(close.isEnabled());
        assertEquals("领奖关闭", close.getText().toString());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoButtonPlaysTheVideoAndRefillsTheDialog() {
        AdDialogActivity activity = start(null, false, "AnswerFragment");
        int coin = rule.server.user.coin;
        // 1500 ms runs before the video tap, and rule.waitFor below doesn't move the clock.
        passTime(1500);
        activity.findViewById(R.id.go_wallet).performClick();
        TextView desc = activity.findViewById(R.id.desc);
        // The clock stands while the reply comes, so the first close countdown is half run at the refill.
        rule.waitFor(() -> "奖励已翻倍".equals(desc.getText().toString()));
        // The video adds 200 coins on the server, the title shows the new total, and the video
        // button disappears, but the dialog stays open.
        assertEquals(coin + 200, rule.server.user.coin);
        assertEquals("获得300金币，共" + rule.server.user.coin + "金币", text(activity, R.id.title));
        assertEquals(View.GONE, activity.findViewById(R.id.go_wallet).getVisibility());
        assertFalse(activity.isFinishing());
        TextView close = activity.findViewById(R.id.go_wallet2);
        passTime(2900);
        // After the refill the close button still needs about 3 s: it is disabled at 2900 ms and
        // enabled by 3100 ms, so the refill started a fresh countdown.
        assertFalse(close.isEnabled());
        passTime(200);
        assertTrue(close.isEnabled());
    }

    @Test
    public void videoFromLotteryAsksForTheLotteryReward() {
        // Opened from LotteryActivity, the video asks for the lottery reward, 0.3 added to the
        // balance instead of coins, and this test waits with the clock moving.
        AdDialogActivity activity = start(null, false, "LotteryActivity");
        double balance = rule.server.user.balance;
        activity.findViewById(R.id.go_wallet).performClick();
        TextView desc = activity.findViewById(R.id.desc);
        waitFor(() -> "奖励已翻倍".equals(desc.getText().toString()));
        assertEquals(balance + 0.3, rule.server.user.balance, 0.001);
        assertTrue(text(activity, R.id.title).startsWith("获得0.3元"));
    }

    @Test
    public void backIsSwallowed() {
        AdDialogActivity activity = start(null, false, "AnswerFragment");
        // Both the down and the up of the back key are consumed, and the activity does not finish.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }
}
