/*
 * Tests MainActivity's two-page ViewPager, with AnswerFragment at page 0 and PersonalFragment at
 * page 1, against the server rule's backend. start builds the activity and keeps its pager. page
 * finds a fragment by type among those the fragment manager holds. Tests check the pager index and
 * each fragment's user-visible hint after EventBus MessageEvents and tab clicks, and after the
 * first question loads.
 */
package com.liquid.box;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvalix.answer.home.answer.AnswerFragment;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.answer.PersonalFragment;
import ddcg.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the answer page first, and the personal page by a bus message or a tab button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private ActivityController<MainActivity> controller;
    private ViewPager pager;

    @After
    public void tearDown() {
        // Tests that fail before start leave controller null.
        if (controller != null) {
            // Gives 100 ms of clock to posted work before the lifecycle is wound down.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        pager = controller.get().findViewById(R.id.view_pager);
    }

    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        // Fails the test instead of returning null when no fragment of that type is attached.
        throw new AssertionError(type.getSimpleName() + " not in the pager");
    }

    @Test
    public void startsOnTheAnswerPageWithTheQuestionShown() {
        start();
        View root = page(AnswerFragment.class).getView();
        RecyclerView answers = root.findViewById(R.id.recycler_question);
        TextView title = root.findViewById(R.id.tv_question_title);
        // waitFor's own idling does not move the looper clock, so this extra 200 ms per round lets
        // delayed posts run.
        rule.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Done only when both the title text and all four answer rows are in place.
            return "听前奏，这首歌叫什么？".equals(title.getText().toString()) && answers.getChildCount() == 4;
        });
        assertEquals(0, pager.getCurrentItem());
        // Only the first page is marked visible to the user at start.
        assertTrue(page(AnswerFragment.class).getUserVisibleHint());
        assertFalse(page(PersonalFragment.class).getUserVisibleHint());
        String[] names = {"晴天", "稻香", "七里香"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) answers.getChildAt(i).findViewById(R.id.tv_answer)).getText().toString());
        }
    }

    @Test
    public void pageMessagesShowThePersonalPageWithItsDataAndBringTheAnswerPageBack() {
        // Set before login so that the balance the app loads is 6.5.
        rule.server.user.balance = 6.5;
        AccountManager.getInstance().login();
        rule.waitFor(AccountManager.getInstance()::isLogin);
        start();
        View personal = page(PersonalFragment.class).getView();
        RecyclerView denominations = personal.findViewById(R.id.grid_cashing);
        // After replies settle, the grid still has no adapter. It is filled only once the page is
        // brought up by the message below.
        rule.settle();
        assertNull(denominations.getAdapter());

        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
        // The adapter appearing marks that the personal page's data has arrived.
        rule.waitFor(() -> denominations.getAdapter() != null);
        assertEquals(1, pager.getCurrentItem());
        // A balance of 6.5 shows as "6.5元".
        assertEquals("6.5元", ((TextView) personal.findViewById(R.id.txt_my_money)).getText().toString());
        assertEquals(4, denominations.getAdapter().getItemCount());

        // The assertion right after shows this switch happens within the post call, with no
        // waiting.
        EventBus.getDefault().post(new MessageEvent(2, "key_answer_page"));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(page(AnswerFragment.class).getUserVisibleHint());
        assertFalse(page(PersonalFragment.class).getUserVisibleHint());
    }

    @Test
    public void theTabButtonsSwitchThePages() {
        start();
        // The tab click gives the same page switch and visible hints as the bus message.
        controller.get().findViewById(R.id.tab_my).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(page(PersonalFragment.class).getUserVisibleHint());
        assertFalse(page(AnswerFragment.class).getUserVisibleHint());

        controller.get().findViewById(R.id.tab_answer).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(page(AnswerFragment.class).getUserVisibleHint());
    }
}
