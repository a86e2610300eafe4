/*
 * Attaches a LinearLayoutManager to a RecyclerView and can add a DividerItemDecoration. The three
 * shorter methods each fill in defaults (vertical, no divider, no drawn divider) and pass them
 * down the chain to attachLayoutManagerWithOptions, which does the work.
 */
package com.ellaren.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LayoutManagers {

    public static LinearLayoutManager attachLinearLayoutManager(Context context, RecyclerView recyclerView) {
        return attachVerticalLayoutManager(context, recyclerView, false);
    }

    public static LinearLayoutManager attachVerticalLayoutManager(Context context, RecyclerView recyclerView, boolean addDivider) {
        return attachOrientedLayoutManager(context, recyclerView, addDivider, LinearLayoutManager.VERTICAL);
    }

    public static LinearLayoutManager attachOrientedLayoutManager(Context context, RecyclerView recyclerView, boolean addDivider, int orientation) {
        return attachLayoutManagerWithOptions(context, recyclerView, addDivider, orientation, false);
    }

    public static LinearLayoutManager attachLayoutManagerWithOptions(Context context, RecyclerView recyclerView, boolean addDivider, int orientation, boolean drawable) {
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // remeasuring itself on item updates.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new SafeLinearLayoutManager(context);

        // The divider spacing is always 16. drawable true adds the drawn divider, while false adds
        // only the gap. Each call adds a new decoration, so attaching twice to the same
        // RecyclerView stacks the gaps.
        if (addDivider && context != null) {
            recyclerView.addItemDecoration(drawable ? new DividerItemDecoration(context, 16) : new DividerItemDecoration(16));
        }

        layoutManager.setOrientation(orientation);
        recyclerView.setLayoutManager(layoutManager);
        return layoutManager;
    }

    /**
     * A layout manager with predictive item animations turned off. An IndexOutOfBoundsException
     * thrown during child layout is caught and dropped, so that layout pass ends early instead of
     * crashing the app.
     */
    static class SafeLinearLayoutManager extends LinearLayoutManager {

        public SafeLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
            }
        }

    }

}
