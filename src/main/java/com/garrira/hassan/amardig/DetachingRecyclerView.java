/*
 * A RecyclerView that swaps its adapter for null, keeping existing views, right after it is
 * detached from its window. Its constructors only forward to the platform ones, so it can be
 * created in code or inflated from layout XML.
 */
package com.garrira.hassan.amardig;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        // The superclass finishes its own detach work before the adapter is removed.
        super.onDetachedFromWindow();
        // drop the adapter so its views are released along with this view
        swapAdapter(null, true);
    }
}
