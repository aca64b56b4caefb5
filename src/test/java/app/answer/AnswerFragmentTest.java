/*
 * Hosts AnswerFragment in a one-page ViewPager on a Robolectric FragmentActivity, with a JUnit
 * rule serving the answer data, and checks behaviour through the views. setUp logs in, subscribes
 * to EventBus and waits for the first question. Two subscribers collect page-switch messages and
 * any exception a subscriber threw. Helper methods answer the first question and find the shown
 * result dialog by its title text. tearDown unregisters from EventBus and destroys the activity.
 */
package app.answer;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.liquid.box.R;
import com.liquid.box.ServerRule;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ddcg.AccountManager;

import static org.junit.Assert.assertEquals;

/** The older answer page in a plain FragmentActivity, paged as a caller hosts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnswerFragmentTest {
    /**
     * Provides the waitFor, settle and answerAtServer helpers used throughout.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private ActivityController<FragmentActivity> controller;
    private View page;
    /**
     * Filled by the MessageEvent subscriber with the msg of each event whose code is 2.
     */
    private final List<String> pageSwitches = new ArrayList<>();
    /**
     * EventBus posts a SubscriberExceptionEvent when a subscriber throws, rather than failing the
     * test. This list collects those events.
     */
    private final List<Throwable> failures = new ArrayList<>();

    @Before
    public void setUp() {
        // The tap debounce keeps the last tap in statics that outlive a test (and the clock restarts):
        // a tap on another control ends its window.
        ClickUtils.isFastClick(0);
        AccountManager.getInstance().login();
        // Waiting for isLogin ensures the page is hosted only after login completes.
        rule.waitFor(() -> AccountManager.getInstance().isLogin());
        // Registering before the page is hosted means events posted during its first load are
        // recorded as well.
        EventBus.getDefault().register(this);
        host();
        // The first question's title shows that the page has loaded its data.
        rule.waitFor(() -> "听前奏，这首歌叫什么？".equals(title(page)));
    }

    private void host() {
        // setup drives the activity through create, start and resume, so fragments added later
        // reach the resumed state.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        final ViewPager pager = new ViewPager(controller.get());
        // FragmentPagerAdapter adds its fragments into the pager by the pager's id and builds
        // their tags from it, so the pager needs a real id.
        pager.setId(View.generateViewId());
        controller.get().setContentView(pager);
        // With BEHAVIOR_SET_USER_VISIBLE_HINT, the adapter reports the page's visibility through
        // setUserVisibleHint.
        pager.setAdapter(new FragmentPagerAdapter(controller.get().getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Each call returns a new fragment. The adapter asks only when no fragment with
                // its tag exists yet.
                return new AnswerFragment();
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        // Waits until the pager has attached the fragment's view.
        rule.waitFor(() -> pager.getChildCount() > 0);
        // getCount is 1, so the only child is the fragment's root view.
        page = pager.getChildAt(0);
    }

    @After
    public void tearDown() {
        // The default EventBus outlives the test, so this instance must leave it before the next
        // test registers a new one.
        EventBus.getDefault().unregister(this);
        controller.destroy();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Events with any code other than 2 are ignored.
        if (event.code == 2) {
            pageSwitches.add(event.msg);
        }
    }

    @Subscribe
    public void onMessageEvent(SubscriberExceptionEvent event) {
        failures.add(event.throwable);
    }

    /**
     * The title is the signal used throughout to tell which question is on screen.
     */
    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.tv_question_title)).getText().toString();
    }

    /** Answers the first question rightly ("稻香") and collects the coins on the result dialog. */
    private void answerRightAndCollect() {
        RecyclerView answers = page.findViewById(R.id.recycler_question);
        // Waiting for more than one child ensures that the row at position 1, the right choice for
        // the first question, has been laid out.
        rule.waitFor(() -> answers.getChildCount() > 1);
        answers.getChildAt(1).findViewById(R.id.ib_answer_btn).performClick();
        // The result dialog appears asynchronously, so the test waits for it before tapping its OK
        // button.
        rule.waitFor(() -> resultDialog() != null);
        resultDialog().findViewById(R.id.btn_notice_ok).performClick();
    }

    private static Dialog resultDialog() {
        // ShadowDialog keeps every dialog shown during the test, dismissed ones included, so the
        // isShowing check below filters them out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.tv_notice_title);
            // Dialogs without this view give a null title. contentEquals compares against any
            // CharSequence, styled or plain.
            if (dialog.isShowing() && title != null && "回答正确".contentEquals(title.getText())) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void answeringAfterThePagerMadeTheViewAnewShowsTheResultWhoseButtonLoadsTheNextQuestion() {
        // A pager detaches a page that leaves its offscreen limit and attaches it on return.
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // The pager's only fragment.
        Fragment answer = fragments.getFragments().get(0);
        // commitNow runs each step at once. The fragment's view is therefore destroyed before the
        // attach builds a new one, while the fragment instance itself lives on.
        fragments.beginTransaction().detach(answer).commitNow();
        fragments.beginTransaction().attach(answer).commitNow();
        // The old page reference still points at the destroyed view, so the new root is read from
        // the fragment.
        page = answer.getView();
        rule.waitFor(() -> "听前奏，这首歌叫什么？".equals(title(page)));
        answerRightAndCollect();
        // The second question's title confirms that the result button loaded the next question
        // into the recreated view.
        rule.waitFor(() -> "看片段，这首歌叫什么？".equals(title(page)));
    }

    @Test
    public void withNoQuestionLeftARefreshAndALikeTapDoNoHarm() {
        // Lets the first load finish before the activity goes away.
        rule.settle();
        // The first page is torn down before the server state changes.
        controller.destroy();
        // Entry i is answered for question 101 + i; for example, question 103 gets "103_2". Once
        // all four are answered, the re-hosted page has none left.
        String[] right = {"101_2", "102_1", "103_2", "104_1"};
        for (int i = 0; i < right.length; i++) {
            rule.answerAtServer(String.valueOf(101 + i), right[i]);
        }
        // A fresh activity and page load against the server state in which every question has been
        // answered.
        host();
        // The end text shows that no question remains.
        rule.waitFor(() -> page.findViewById(R.id.tv_end_text).getVisibility() == View.VISIBLE);
        // A profile refresh reaches the page's subscribers while no question is loaded.
        EventBus.getDefault().post(new PersonRefreshMessageEvent(7));
        // A like tap with no current question.
        page.findViewById(R.id.favorite_view).performClick();
        rule.settle();
        // An exception thrown inside a subscriber would arrive here through EventBus rather than
        // fail the test directly.
        assertEquals(new ArrayList<Throwable>(), failures);
        // The end state survives both actions.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_end_text).getVisibility());
    }

    @Test
    public void likingPostsTheStatus() {
        page.findViewById(R.id.favorite_view).performClick();
        // settle lets the like request finish before the toast is read.
        rule.settle();
        assertEquals("收藏成功，可以去我的页面歌单听完整哦～", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noviceWithdrawGuideConfirmSwitchesToMyPage() {
        answerRightAndCollect();
        rule.waitFor(() -> "看片段，这首歌叫什么？".equals(title(page)));
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        // The guide overlay is expected as the decor view's most recently added child, once the
        // second question shows.
        View guide = decor.getChildAt(decor.getChildCount() - 1);
        View withdraw = page.findViewById(R.id.layout_guide_red);
        int[] at = new int[2];
        // The withdraw entry's window coordinates place the tap at its centre on the overlay.
        withdraw.getLocationInWindow(at);
        // Only an ACTION_UP is sent, with no DOWN before it, so the guide is expected to react to
        // the up event alone.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                at[0] + withdraw.getWidth() / 2f, at[1] + withdraw.getHeight() / 2f, 0));
        // Exactly one page-switch message is expected, and it must name the my-page key.
        assertEquals(1, pageSwitches.size());
        assertEquals("key_my_page", pageSwitches.get(0));
    }
}
