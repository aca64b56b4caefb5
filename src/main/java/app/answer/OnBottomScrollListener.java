/*
 * Calls onLoadMore when the list has stopped scrolling with its final item visible. On each
 * scroll-state change it picks up the RecyclerView's layout manager, reads the item count and last
 * visible position from it, and compares them. Linear managers, including GridLayoutManager, are
 * handled, and so are staggered grids.
 */
package app.answer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

abstract class OnBottomScrollListener extends RecyclerView.OnScrollListener {

    /**
     * The managers are kept after the first match, so the count and position are read from
     * whichever one was stored.
     */
    private LinearLayoutManager linearLayoutManager;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private int[] lastPositions;


    /**
     * These values stay from the last call when the layout manager matches neither type.
     */
    private int totalItemCount;
    private int lastVisiblePosition;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // GridLayoutManager extends LinearLayoutManager, so grids take this branch.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            staggeredLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            // Passing null lets the manager allocate an array with one entry per span.
            lastPositions = staggeredLayoutManager.findLastVisibleItemPositions(null);
        }

        int visibleItemCount = recyclerView.getChildCount();
        if (linearLayoutManager != null) {
            totalItemCount = linearLayoutManager.getItemCount();
            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        } else if (staggeredLayoutManager != null) {
            totalItemCount = staggeredLayoutManager.getItemCount();
            // The largest of the spans' last positions. Example: last positions [9, 10, 11] among
            // 12 items trigger, because 11 is the final item.
            lastVisiblePosition = lastPositions[0];
            for (int position : lastPositions) {
                lastVisiblePosition = Math.max(lastVisiblePosition, position);
            }
        }

        // The list must have children, its last item must be visible, and it must be idle. For
        // example, 20 items with last visible position 19 while idle trigger a load, but the same
        // state while still settling does not.
        if (visibleItemCount > 0 && totalItemCount - 1 == lastVisiblePosition && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
