/*
 * Adds a fixed gap above every RecyclerView item. When built with a Context, it also draws the
 * divider drawable under each visible child. The spacing-only constructor leaves divider null, and
 * in that case onDraw draws nothing.
 */
package com.ellaren.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.global.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] LIST_DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    private int spacing;

    public DividerItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public DividerItemDecoration(Context context, int spacing) {
        this.spacing = spacing;
        TypedArray styledAttributes = context.obtainStyledAttributes(LIST_DIVIDER_ATTRS);
        // Only this drawable is ever drawn. The styled attributes are recycled right after it is
        // loaded.
        divider = ContextCompat.getDrawable(context, R.drawable.divider);
        styledAttributes.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The value is added to the existing top offset in pixels, including for the first item. A
        // spacing of 16 leaves a 16-pixel gap above every row.
        outRect.top += spacing;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Without a divider, only the gap from getItemOffsets remains visible.
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // onDraw paints before the children, so the divider sits right under the child's
            // bottom margin, inside the gap that the next item's top spacing opens. Any child
            // overlapping that area covers it.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
