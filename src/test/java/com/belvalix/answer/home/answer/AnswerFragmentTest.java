/*
 * Drives the answer page inside a fully set-up MainActivity under Robolectric, with ServerRule
 * supplying server state that tests seed through answerAtServer and read back through
 * rule.server.user. setUp registers the test instance on the default EventBus, so its subscriber
 * methods record bus traffic into events and failures, which assertions compare later. Every wait
 * goes through waitFor, which advances the main looper 200 ms per poll inside rule.waitFor. Tests
 * must call open or openAtQuestion before any helper that reads root. tearDown unregisters first,
 * then idles and destroys the host only if a test built one.
 */
package com.belvalix.answer.home.answer;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.R;
import com.liquid.box.MainActivity;
import com.liquid.box.ServerRule;
import com.liquid.box.message.BoxGuideMessage;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ddcg.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The answer page hosted as the program hosts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnswerFragmentTest {
    /**
     * Titles of the first and second questions; tests tell which question is on screen only by
     * comparing tv_question_title with these.
     */
    private static final String MUSIC_TITLE = "听前奏，这首歌叫什么？";
    private static final String VIDEO_TITLE = "看片段，这首歌叫什么？";

    /**
     * JUnit creates a new test object for every test method, so each test gets its own rule
     * instance; the tests seed answers through it and read rule.server.user.coin to check payouts.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Null until open runs; tearDown uses that to skip shutdown when no activity was built.
     */
    private ActivityController<MainActivity> host;
    /**
     * Set by open from the AnswerFragment found among the activity's fragments; root must be read
     * again whenever the fragment's view is recreated, as the detach and attach test does.
     */
    private Fragment answerPage;
    private View root;
    /**
     * Bus messages seen while registered, formatted as code:msg or person:code, so a test can
     * compare the exact sequence with one list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Exceptions that EventBus caught in any subscriber; an empty list at the end shows that no
     * bus handler threw.
     */
    private final List<Throwable> failures = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.code + ":" + event.msg);
    }

    @Subscribe
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        events.add("person:" + event.code);
    }

    /**
     * EventBus posts a SubscriberExceptionEvent when a subscriber throws, which is how a crash
     * inside a page's bus handler reaches this list.
     */
    @Subscribe
    public void onMessageEvent(SubscriberExceptionEvent event) {
        failures.add(event.throwable);
    }

    @Before
    public void setUp() throws Exception {
        // Registering before open means events posted while the page starts up are already
        // recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering first keeps messages posted during shutdown out of the lists.
        EventBus.getDefault().unregister(this);
        if (host != null) {
            // Lets queued work due within 100 ms run while the activity is still alive, rather
            // than after it is destroyed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.pause().stop().destroy();
        }
    }

    private void open() {
        // setup() takes the activity through create, start, resume and making it visible, so the
        // fragment's view exists when the loop below reads it.
        host = Robolectric.buildActivity(MainActivity.class).setup();
        // If several AnswerFragment instances exist, the last one wins; if none exists, answerPage
        // and root stay null and later helpers throw a NullPointerException.
        for (Fragment page : host.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof AnswerFragment) {
                answerPage = page;
                root = page.getView();
            }
        }
    }

    /** Idles the page's delayed work (layout passes, the 500 ms play) until the condition holds. */
    private void waitFor(BooleanSupplier condition) {
        // rule.waitFor repeats this supplier until it returns true; each call moves the main
        // looper's clock 200 ms, so timed work such as the delayed play fires between polls.
        rule.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private String questionTitle() {
        return ((TextView) root.findViewById(R.id.tv_question_title)).getText().toString();
    }

    /**
     * The question loads asynchronously, so opening alone is not enough; this waits until the
     * title reaches the header.
     */
    private void openAtQuestion(String title) {
        open();
        waitFor(() -> title.equals(questionTitle()));
    }

    /**
     * For tests that need a signed-in user from the start; it blocks until the manager reports the
     * login.
     */
    private void login() {
        AccountManager.getInstance().login();
        waitFor(AccountManager.getInstance()::isLogin);
    }

    private RecyclerView answers() {
        return root.findViewById(R.id.recycler_question);
    }

    /**
     * Child views exist only after a layout pass, so this first waits for at least index + 1
     * children; index is a child position, not an adapter position.
     */
    private void tapAnswer(int index) {
        waitFor(() -> answers().getChildCount() > index);
        answers().getChildAt(index).findViewById(R.id.ib_answer_btn).performClick();
    }

    /** The shown notice dialog with this title, or null. */
    private static Dialog notice(String title) {
        // The shown list can include dialogs dismissed since, so isShowing filters them out; a
        // dialog without tv_notice_title is skipped rather than failing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = dialog.isShowing() ? dialog.findViewById(R.id.tv_notice_title) : null;
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    private Dialog waitForNotice(String title) {
        waitFor(() -> notice(title) != null);
        // Looks the dialog up again, because waitFor only reports that the condition held.
        return notice(title);
    }

    /**
     * Finds a showing dialog by a view it contains rather than by its title, for dialogs such as
     * the login and box dialogs that tests identify by a button or list.
     */
    private static Dialog shownWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Answers each question from the given one (0 is the first) to the last rightly at the server. */
    private void answerRightAtServerFrom(int first) {
        // right[i] is the answer sent for question 101 + i: starting from 0 all four questions are
        // answered, starting from 1 questions 102 to 104.
        String[] right = {"101_2", "102_1", "103_2", "104_1"};
        for (int i = first; i < right.length; i++) {
            rule.answerAtServer(String.valueOf(101 + i), right[i]);
        }
    }

    @Test
    public void offlineShowsRetryThatLoadsTheQuestionWithAnswersAndBanner() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be restored before the retry tap.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the page shows layout_net_empty and keeps layout_content
        // invisible rather than gone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();
        waitFor(() -> root.findViewById(R.id.layout_net_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.layout_content).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The tap on the empty view is the retry; the network is restored first so the retry can
        // reach the server.
        root.findViewById(R.id.layout_net_empty).performClick();
        // Four children: three answer rows plus a fourth row holding the banner container, both
        // checked below.
        waitFor(() -> MUSIC_TITLE.equals(questionTitle()) && answers().getChildCount() == 4);
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_content).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_net_empty).getVisibility());
        String[] names = {"晴天", "稻香", "七里香"};
        for (int i = 0; i < names.length; i++) {
            TextView answer = answers().getChildAt(i).findViewById(R.id.tv_answer);
            assertEquals(names[i], answer.getText().toString());
        }
        View banner = answers().getChildAt(3).findViewById(R.id.fragment_container_banner);
        // The banner fills its container later than the rows are laid out, hence its own wait.
        waitFor(() -> ((ViewGroup) banner).getChildCount() == 1);
        assertEquals(View.VISIBLE, root.findViewById(R.id.music_header_view).getVisibility());
    }

    @Test
    public void answeringNeedsLoginThenARightAnswerCollectsAndLoadsTheNext() {
        openAtQuestion(MUSIC_TITLE);
        tapAnswer(1);
        // A tap while logged out shows the login dialog instead of sending an answer.
        Dialog login = shownWith(R.id.btn_login);
        assertNotNull(login);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(AccountManager.getInstance()::isLogin);
        // The login reloads the question; its reply comes before the player's next tap.
        rule.settle();
        // Coin is read after the login has settled, so the check below counts only the 50 coins
        // from this answer.
        long coin = rule.server.user.coin;

        // Moves the clock a full second before tapping again, giving the reloaded question's
        // delayed work time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapAnswer(1);
        Dialog result = waitForNotice("回答正确");
        assertEquals("恭喜获得 50 金币", ((TextView) result.findViewById(R.id.tv_notice_msg)).getText().toString());
        // The server's coin count, not only the dialog text, must grow by exactly 50.
        assertEquals(coin + 50, rule.server.user.coin);
        // The next question loads only after the result dialog is confirmed, and the header then
        // switches from the music view to the video view.
        result.findViewById(R.id.btn_notice_ok).performClick();
        waitFor(() -> VIDEO_TITLE.equals(questionTitle()));
        assertEquals(View.VISIBLE, root.findViewById(R.id.video_header_view).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.music_header_view).getVisibility());
    }

    @Test
    public void aWrongAnswerRevivesByVideoOrSkipsToTheNextAlsoAfterThePagerMadeTheViewAnew() {
        login();
        openAtQuestion(MUSIC_TITLE);
        // A pager detaches a page that leaves its offscreen limit and attaches it on return.
        FragmentManager fragments = host.get().getSupportFragmentManager();
        fragments.beginTransaction().detach(answerPage).commitNow();
        fragments.beginTransaction().attach(answerPage).commitNow();
        // The attach builds a new view, so root is read again; the old view no longer belongs to
        // the page.
        root = answerPage.getView();
        waitFor(() -> MUSIC_TITLE.equals(questionTitle()));
        long coin = rule.server.user.coin;
        tapAnswer(0);
        Dialog result = waitForNotice("回答错误");
        ((TextView) root.findViewById(R.id.tv_question_title)).setText("");
        result.findViewById(R.id.btn_notice_ok).performClick();
        waitFor(() -> MUSIC_TITLE.equals(questionTitle()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapAnswer(2);
        // On the wrong-answer dialog, btn_notice_other moves on to the next question instead of
        // retrying.
        waitForNotice("回答错误").findViewById(R.id.btn_notice_other).performClick();
        waitFor(() -> VIDEO_TITLE.equals(questionTitle()));
        // Neither wrong answer changes the server's coin count.
        assertEquals(coin, rule.server.user.coin);
    }

    @Test
    public void likingAndUnlikingPostTheStatusAndSwapTheIcon() {
        login();
        openAtQuestion(MUSIC_TITLE);
        View favorite = root.findViewById(R.id.favorite_view);
        View icon = root.findViewById(R.id.favorite_iv);
        // The icon's drawable is checked through Robolectric's record of the resource it was
        // created from.
        assertEquals(R.drawable.no_like, shadowOf(icon.getBackground()).getCreatedFromResId());

        favorite.performClick();
        // The liked state shows favorite and hides favorite_iv at once, before any server reply.
        assertEquals(View.VISIBLE, root.findViewById(R.id.favorite).getVisibility());
        assertEquals(View.GONE, icon.getVisibility());
        waitFor(() -> "收藏成功，可以去我的页面歌单听完整哦～".equals(ShadowToast.getTextOfLatestToast()));
        // A reload shows the status that the server kept.
        EventBus.getDefault().post(new BoxGuideMessage(1));
        waitFor(() -> icon.getVisibility() == View.VISIBLE
                && shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.like);

        favorite.performClick();
        // Unliking swaps the icon back at once.
        assertEquals(R.drawable.no_like, shadowOf(icon.getBackground()).getCreatedFromResId());
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        EventBus.getDefault().post(new BoxGuideMessage(1));
        // Idling and settling let any reload reply arrive, so the final check shows that the
        // server kept the unliked status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rule.settle();
        assertEquals(R.drawable.no_like, shadowOf(icon.getBackground()).getCreatedFromResId());
    }

    @Test
    public void theLuckyBoxDialogOpensWhenABoxIsReady() {
        openAtQuestion(MUSIC_TITLE);
        // The box dialog is recognized by its box_list view.
        waitFor(() -> shownWith(R.id.box_list) != null);
    }

    @Test
    public void aClipboardInviteCodeShowsTheInviterThenTheNewUserDialog() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // With an invite code on the clipboard, the inviter's notice comes first and the new-user
        // dialog waits until that notice is confirmed.
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "CG2024"));
        openAtQuestion(MUSIC_TITLE);
        Dialog inviter = waitForNotice("小鹿 邀请你来猜歌");
        assertNull(notice("新人红包"));
        inviter.findViewById(R.id.btn_notice_ok).performClick();
        assertNotNull(waitForNotice("新人红包"));
    }

    @Test
    public void anEmptyClipboardShowsTheNewUserDialog() {
        openAtQuestion(MUSIC_TITLE);
        assertNotNull(waitForNotice("新人红包"));
    }

    @Test
    public void theNoviceWithdrawGuideTapGoesToThePersonalPage() {
        // With the first question answered, the page opens at the second question, where the
        // withdraw guide appears.
        rule.answerAtServer("101", "101_2");
        openAtQuestion(VIDEO_TITLE);
        ViewGroup decor = (ViewGroup) host.get().getWindow().getDecorView();
        // The guide is a second child layer added to the window's decor view.
        assertEquals(2, decor.getChildCount());
        View layer = decor.getChildAt(1);
        // The dialogs shown over the guide are closed first, as a player would.
        waitForNotice("新人红包").findViewById(R.id.btn_notice_ok).performClick();
        waitFor(() -> shownWith(R.id.box_list) != null);
        shownWith(R.id.box_list).findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View red = root.findViewById(R.id.layout_guide_red);
        // The tap lands at the centre of layout_guide_red, converted from window coordinates into
        // the layer's own coordinates, because dispatchTouchEvent reads coordinates relative to
        // the receiving view.
        int[] at = new int[2];
        int[] own = new int[2];
        red.getLocationInWindow(at);
        layer.getLocationInWindow(own);
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                at[0] - own[0] + red.getWidth() / 2f, at[1] - own[1] + red.getHeight() / 2f, 0);
        // Posting runs the dispatch on the main looper after pending layout work, and the idle()
        // below executes it.
        layer.post(() -> layer.dispatchTouchEvent(tap));
        shadowOf(Looper.getMainLooper()).idle();
        // The tap posts exactly these two bus messages in this order, and nothing else is
        // recorded.
        assertEquals(Arrays.asList("2:key_my_page", "person:2"), events);
        // The guide is gone; the personal page may lay its own guide over the window once it loads.
        assertNull(layer.getParent());
    }

    @Test
    public void theSecondRightAnswerBringsTheFriendTipAndTheEvaluationGuide() {
        // With the first two questions answered right, the page opens at the third question.
        rule.answerAtServer("101", "101_2");
        rule.answerAtServer("102", "102_1");
        openAtQuestion("听副歌，这首歌叫什么？");
        TextView tip = waitForNotice("绑定好友").findViewById(R.id.tv_notice_msg);
        assertEquals("您已猜对歌曲 2 首，快去绑定好友提现吧～", tip.getText().toString());
        // Both notices are up together; the rating notice is already showing when the friend tip
        // appears.
        assertNotNull(notice("给我们评个分吧"));
    }

    @Test
    public void busMessagesReloadTheQuestionAtOnceOrOnResume() {
        openAtQuestion(MUSIC_TITLE);
        rule.answerAtServer("101", "101_2");
        // BoxGuideMessage(1) reloads at once, so the answer made at the server after opening shows
        // up with no other trigger.
        EventBus.getDefault().post(new BoxGuideMessage(1));
        waitFor(() -> VIDEO_TITLE.equals(questionTitle()));

        answerRightAtServerFrom(1);
        // With the rest answered, BoxGuideMessage(2) does not reload right away; the title stays
        // on the video question until the activity resumes.
        EventBus.getDefault().post(new BoxGuideMessage(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rule.settle();
        assertEquals(VIDEO_TITLE, questionTitle());
        // Pausing and resuming applies the pending reload, which finds no questions left and shows
        // tv_end_text.
        host.pause().resume();
        waitFor(() -> root.findViewById(R.id.tv_end_text).getVisibility() == View.VISIBLE);
    }

    @Test
    public void afterTheLastQuestionTheEndTextShowsAndARefreshOrALikeTapDoNoHarm() {
        // All four questions are answered before the page opens, so it starts at the end state.
        answerRightAtServerFrom(0);
        login();
        open();
        TextView end = root.findViewById(R.id.tv_end_text);
        waitFor(() -> end.getVisibility() == View.VISIBLE);
        assertEquals("今天的歌都猜完啦，\n明天再来吧～", end.getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.recycler_question).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.music_header_view).getVisibility());

        // A refresh event and a like tap with no question shown must neither throw in a subscriber
        // nor bring the question list back.
        EventBus.getDefault().post(new PersonRefreshMessageEvent(7));
        root.findViewById(R.id.favorite_view).performClick();
        rule.settle();
        assertEquals(new ArrayList<Throwable>(), failures);
        assertEquals(View.VISIBLE, end.getVisibility());
    }
}
