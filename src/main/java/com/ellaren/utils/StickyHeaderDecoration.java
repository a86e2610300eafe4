/*
 * Pins the header of the topmost visible item's group at the top of a RecyclerView and pushes it
 * upward when the next group's header scrolls up beneath it. On each frame, onDrawOver asks the
 * StickyHeaderAdapter for the header, then inflates, binds, measures and lays out a fresh header
 * view. It stores the header's height in headerBottom, and the touch listener added in the
 * constructor reads that field to take touches aimed at the header away from the items underneath.
 */
package com.ellaren.utils;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private StickyHeaderAdapter adapter;

    /**
     * Bottom edge, in pixels, of the header laid out in the latest frame, or 0 when none was laid
     * out. It is shared between drawing and the touch listener.
     */
    private int headerBottom;

    public StickyHeaderDecoration(RecyclerView recyclerView, StickyHeaderAdapter adapter) {
        this.adapter = adapter;

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Returning true sends the rest of the gesture to onTouchEvent, which does nothing
                // with it, so taps on the pinned header never reach the rows below.
                return e.getY() <= headerBottom;
            }

            @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
            @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
        });
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Reset before any early return, so a frame that draws no header stops intercepting
        // touches below the top edge.
        headerBottom = 0;

        // Find adapter's header view.
        View firstChild = parent.getChildAt(0);
        if (firstChild == null) {
            return;
        }
        int firstChildPosition = parent.getChildAdapterPosition(firstChild);
        if (firstChildPosition == RecyclerView.NO_POSITION) {
            return;
        }
        View header = createHeaderView(firstChildPosition, parent);
        if (header == null) {
            return;
        }

        layoutHeader(parent, header);
        // Finds the child that spans the header's bottom edge. With a 48-pixel header, that is the
        // item whose top is at most 48 and whose bottom is above 48.
        View viewWithHeader = findHeaderAt(parent, header.getBottom());
        if (viewWithHeader == null) {
            return;
        }
        int viewPosition = parent.getAdapter().getItemCount() >= parent.getChildAdapterPosition(viewWithHeader) ?
                parent.getChildAdapterPosition(viewWithHeader) : RecyclerView.NO_POSITION;
        // If that child is itself a header row, the next group's header is touching the pinned
        // one, so the pinned header is drawn pushed up; otherwise it stays at the top.
        if (viewPosition != RecyclerView.NO_POSITION && adapter.isHeaderPosition(parent.getChildAdapterPosition(viewWithHeader))) {
            drawPushedHeader(c, header, viewWithHeader);
        } else {
            drawStickyHeader(c, header);
        }

    }

    /**
     * isHeaderPosition marks header rows. getHeaderPositionFor maps any item to its group's header
     * position, or returns NO_POSITION when it has none. getHeaderLayoutRes gives the layout to
     * inflate, with 0 meaning none, and bindHeader fills the inflated view.
     */
    public interface StickyHeaderAdapter {
        boolean isHeaderPosition(int position);
        int getHeaderPositionFor(int position);
        int getHeaderLayoutRes(int headerPosition);
        void bindHeader(View header, int headerPosition);
    }

    private View findHeaderAt(RecyclerView parent, int y) {
        View result = null;
        View view;
        for (int i = 0; i < parent.getChildCount(); i++) {
            view = parent.getChildAt(i);
            // Top is inclusive and bottom exclusive, so a y exactly on the boundary between two
            // children picks the lower child.
            if (view.getBottom() > y && view.getTop() <= y) {
                result = view;
                break;
            }
        }
        return result;
    }

    /**
     * Returns null when the item has no header or the header has no layout, and onDrawOver then
     * draws nothing. A new view is inflated on every call, so bindHeader runs once per frame.
     */
    private View createHeaderView(int i, RecyclerView parent) {
        int headerPosition = adapter.getHeaderPositionFor(i);
        if (headerPosition == RecyclerView.NO_POSITION) {
            return null;
        }
        int layoutResId = adapter.getHeaderLayoutRes(headerPosition);
        if (layoutResId == 0) {
            return null;
        }

        View header = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);
        adapter.bindHeader(header, headerPosition);
        return header;
    }

    private void layoutHeader(ViewGroup parent, View header) {
        // The width is fixed to the RecyclerView's width and the height is left unbounded.
        // getChildMeasureSpec then subtracts the padding and applies the header's own layout
        // params, so a wrap_content header gets its natural height.
        int width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidth = ViewGroup.getChildMeasureSpec(width,
                parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(height,
                parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

        header.measure(childWidth, childHeight);
        // The header is laid out at the origin, and the measured height is also stored in
        // headerBottom for the touch listener.
        header.layout(0, 0, header.getMeasuredWidth(), headerBottom = header.getMeasuredHeight());
    }

    private void drawPushedHeader(Canvas c, View header, View viewWithHeader) {
        // The offset is the next header's top minus this header's height. A next header at 30 and
        // a height of 48 give -18, which moves the pinned header 18 pixels up so the two meet edge
        // to edge.
        int viewHeaderMarginTop = viewWithHeader.getTop() - header.getHeight();

        c.save();
        c.translate(0, viewHeaderMarginTop);
        header.draw(c);
        c.restore();
    }

    private void drawStickyHeader(Canvas c, View header) {
        c.save();
        // A zero translation keeps the header at the canvas's top edge, regardless of the
        // RecyclerView's top padding.
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

}
