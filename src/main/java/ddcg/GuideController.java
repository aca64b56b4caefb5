/*
 * Shows a guide as a FrameLayout added to the activity's decor view, one page at a time. showPage
 * swaps in a new layer, and remove takes it away. The layer paints a dim fill with rounded holes
 * at each highlight and swallows every touch; a released tap goes either to a highlight's click
 * listener or to page advance. layer and pageIndex are the state shared by the controller and its
 * inner layer, and layer is null before show and after removal. As with all view work, calls
 * belong on the main thread.
 */
package ddcg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A shown guide: a layer over the whole window that dims all but the page's highlighted views,
 * with the page's layout on it. A tap on a highlight runs its listener; a tap elsewhere on a page
 * that is cancelable anywhere goes to the next page, or takes the guide away after the last.
 */
public class GuideController {
    private final Activity activity;
    private final List<GuideScreen> pages;
    private final GuideStateListener listener;
    private final boolean backCancelable;
    private GuideLayer layer;
    /**
     * The index of the page on screen; tap reads it to decide whether a next page exists.
     */
    private int pageIndex;

    GuideController(Activity activity, List<GuideScreen> pages, GuideStateListener listener, boolean backCancelable) {
        this.activity = activity;
        this.pages = pages;
        this.listener = listener;
        this.backCancelable = backCancelable;
    }

    /**
     * Package-private: GuideFactory calls it only when the guide should show. onShown comes after
     * the first page is attached.
     */
    void show() {
        showPage(0);
        if (listener != null) {
            listener.onShown(this);
        }
    }

    private void showPage(int index) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Removing the old layer first keeps at most one guide layer on the decor while moving
        // between pages.
        if (layer != null) {
            decor.removeView(layer);
        }
        pageIndex = index;
        GuideScreen page = pages.get(index);
        layer = new GuideLayer(activity, page);
        // Added to the decor view with MATCH_PARENT so it spans the whole window above the
        // content.
        decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A page with layoutRes 0 has only the dim and its holes. Otherwise the layout is inflated
        // with the layer as parent for its params, attached, then handed to the page's listener
        // with this controller so its views can act on the guide.
        if (page.layoutRes != 0) {
            View view = LayoutInflater.from(activity).inflate(page.layoutRes, layer, false);
            layer.addView(view);
            if (page.layoutListener != null) {
                page.layoutListener.onLayoutInflated(view, this);
            }
        }
        // Focus lets the layer's dispatchKeyEvent receive the back key; the constructor made it
        // focusable in touch mode for this.
        layer.requestFocus();
    }

    /** Takes the guide away and tells the listener; does nothing if it is not shown. */
    public void remove() {
        // The guard makes a remove before show, or a second remove, a no-op that does not call
        // onRemoved again.
        if (layer == null) {
            return;
        }
        ((ViewGroup) layer.getParent()).removeView(layer);
        layer = null;
        if (listener != null) {
            listener.onRemoved(this);
        }
    }

    private class GuideLayer extends FrameLayout {
        private final GuideScreen page;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF bounds = new RectF();

        GuideLayer(Context context, GuideScreen page) {
            super(context);
            this.page = page;
            // FrameLayout skips onDraw by default; this turns drawing on so the dim gets painted.
            setWillNotDraw(false);
            setFocusableInTouchMode(true);
            paint.setColor(page.backgroundColor);
            // Inverse winding fills everything outside the rounded rects, so the dim covers the
            // window and leaves the highlights clear.
            path.setFillType(Path.FillType.INVERSE_WINDING);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The path is rebuilt at every draw, locating each view afresh, so a hole follows its
            // view to where it is at draw time; highlights without a view add no hole.
            path.reset();
            for (GuideScreen.Highlight highlight : page.highlights) {
                if (locate(highlight)) {
                    path.addRoundRect(bounds, highlight.round, highlight.round, Path.Direction.CW);
                }
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only a release counts as a tap; down and move events are consumed without action.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                tap(event.getX(), event.getY());
            }
            // Always true, so no touch reaches the views underneath; a highlighted view is reached
            // only through its configured listener.
            return true;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Other keys pass through normally; back is always consumed, so while the layer has
            // focus it never reaches the activity.
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event);
            }
            // Acting on the release alone means one press removes the guide once.
            if (backCancelable && event.getAction() == KeyEvent.ACTION_UP) {
                remove();
            }
            return true;
        }

        private void tap(float x, float y) {
            for (GuideScreen.Highlight highlight : page.highlights) {
                // The first matching highlight wins. It needs a config with a click listener and a
                // padded area that contains the tap, and the page then does not advance.
                if (highlight.config != null && highlight.config.onClickListener != null
                        && locate(highlight) && bounds.contains(x, y)) {
                    // The listener receives the highlighted view, not the layer, as if that view
                    // itself had been clicked.
                    highlight.config.onClickListener.onClick(highlight.view);
                    return;
                }
            }
            // A tap outside every clickable highlight does nothing unless the page is cancelable
            // anywhere.
            if (page.cancelableAnywhere) {
                // With three pages, outside taps on pages 0 and 1 show pages 1 and 2. On page 2, 3
                // is not less than 3, so the guide is removed.
                if (pageIndex + 1 < pages.size()) {
                    showPage(pageIndex + 1);
                } else {
                    remove();
                }
            }
        }

        /** Puts the highlight's area, in this layer's coordinates, into bounds; false without a view. */
        private boolean locate(GuideScreen.Highlight highlight) {
            if (highlight.view == null) {
                return false;
            }
            int[] own = new int[2];
            int[] target = new int[2];
            // Both positions are in window coordinates, so their difference places the view inside
            // the layer whatever the layer's own offset.
            getLocationInWindow(own);
            highlight.view.getLocationInWindow(target);
            // Padding widens every side: a 100 by 40 view at (50, 300) in the layer with padding 8
            // gives bounds 42, 292, 158, 348.
            float left = target[0] - own[0] - highlight.padding;
            float top = target[1] - own[1] - highlight.padding;
            bounds.set(left, top, left + highlight.view.getWidth() + 2 * highlight.padding,
                    top + highlight.view.getHeight() + 2 * highlight.padding);
            return true;
        }
    }
}
