/*
 * Draws the config_line drawable as a separator under each visible RecyclerView child, painted
 * over the item views and spanning the list's width inside its horizontal padding.
 */
package com.ellaren.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.global.R;

public class ConfigLineDecoration extends RecyclerView.ItemDecoration {

    private Drawable drawable;

    public ConfigLineDecoration(Resources resources) {
        // The drawable is loaded once and reused for every child, with only its bounds changed on
        // each pass.
        drawable = resources.getDrawable(R.drawable.config_line);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height. For example, a child bottom of 200, a margin of 8 and a
            // height of 2 give bounds from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + drawable.getIntrinsicHeight();
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }
    }
}
