/*
 * Builds a guide through DialogBuilder and GuideBuilder on a Robolectric activity. Counters bumped
 * by the listeners let it check four things: the page layout is bound, onShow fires once, the back
 * key closes neither the guide nor the activity, and a touch outside closes the guide through
 * onNextClick.
 */
package app.answer;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The personal page's way of building a guide, joined to the one guide overlay. */
@RunWith(RobolectricTestRunner.class)
public class GuideDialogTest {
    /**
     * Written by the listeners below and read by the assertions; shown counts onShow calls.
     */
    private int shown;
    /**
     * Counts onNextClick calls.
     */
    private int next;
    /**
     * Holds the layout view passed to onBind.
     */
    private View bound;

    @Test
    public void guideBindsItsLayoutKeepsTheBackKeyAndTellsNextWhenClosed() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // setCancelable(false) is what the back-key checks rely on. setOutsideCancel(true) lets
        // the later outside tap close the guide. The layout is given an empty id array, so the
        // guide leaves no view clear.
        DialogBuilder.with(activity)
                .setTag("personal")
                .setCancelable(false)
                .setGuideBuilder(GuideBuilder.create()
                        .setOutsideCancel(true)
                        .addView(android.R.layout.simple_list_item_1, new int[0])
                        .setBindViewListener(new GuideViewBinder() {
                            @Override
                            public void onBind(View view, GuideDialog dialog) {
                                bound = view;
                            }
                        }))
                .setListener(new DialogListener() {
                    @Override
                    public void onNextClick(GuideDialog dialog) {
                        next++;
                    }

                    @Override
                    public void onShow(GuideDialog dialog) {
                        shown++;
                    }
                })
                .build();
        // Showing happens on the main looper, so the looper is drained before checking the bind
        // and onShow.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(bound);
        assertEquals(1, shown);

        View decor = activity.getWindow().getDecorView();
        // A full down-and-up back press, which must neither call onNextClick nor finish the
        // activity.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, next);
        assertFalse(activity.isFinishing());

        long now = SystemClock.uptimeMillis();
        // Both events share one timestamp, forming a single tap at (10, 400). With no views left
        // clear, that point lies outside any highlight.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 400, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
        // The outside tap closes the guide and reports it as next exactly once.
        assertEquals(1, next);
    }
}
