/*
 * Wraps another RecyclerView adapter and adds one footer row at the end while loadComplete is
 * false, so the list is one item longer than the wrapped data. A scroll listener, added in
 * onAttachedToRecyclerView, calls the client's OnLoadMoreListener when the list comes to rest with
 * its last item visible. Flags let only one load run at a time, and resetLoading or resetState
 * clear them again. Footer view types sit near the top of the int range so they stay apart from
 * the wrapped adapter's types. Grid and staggered layouts are told to give the footer a whole row.
 */
package app.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private RecyclerView.Adapter wrappedAdapter;
	private OnLoadMoreListener loadMoreListener;

	private View loadingView;
	private View failedView;
	private View finishView;

	private OnBottomScrollListener scrollListener;
	
	private final LayoutInflater inflater;

	/**
	 * These constants sit just below Integer.MAX_VALUE so they differ from the wrapped adapter's
	 * view types as long as those are smaller. onCreateViewHolder checks for them before it
	 * delegates.
	 */
	private static final int FAILED_VIEW_TYPE = Integer.MAX_VALUE - 1;
	private static final int FINISH_VIEW_TYPE = Integer.MAX_VALUE - 2;
	private static final int FOOTER_VIEW_TYPE = Integer.MAX_VALUE - 4;
	/**
	 * This field is not final because resetState assigns it again. onCreateViewHolder and
	 * isFooterViewType compare against the current value.
	 */
	private int loadingViewType = Integer.MAX_VALUE - 3;
	
    private boolean headerAdded = false;
    /**
     * While true, the scroll listener starts no further load, until resetLoading or resetState
     * clears it.
     */
    private boolean isLoading = false;
    /**
     * While true, the footer row is dropped from getItemCount, getItemViewType and the grid span
     * lookup.
     */
    private boolean loadComplete = false;
    private boolean loadFailed = false;

    private LoadMoreConfig config;

    public LoadMoreAdapter(Context context, RecyclerView.Adapter adapter) {
    	wrappedAdapter = adapter;
    	inflater = LayoutInflater.from(context);

    	scrollListener = new OnBottomScrollListener() {
            @Override public void onLoadMore() {
                // All four flags must be false. Of these calls, only resetState clears
                // headerAdded.
                if (!loadComplete && !isLoading && !loadFailed && !headerAdded) {
                    if (loadMoreListener != null) {
                    	resetState();
                        // Set after resetState(), which clears it, and before the callback, so a
                        // resetLoading() called synchronously inside onLoadMore holds.
                        isLoading = true;
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        };

        // builder() fills in the default layouts, so all three layout ids are set even with no
        // customisation.
        config = LoadMoreConfig.builder().build();
    }

	/**
	 * Clears only the busy flag and leaves loadComplete and loadFailed as they are, so the next
	 * rest at the bottom of the list can start another load.
	 */
	public void resetLoading() {
		isLoading = false;
	}

    /**
     * Puts every flag and the loading type back to their starting values, then rebinds the last
     * row. With loadComplete now false, that row is the loading footer.
     */
    public void resetState() {
		loadingViewType = Integer.MAX_VALUE - 3;
		loadComplete = false;
		headerAdded = false;
		loadFailed = false;
		isLoading = false;

		// With 10 wrapped items, getItemCount is 11, so this refreshes position 10, the footer.
		notifyItemChanged(getItemCount() - 1);
    	
    }

    private View inflateView(@LayoutRes int layout) {
    	// The view is inflated with no parent, so the XML root's layout params are not applied.
    	// The params set below give it full width and wrapped height instead.
    	View v = inflater.inflate(layout, null);
    	
    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
    	v.setLayoutParams(params);
    	
    	return v;
    }

    /**
     * Each holder of this type gets its own footer view: RecyclerView may show two at once, as in
     * a change animation.
     */
    private FooterViewHolder createLoadingViewHolder() {
        loadingView = inflateView(config.loadingLayout);

        return new FooterViewHolder(loadingView);
    }

    
    private FooterViewHolder createFailedViewHolder() {
        // The failed view is inflated once and cached, and every later failed holder is built on
        // that same view object.
        if (failedView == null) 
        	failedView = inflateView(config.failedLayout);

        return new FooterViewHolder(failedView);
    }

    
    private FooterViewHolder createFinishViewHolder() {
    	if (finishView == null) {
			finishView = inflateView(config.finishLayout);
		}

    	return new FooterViewHolder(finishView);
    }

    
    @Override
    public int getItemViewType(int position) {
        // Only the last position reports the footer type, and only while loadComplete is false.
        // For example, with 5 wrapped items, position 5 is the footer and positions 0 to 4 go to
        // the wrapped adapter.
        if (position == getItemCount() - 1 && !loadComplete) return  loadingViewType;
        return wrappedAdapter.getItemViewType(position);
    }

    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FINISH_VIEW_TYPE) {
            return createFinishViewHolder();
        }
        
        if (viewType == loadingViewType) {
            return createLoadingViewHolder();
        }

        if (viewType == FAILED_VIEW_TYPE) {
            return createFailedViewHolder();
        }
        
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == FAILED_VIEW_TYPE) {
            // A tap calls onRetry first, then resetState, and sets isLoading last, so the busy
            // flag stays true after resetState has cleared it.
            failedView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
                	if (loadMoreListener != null) {
						loadMoreListener.onRetry();

						resetState();
						isLoading = true;
                    }
				}
			});

            return;
        }

        if (holder.getItemViewType() == loadingViewType) {
        	// When the wrapped adapter is empty, only the footer exists and it is hidden. A count
        	// of 1 gives GONE and a count of 2 gives VISIBLE.
        	if (getItemCount() > 1) {
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }
        
        // Footer rows are never handed to the wrapped adapter, since it has no item at that
        // position.
        if (!isFooterViewType(holder.getItemViewType())) {
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    
    @Override
    @SuppressWarnings("unchecked")
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
        	GridLayoutManager gridManager = (GridLayoutManager) manager;
            GridLayoutManager.SpanSizeLookup original = gridManager.getSpanSizeLookup();

	        // Replaces the grid's span lookup. While loadComplete is false, the footer takes the
	        // full span count and the other positions use the earlier lookup, if there was one;
	        // otherwise each position gets 1. For example, with span count 3 and 7 wrapped items,
	        // position 7 returns 3.
	        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
	        	@Override public int getSpanSize(int position) {
					if (position == getItemCount() - 1 && !loadComplete) {
						return gridManager.getSpanCount();
					}
					
					if (original != null && !loadComplete) {
						return original.getSpanSize(position);
					}
					
					return 1;
				}
			});

	        gridManager.setSpanCount(gridManager.getSpanCount());

        } else if (manager instanceof StaggeredGridLayoutManager) {
        	@SuppressWarnings("unused")
        	StaggeredGridLayoutManager staggeredLayoutManager = (StaggeredGridLayoutManager) manager;
        }
        
        // The listener is added on each attach and removed in onDetachedFromRecyclerView.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Once loading is complete there is no footer to widen.
        if (loadComplete) return;

		// A staggered grid has no span lookup, so the footer is given full span through its layout
		// params when it attaches.
		if (holder.getLayoutPosition() == getItemCount() - 1 ) {
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
			
			if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
				StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) lp;

                params.setFullSpan(true);
			}
		}
    }

    
    @Override
    public int getItemCount() {
        // For example, 10 wrapped items give 11, or 10 once loadComplete is true.
        return wrappedAdapter.getItemCount() + (loadComplete ? 0 : 1);
    }

    
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}


	/**
	 * onBindViewHolder uses this test to keep footer positions away from the wrapped adapter.
	 */
	private boolean isFooterViewType(int viewType) {
        return viewType == FOOTER_VIEW_TYPE
        		|| viewType == FAILED_VIEW_TYPE
        		|| viewType == FINISH_VIEW_TYPE
        		|| viewType == loadingViewType;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onLoadMore is called from the scroll listener, and onRetry from a tap on the failed footer.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
        void onRetry();
    }
}
