/*
 * A slap bar built from the single_slapbar layout, with chained setters for the bar background and
 * for a text view inside it. findTextView must be called before any text, colour, gravity or
 * padding setter, because those dereference the textView field that only it fills.
 */
package com.ellaren.ui.view.slapBar.layout;

import android.app.Activity;
import android.widget.TextView;

import com.ellaren.global.R;

import display.DimensionUtils;

public class SingleSlapBar extends SlapBarBase {

    private TextView textView;

    public SingleSlapBar(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.single_slapbar;
    }

    public SingleSlapBar setBarColor(int barColor) {
        getSlapBar().setBackgroundColor(barColor);
        return this;
    }

    public SingleSlapBar findTextView() {
        // Looks the view up inside the inflated bar, so it relies on the base constructor having
        // already inflated the layout.
        textView = (TextView) getSlapBar().findViewById(R.id.text);
        return this;
    }

    public SingleSlapBar setBarText(String text) {
        textView.setText(text);
        return this;
    }

    public SingleSlapBar setBarTextColor(int textColor) {
        // The argument is a colour resource id that is resolved through the resources, not a raw
        // colour value.
        textView.setTextColor(getResources().getColor(textColor));
        return this;
    }

    public SingleSlapBar setBarGravity(int gravity) {
        textView.setGravity(gravity);
        return this;
    }

    public SingleSlapBar setBarPadding(int left, int top, int right, int bottom) {
        // Each side is converted separately with DimensionUtils.toPixels against the current
        // resources before it is applied.
        textView.setPadding(DimensionUtils.toPixels(getResources(), left), DimensionUtils.toPixels(getResources(), top), DimensionUtils.toPixels(getResources(), right), DimensionUtils.toPixels(getResources(), bottom));
        return this;
    }
}
