/*
 * Tests two list widgets under Robolectric, with screen qualifiers chosen per test.
 * ColumnGridLayoutManager may change its span count once its list has been laid out, and
 * DetachingRecyclerView must drop its adapter when removed from its parent.
 */
package com.garrira.hassan.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewsTest {

    /** Lays out a list of the given width in a fresh activity and returns its span count. */
    private static int spanCountAtWidth(int width) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // 2 is the default span count the manager starts from.
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        list.setLayoutManager(manager);
        activity.setContentView(list, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        // Measure and layout run by hand with exact specs, so the list gets exactly the requested
        // width.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 500);
        // Fires the global layout event that a real frame would fire, so any listener sees the
        // laid-out width before the span count is read.
        list.getViewTreeObserver().dispatchOnGlobalLayout();
        return manager.getSpanCount();
    }

    @Test
    @Config(qualifiers = "w1000dp-h800dp-large-mdpi")
    public void largeScreenKeepsTheCountWhoseColumnsComeClosest() {
        // The worked example: screen 1000, view 900, default 2 -> 2 columns.
        assertEquals(2, spanCountAtWidth(900));
        // 1000 / 2 = 500 target; a 1500 wide list gives 750, 500, 375: three columns win.
        assertEquals(3, spanCountAtWidth(1500));
    }

    @Test
    @Config(qualifiers = "w1000dp-h800dp-normal-mdpi")
    public void normalScreenKeepsTheDefault() {
        // On a normal-size screen the default of 2 stays, even at the 1500 width where a large
        // screen gives 3.
        assertEquals(2, spanCountAtWidth(1500));
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        root.addView(list);
        assertNotNull(list.getAdapter());
        root.removeView(list);
        // Only removing the view from its parent ran between the two checks, so removal alone must
        // clear the adapter.
        assertNull(list.getAdapter());
    }
}
