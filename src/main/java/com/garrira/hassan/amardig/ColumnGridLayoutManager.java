package com.garrira.hassan.amardig;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Receives notifications based on changes to the {@link GridLayoutManager} and adjusts the columns
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    protected WeakReference<RecyclerView> recyclerViewRef;
    /**
     * spanCount holds the last applied count, so each recalculation searches upward from that
     * count and never below it.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        
        // With an empty reference, getColumnCount returns the default until the view is attached.
        recyclerViewRef = new WeakReference<>(null);

    }

    /**
     * Returns the number of columns in the grid, adjusted to the screen width
     */
    protected final int getColumnCount(int defaultCount) {
        RecyclerView view = recyclerViewRef.get();
        if (view == null)
            return defaultCount;

        // A width of 0 means layout has not happened yet. The listener recalculates once a layout
        // pass completes.
        if (view.getWidth() == 0) {
            // not yet laid out
            view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutSpanListener(view));
            return defaultCount;
        }

        Context context = view.getContext();

        if (DisplayUtils.isLargeScreen(context)) {
            // Pick the column count whose column width comes closest to
            //  the screen width divided by the default count
            int width = view.getWidth();
            // defaultCount must be above 0 or this division throws ArithmeticException.
            int targetColumnWidth = DisplayUtils.getScreenWidth(context) / defaultCount;
            int count = defaultCount;
            int smallestGap = Integer.MAX_VALUE;

            // Tries defaultCount through defaultCount + 8 and stops once the gap starts growing. A
            // tie keeps the smaller count. With a view width of 900, a screen width of 1000 and a
            // default of 2, the target is 500. Two columns give 450 (gap 50) and three give 300
            // (gap 200), so the result is 2.
            for (int i = 0; i < 9; i++) {
                int columns = defaultCount + i;
                int gap = Math.abs((width / columns) - targetColumnWidth);

                if (gap < smallestGap) {
                    // Record this has been the closest match so far
                    count = columns;
                    smallestGap = gap;
                } else if (gap > smallestGap) {
                    // Gone past the closest match
                    break;
                }
            }

            return count;
        } else {
            return defaultCount;
        }

    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);

        setSpanCount(getColumnCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        // Clearing the reference makes later calls fall back to the default while detached.
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);

        this.spanCount = spanCount;
    }

    /**
     * Sets the number of columns according to the width of the {@link RecyclerView}
     */
    protected final class LayoutSpanListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView target;


        public LayoutSpanListener(RecyclerView target) {
            this.target = target;
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onGlobalLayout() {
            // removeOnGlobalLayoutListener exists only from API 16. Earlier versions need the
            // deprecated name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                // The listener removes itself before changing the span count, so it runs only once
                // per registration.
                target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) target.getLayoutManager())
                    .setSpanCount(getColumnCount(spanCount));
        }

    }

}
