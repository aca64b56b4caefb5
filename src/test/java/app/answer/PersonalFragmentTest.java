/*
 * Robolectric tests that drive the personal page inside a real MainActivity, against the fake
 * server that ServerRule holds. Each test seeds rule.server.user, may log in, and calls show() to
 * start the host and switch the pager to page 1. It then acts through taps, dialogs or
 * PersonRefreshMessageEvents sent by post(). It checks views, toasts, started intents and the
 * server's user state. settle() waits for outstanding replies and then idles the main looper, so
 * each check sees the laid-out result. The controller field is shared by show() and tearDown, so a
 * test that builds the host itself still has it torn down.
 */
package app.answer;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvalix.answer.home.me.setting.PersonalSettingsActivity;
import com.belvalix.answer.home.me.setting.SongListActivity;
import com.belvalix.answer.home.me.withdraw.CashingRecordActivity;
import com.belvalix.answer.home.me.withdraw.WxWithdrawActivity;
import com.liquid.box.MainActivity;
import com.liquid.box.R;
import com.liquid.box.ServerRule;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;

import gameserver.GameServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ddcg.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal page hosted as the program hosts it: the second page of MainActivity's ViewPager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class PersonalFragmentTest {
    /**
     * Supplies the fake server whose user fields the tests seed and assert on; waitFor, settle,
     * logout and answerAtServer all go through it.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Set either by show() or by a test that drives the lifecycle itself; non-null means a host
     * exists and must be torn down.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity host;
    private View root;

    @After
    public void tearDown() {
        // A test that fails before any host is built leaves this null, so teardown is skipped
        // rather than throwing.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Login completes asynchronously, so this waits until the server marks the user logged in and
     * the client's yid matches the server's; later requests then carry the logged-in identity.
     */
    private void login() {
        AccountManager.getInstance().login();
        rule.waitFor(() -> rule.server.user.login && rule.server.user.yid.equals(AccountManager.getInstance().getYid()));
    }

    /** Starts the host unless a test did, and switches to the personal page, which then loads. */
    private void show() {
        // switchedToBeforeThePagerLaysOutLoadsOnceTheViewExists builds and resumes the controller
        // itself, and reusing it keeps show() from creating a second host.
        if (controller == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
        }
        host = controller.get();
        ((ViewPager) host.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Searches the fragment manager rather than the pager adapter for the PersonalFragment;
        // root becomes that fragment's view.
        for (Fragment page : host.getSupportFragmentManager().getFragments()) {
            if (page instanceof PersonalFragment) {
                root = page.getView();
            }
        }
        // A load ends either with the grid getting an adapter or with the offline view showing,
        // and waiting for either one lets the offline test use show() as well.
        rule.waitFor(() -> grid().getAdapter() != null || root.findViewById(R.id.layout_net_empty).getVisibility() == View.VISIBLE);
        settle();
    }

    /** Waits for the replies and lets the page lay out what they brought. */
    private void settle() {
        rule.settle();
        // The 100 ms idle runs the layout and other work that the replies posted to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private RecyclerView grid() {
        return (RecyclerView) root.findViewById(R.id.grid_cashing);
    }

    /**
     * Unlike tap(), this idles the looper after the click, so any animation started by the click
     * is allowed to finish.
     */
    private void select(int position) {
        grid().findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps a denomination and lays the grid out at once: Robolectric ends a pulse at its first frame. */
    private void tap(int position) {
        RecyclerView grid = grid();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Measuring at the grid's current size and laying out at its current bounds rebinds the
        // tapped item without running the looper, so a pulse started by the tap is still counted.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
    }

    /** Taps the withdraw button; a tap on another control first keeps the debounce out of the way. */
    private void withdraw() {
        ClickUtils.isFastClick(0);
        // The tap on id 0 inside isFastClick lets tests press this button twice in a row, as
        // smallAmountWithdrawsAtOnceLargerOpensTheWithdrawScreen does, without the second press
        // being refused.
        root.findViewById(R.id.btn_cashing).performClick();
        settle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View latestDialog() {
        // Returns whichever dialog any code showed last, so a test resets ShadowDialog when an
        // older dialog would otherwise answer.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void loggingInOnThePageShowsBalanceDenominationsAndRewards() {
        rule.server.user.balance = 6.5;
        show();
        withdraw();
        latestDialog().findViewById(R.id.btn_login).performClick();
        settle();

        assertEquals("6.5元", text(root, R.id.txt_my_money));
        assertEquals("1000", text(root, R.id.txt_my_cash));
        assertEquals(4, grid().getAdapter().getItemCount());
        assertEquals("20元", text(grid().findViewHolderForAdapterPosition(3).itemView, R.id.tv_amount));
        assertTrue(text(root, R.id.txt_cashing_info).startsWith("新人专享"));
        assertTrue(text(root, R.id.txt_cashing_notice).contains("1-3个工作日"));
        RecyclerView rewards = root.findViewById(R.id.reward_recyclerview);
        assertEquals(3, rewards.getAdapter().getItemCount());
        assertEquals("1/10", text(rewards.findViewHolderForAdapterPosition(0).itemView, R.id.tv_reward_progress));

        // The first denomination pulses a hand: choosing it again or another stops the pulse.
        int running = ValueAnimator.getCurrentAnimationsCount();
        tap(0);
        tap(0);
        // After two taps on position 0 the hand is still shown with exactly one extra animator, so
        // selecting the first item again does not add a second pulse.
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_guide_withdraw).getVisibility());
        assertEquals(running + 1, ValueAnimator.getCurrentAnimationsCount());
        tap(2);
        // Choosing position 2 returns the count to its starting value and moves both the selection
        // and the info text to that denomination.
        assertEquals(running, ValueAnimator.getCurrentAnimationsCount());
        assertTrue(text(root, R.id.txt_cashing_info).startsWith("提现5元"));
        assertTrue(grid().findViewHolderForAdapterPosition(2).itemView.isSelected());
        assertFalse(grid().findViewHolderForAdapterPosition(0).itemView.isSelected());
    }

    @Test
    public void switchedToBeforeThePagerLaysOutLoadsOnceTheViewExists() {
        // The page-switch event is posted after create but before start, which is before the pager
        // has laid out its pages; show() then reuses this controller.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
        controller.start().postCreate(null).resume().visible();
        show();
        assertEquals(4, grid().getAdapter().getItemCount());
    }

    @Test
    public void reloadsThatFailOrBringFewerDenominationsAndNoRewards() {
        String path = "/ent/behaviors/extract_cash_denomination";
        rule.server.user.balance = 6.5;
        login();
        show();
        select(3);
        RecyclerView rewards = root.findViewById(R.id.reward_recyclerview);

        // A failed reply keeps the rows the lists show.
        rule.server.route(path, form -> GameServer.reply(0, "busy", null));
        // post(0, ...) asks the page to reload; on failure the balance shows dashes while the
        // reward list keeps its three rows and three children.
        post(0, 0, null);
        assertEquals("----", text(root, R.id.txt_my_money));
        assertEquals(3, rewards.getAdapter().getItemCount());
        assertEquals(3, rewards.getChildCount());

        // Two denominations and no reward data: the grid drops to two children, and the earlier
        // selection of position 3 no longer exists, so position 0 is selected and its desc becomes
        // the info text, while the reward list is emptied.
        rule.server.route(path, form -> GameServer.reply(1, "ok", GameServer.map("extract_cashs", List.of(
                GameServer.map("denomination", 0.3, "status", "0", "desc", "一"),
                GameServer.map("denomination", 1, "status", "0", "desc", "二")))));
        post(0, 0, null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_content).getVisibility());
        assertEquals(2, grid().getChildCount());
        assertTrue(grid().getChildAt(0).isSelected());
        assertEquals("一", text(root, R.id.txt_cashing_info));
        assertEquals(0, rewards.getChildCount());

        rule.server.route(path, form -> GameServer.reply(1, "ok", GameServer.map("extract_cashs", List.of())));
        post(0, 0, null);
        // An empty denomination list leaves the grid with no children at all.
        assertEquals(0, grid().getChildCount());
    }

    @Test
    public void offlineShowsTheEmptyViewThatRetries() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept so that it can be restored later in the test.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the page shows the empty view instead of requesting data, which
        // is what show()'s wait accepts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        show();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_net_empty).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_content).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Tapping the empty view retries the load, which now succeeds and brings the content back
        // with four denominations.
        root.findViewById(R.id.layout_net_empty).performClick();
        settle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_content).getVisibility());
        assertEquals(4, grid().getAdapter().getItemCount());
    }

    @Test
    public void loggedOutOrBannedOpensLogin() throws Exception {
        rule.logout();
        show();
        withdraw();
        assertTrue(latestDialog().findViewById(R.id.btn_login) != null);

        rule.server.user.banned = true;
        login();
        // Without this reset latestDialog could still return the first login dialog and pass on
        // its own.
        ShadowDialog.reset();
        withdraw();
        assertTrue(latestDialog().findViewById(R.id.btn_login) != null);
    }

    @Test
    public void rejectFlagsOpenTheRuleDialogAndTooLittleBalanceToasts() {
        // The balance alone covers none of the larger amounts; the coin and the answer recorded at
        // the server decide which rule dialog each denomination opens.
        rule.server.user.balance = 0.5;
        rule.server.user.coin = 100000;
        rule.answerAtServer("101", "101_2");
        login();
        show();

        // 1 yuan is within reach once the coin is exchanged.
        select(1);
        withdraw();
        assertEquals("获得无门槛提现机会", text(latestDialog(), R.id.tv_rule_title));
        // No toast means the rule dialog replaced the withdrawal rather than appearing alongside
        // an error.
        assertNull(ShadowToast.getLatestToast());

        // 20 yuan needs songs the user has not guessed yet.
        select(3);
        withdraw();
        assertEquals("已满足登录条件", text(latestDialog(), R.id.tv_rule_title));
        assertEquals("1首", text(latestDialog(), R.id.tv_rule_value));

        // The 5-yuan denomination raises neither rule dialog and the balance can't cover it, so
        // only a toast appears and the server balance stays at 0.5.
        select(2);
        withdraw();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(0.5, rule.server.user.balance, 0.001);
    }

    @Test
    public void smallAmountWithdrawsAtOnceLargerOpensTheWithdrawScreen() {
        rule.server.user.balance = 6.5;
        login();
        show();

        // With no denomination tapped, the first one is selected, and it pays out at once: 6.5
        // drops to 6.2, so 0.3 is taken and no screen is started.
        withdraw();
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertEquals(6.2, rule.server.user.balance, 0.001);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("6.2元", text(root, R.id.txt_my_money));
        assertEquals(View.VISIBLE, grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status).getVisibility());
        // A second withdrawal of the same denomination is refused with a toast because its status
        // now shows it was already withdrawn.
        withdraw();
        assertEquals("已提现", ShadowToast.getTextOfLatestToast());

        select(2);
        withdraw();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WxWithdrawActivity.class.getName(), intent.getComponent().getClassName());

        // The started intent is replayed into a real WxWithdrawActivity to check that the amount
        // and the two required fields come through.
        WxWithdrawActivity screen = Robolectric.buildActivity(WxWithdrawActivity.class, intent).setup().get();
        assertEquals("5元", text(screen.getWindow().getDecorView(), R.id.tv_withdraw_amount));
        LinearLayout fields = screen.findViewById(R.id.layout_need_fields);
        assertEquals(2, fields.getChildCount());
        screen.findViewById(R.id.btn_withdraw).performClick();
        settle();
        // Submitting with empty fields gives a toast and keeps the screen open.
        assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) fields.getChildAt(0)).setText("张三");
        ((EditText) fields.getChildAt(1)).setText("13800000000");
        screen.findViewById(R.id.btn_withdraw).performClick();
        settle();
        // 6.2 minus the 5 yuan withdrawn leaves 1.2, and the screen finishes.
        assertEquals(1.2, rule.server.user.balance, 0.001);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachButtonOpensItsScreenOrDialog() {
        // 123450 coins makes show() open an exchange dialog by itself, which is checked and
        // dismissed so that later dialog lookups find the right one.
        rule.server.user.coin = 123450;
        rule.server.user.balance = 6.5;
        login();
        show();
        // Coin worth a yuan or more offers the exchange as the page shows.
        assertEquals("我的金币：123450", text(latestDialog(), R.id.tv_coin_count));
        ShadowDialog.getLatestDialog().dismiss();

        root.findViewById(R.id.btn_personal_setting).performClick();
        assertEquals(PersonalSettingsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.btn_song_list).performClick();
        assertEquals(SongListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.txt_cashing_record).performClick();
        assertEquals(CashingRecordActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The exchange leaves 450 coins and raises the balance from 6.5 to 7.73: 123000 coins
        // became 1.23 yuan, and the 450 left over were not exchanged.
        root.findViewById(R.id.btn_coin_to_cash).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_coin_exchange).performClick();
        settle();
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(450, rule.server.user.coin);
        assertEquals("7.73元", text(root, R.id.txt_my_money));
    }

    @Test
    public void reloadEventShowsTheSupportNotice() {
        login();
        show();
        assertEquals(View.GONE, root.findViewById(R.id.tv_connect_kefu).getVisibility());

        // Banning only changes the server state; the page doesn't pick it up until the reload
        // event.
        rule.server.user.banned = true;
        EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
        settle();
        TextView kefu = root.findViewById(R.id.tv_connect_kefu);
        assertEquals("您的账号存在异常，请您联系客服解决", kefu.getText().toString());
        ClickableSpan[] spans = ((android.text.Spanned) kefu.getText()).getSpans(0, kefu.length(), ClickableSpan.class);
        spans[0].onClick(kefu);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("客服"));
    }

    /**
     * Filled only while a test has this class registered on EventBus, so it records the page
     * switches a guide asks for.
     */
    private final List<MessageEvent> pageSwitches = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        pageSwitches.add(event);
    }

    /**
     * Sends a PersonRefreshMessageEvent and settles. Across the tests, code 0 reloads, 1, 3 and 4
     * show withdraw guides, and 2 arms a reward guide for the next load; vaule and msg supply the
     * numbers those guides show.
     */
    private void post(int code, int vaule, String msg) {
        PersonRefreshMessageEvent event = new PersonRefreshMessageEvent(code);
        event.vaule = vaule;
        event.msg = msg;
        EventBus.getDefault().post(event);
        settle();
    }

    /** The layout of the guide shown last, on its layer over the window. */
    private View guide() {
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        // Guides sit on a layer added last to the decor view; the first child is the window's own
        // content, so when no layer sits above it the result is null.
        View layer = decor.getChildAt(decor.getChildCount() - 1);
        return layer instanceof ViewGroup && layer != decor.getChildAt(0) ? ((ViewGroup) layer).getChildAt(0) : null;
    }

    /** Taps the guide's layer away from its highlights. */
    private void tapGuideLayer() {
        View layer = (View) guide().getParent();
        // A down and up pair at (1, 1) lands on the layer near its corner rather than on a
        // highlighted control, which dismisses the guide.
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    @Test
    public void guideEventsShowTheWithdrawGuides() {
        rule.server.user.balance = 6.5;
        login();
        show();
        assertNull(guide());

        post(1, 5, null);
        assertEquals("再猜对5首歌，即可提现", text(guide(), R.id.tv_guide_next_level));
        assertEquals("6.51元", text(guide(), R.id.tv_total_money));
        tapGuideLayer();
        assertNull(guide());

        // 3 shows the big guide alone.
        post(3, 0, "8");
        assertEquals("再猜对300首歌，即可提现大额红包", text(guide(), R.id.tv_guide_next_level));
        tapGuideLayer();
        assertNull(guide());
    }

    @Test
    public void guideFourShowsTheFirstGuideAndGoesOnToTheAnswerPage() {
        login();
        show();
        // Registering only around this test keeps other tests' page switches out of pageSwitches,
        // and the finally block unregisters even when an assertion fails.
        EventBus.getDefault().register(this);
        try {
            post(4, 0, "8");
            // For code 4 the count in the guide comes from msg, and dismissing the guide posts one
            // page switch toward the answer page.
            assertEquals("再猜对8首歌，即可提现", text(guide(), R.id.tv_guide_next_level));
            tapGuideLayer();
            assertNull(guide());
            assertEquals(1, pageSwitches.size());
            assertEquals("key_answer_page", pageSwitches.get(0).msg);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void rewardGuideOnNextLoadOpensTheLotteryWhoseDismissalShowsTheWithdrawGuide() {
        rule.server.user.coin = 3000;
        login();
        show();
        // Code 2 shows nothing by itself; the reward guide appears only on the next reload.
        post(2, 0, null);
        assertNull(guide());

        post(0, 0, null);
        assertEquals("点我去抽奖", ((TextView) guide()).getText().toString());
        // The tap on id 0 inside isFastClick keeps the guide's click from being refused as a
        // repeat.
        ClickUtils.isFastClick(0);
        guide().performClick();
        assertNull(guide());

        Dialog lottery = ShadowDialog.getLatestDialog();
        View window = lottery.getWindow().getDecorView();
        assertEquals("第1档抽奖", text(window, R.id.tv_lottery_title));
        // The lottery's stated value, 3000 coins, matches the coin the server user was given.
        assertEquals("本次抽奖价值 3000 金币", text(window, R.id.tv_lottery_coin));
        assertEquals(3, ((LinearLayout) window.findViewById(R.id.layout_prizes)).getChildCount());
        window.findViewById(R.id.btn_lottery_draw).performClick();
        settle();
        assertTrue(text(window, R.id.tv_lottery_result).startsWith("恭喜获得："));

        window.findViewById(R.id.btn_lottery_close).performClick();
        settle();
        assertFalse(lottery.isShowing());
        // Closing the lottery dialog shows the withdraw guide, and its answer button dismisses
        // that guide in turn.
        assertEquals("猜对1首歌即可提现，快去答题吧", text(guide(), R.id.tv_guide_next_level));

        guide().findViewById(R.id.tv_answer_right_btn).performClick();
        assertNull(guide());
    }
}
