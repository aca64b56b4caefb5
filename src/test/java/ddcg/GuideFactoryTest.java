/*
 * Robolectric tests of GuideFactory, the guide overlay built as
 * GuideFactory.with(activity).setLabel(..).addPage(..).show(), which returns a GuideController
 * that remove() takes down. setUp lays a 200×100 button at left 100, top 300 in the activity's
 * content, and the tests tap the decor view, both on that button and away from it. The shared
 * counter listener tallies onShown and onRemoved, so each test can check when a guide really
 * appeared or closed. The tests cover three things: a label shows once unless setAlwaysShow is
 * set, a page layout is inflated onto the decor view, and taps act by where they land.
 */
package ddcg;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.hubert.guide.model.HighLight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideFactoryTest {
    private AppCompatActivity activity;
    private Button target;
    private int shown;
    private int removed;
    private View clicked;
    /**
     * Counts the guide callbacks; JUnit builds a fresh test object for each test, so both counts
     * start at zero every time.
     */
    private final GuideStateListener counter = new GuideStateListener() {
        @Override
        public void onShown(GuideController controller) {
            shown++;
        }

        @Override
        public void onRemoved(GuideController controller) {
            removed++;
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it has a window whose
        // decor view can take the guide.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        target = new Button(activity);
        // With these margins the button spans x 100–300 and y 300–400 in the content, so a tap at
        // (20, 20) is well clear of it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100);
        params.leftMargin = 100;
        params.topMargin = 300;
        content.addView(target, params);
        activity.setContentView(content);
        // Runs the pending layout pass, so getLocationInWindow in the tests gives the laid-out
        // position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsOncePerLabelAndAgainWhenAlwaysShown() {
        GuideController first = guide("once").setGuideListener(counter).show();
        assertEquals(1, shown);
        first.remove();
        assertEquals(1, removed);

        // The label "once" was shown above, so this guide is not shown and removing it reports
        // nothing either: both counts stay at 1.
        guide("once").setGuideListener(counter).show().remove();
        assertEquals(1, shown);
        assertEquals(1, removed);

        // setAlwaysShow(true) lets the same label show again, taking shown to 2.
        guide("once").setAlwaysShow(true).setGuideListener(counter).show();
        assertEquals(2, shown);
    }

    @Test
    public void pageLayoutIsInflatedOnTheGuide() {
        // A one-slot array lets the anonymous listener hand the inflated view out to the test.
        final TextView[] inflated = new TextView[1];
        GuideFactory.with(activity).setLabel("layout").addPage(GuideScreen.create()
                .setLayout(android.R.layout.simple_list_item_1)
                .setLayoutListener(new GuideLayoutListener() {
                    @Override
                    public void onLayoutInflated(View view, GuideController controller) {
                        inflated[0] = (TextView) view;
                    }
                })).show();
        // simple_list_item_1 inflates to a TextView whose grandparent is the decor view, so the
        // page's view sits one layout below the window's decor.
        assertSame(activity.getWindow().getDecorView(), inflated[0].getParent().getParent());
    }

    @Test
    public void tapOnHighlightRunsItsListenerAndElsewhereClosesOnlyWhenCancelableAnywhere() {
        HighlightConfig config = new HighlightConfig.Builder().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = v;
            }
        }).build();
        GuideController forced = GuideFactory.with(activity).setLabel("forced").setGuideListener(counter)
                .addPage(GuideScreen.create().setCancelableAnywhere(false)
                        .addShapedHighlight(target, HighLight.Shape.ROUND_RECTANGLE, 8, 10, config))
                .show();
        // Lets the guide lay out, so its highlight has a position before any tap.
        shadowOf(Looper.getMainLooper()).idle();
        // (20, 20) lies outside the highlight, and the page is not cancelable anywhere, so the
        // guide stays up and no click listener runs.
        tap(20, 20);
        assertEquals(0, removed);
        assertNull(clicked);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // A point 5 px above and left of the button's corner still counts as the highlight, so the
        // hit area reaches past the button's own bounds. The listener is handed the target button.
        tap(at[0] - 5, at[1] - 5);
        assertSame(target, clicked);
        // This removal brings removed to 1, which is why the last check expects 2.
        forced.remove();

        GuideFactory.with(activity).setLabel("free").setGuideListener(counter)
                .addPage(GuideScreen.create().setCancelableAnywhere(true).addHighlight(target, config))
                .show();
        shadowOf(Looper.getMainLooper()).idle();
        // The same outside tap now closes the guide, because this page is cancelable anywhere.
        tap(20, 20);
        assertEquals(2, removed);
    }

    private GuideFactory guide(String label) {
        // A guide with one empty page, enough to exercise the once-per-label rule.
        return GuideFactory.with(activity).setLabel(label).addPage(GuideScreen.create());
    }

    /**
     * The down and up events share one time and point, and they go to the decor view so the guide
     * overlay on top gets them first. The coordinates are window coordinates, the same as
     * getLocationInWindow gives.
     */
    private void tap(float x, float y) {
        View decor = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
