/*
 * Tests LoadMoreAdapter, which wraps a five-row adapter and adds a footer row, and
 * OnBottomScrollListener, under Robolectric. Each test attaches the wrapper with a given layout
 * manager and lays out a 1000 by 2000 list by hand. A scroll stop is faked by calling every
 * registered scroll listener with SCROLL_STATE_IDLE. The load and retry counts come from the
 * wrapper's listener.
 */
package app.answer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreAdapterTest {

    private Activity activity;
    private RecyclerView recyclerView;
    /**
     * Counts the onLoadMore calls from either listener.
     */
    private int loads;
    /**
     * Counts the onRetry calls.
     */
    private int retries;

    /**
     * Five fixed rows of 100 px each. All of them fit in the 2000 px list, so the bottom is
     * visible without scrolling.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> rows = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setHeight(100);
            // ViewHolder is abstract, so an empty anonymous subclass is needed.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return 5;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        activity.setContentView(recyclerView, new ViewGroup.LayoutParams(1000, 2000));
    }

    private LoadMoreAdapter attach(RecyclerView.LayoutManager manager) {
        LoadMoreAdapter adapter = new LoadMoreAdapter(activity, rows);
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }

            @Override
            public void onRetry() {
                retries++;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // The test does not wait for a frame, so measure and layout run by hand.
        layout();
        return adapter;
    }

    private void layout() {
        // EXACTLY specs force the list to 1000 by 2000 whatever the parent allows.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1000, 2000);
    }

    @Test
    public void footerRowWhileIncompleteAndNotAfter() throws Exception {
        LoadMoreAdapter adapter = attach(new LinearLayoutManager(activity));
        // While loading is not complete, the count is the five rows plus the footer.
        assertEquals(6, adapter.getItemCount());
        // The footer sits at position 5 with this view type.
        assertEquals(Integer.MAX_VALUE - 3, adapter.getItemViewType(5));
        TextView footer = (TextView) recyclerView.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("正在加载…", footer.getText().toString());
        // A change animation takes a second footer holder while the first is still shown.
        adapter.notifyItemChanged(5);
        layout();
        // Re-read after layout, the footer still shows the loading text.
        footer = (TextView) recyclerView.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("正在加载…", footer.getText().toString());

        // loadComplete is private, so reflection sets it to true to check that the footer goes
        // away.
        Field complete = LoadMoreAdapter.class.getDeclaredField("loadComplete");
        complete.setAccessible(true);
        complete.set(adapter, true);
        // With loading complete, the count drops to the five rows and the last row keeps the
        // wrapped adapter's type 0.
        assertEquals(5, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(4));
    }

    @Test
    public void loadMoreFiresAtBottomOnceUntilLoadEnds() {
        LoadMoreAdapter adapter = attach(new LinearLayoutManager(activity));
        // All the rows fit, so the very first stop already sees the bottom.
        scrollStops();
        assertEquals(1, loads);
        // A second stop while the first load is still pending does not fire again.
        scrollStops();
        assertEquals(1, loads);
        // After resetLoading, the next stop fires a new load.
        adapter.resetLoading();
        scrollStops();
        assertEquals(2, loads);
    }

    @Test
    public void tapOnFailedRowRetriesAndStartsLoad() {
        LoadMoreAdapter adapter = attach(new LinearLayoutManager(activity));
        // A holder of view type MAX_VALUE - 1, bound at footer position 5, is the row the test
        // treats as failed.
        RecyclerView.ViewHolder failed = adapter.createViewHolder(recyclerView, Integer.MAX_VALUE - 1);
        adapter.bindViewHolder(failed, 5);
        // The tap calls onRetry once.
        failed.itemView.performClick();
        assertEquals(1, retries);
        scrollStops();
        // After the retry, a stop does not call onLoadMore.
        assertEquals(0, loads);
    }

    @Test
    public void footerSpansWholeGridRow() {
        GridLayoutManager grid = new GridLayoutManager(activity, 3);
        attach(grid);
        // Ordinary rows take one of the three spans, while the footer at position 5 takes all 3.
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(4));
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(5));
    }

    @Test
    public void bottomOfAStaggeredGridIsSeenInAnySpan() {
        // Five rows in three spans: the last one ends the second span.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // The plain adapter has no footer, so the bottom is the fifth row.
        recyclerView.setAdapter(rows);
        recyclerView.addOnScrollListener(new OnBottomScrollListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        layout();
        scrollStops();
        // A single stop fires once, because the listener finds the last row in whichever span
        // holds it.
        assertEquals(1, loads);
    }

    private void scrollStops() {
        for (RecyclerView.OnScrollListener listener : scrollListeners()) {
            // Each listener is called directly with the idle state that ends a scroll; no real
            // scroll takes place.
            listener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    @SuppressWarnings("unchecked")
    private java.util.List<RecyclerView.OnScrollListener> scrollListeners() {
        try {
            // mScrollListeners is RecyclerView's private list of added listeners. Iterating over a
            // copy means a listener that adds or removes listeners does not disturb the loop.
            Field field = RecyclerView.class.getDeclaredField("mScrollListeners");
            field.setAccessible(true);
            return new java.util.ArrayList<>((java.util.List<RecyclerView.OnScrollListener>) field.get(recyclerView));
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test.
            throw new AssertionError(e);
        }
    }
}
