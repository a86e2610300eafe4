/*
 * Base for bars that are dropped onto the bottom of an activity's content area and dragged through
 * the inherited SlapBar machinery. The Activity constructor chains to the three-argument
 * constructor, which runs setup with the default size. Only after that does it inflate the
 * subclass layout, add the bar to the content root, and add the inflated view as the bar's child.
 * Subclasses supply the layout through getLayoutId, which is called during construction.
 */
package com.ellaren.ui.view.slapBar.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import slide.SlapBar;
import slide.SlideListener;

public abstract class SlapBarBase extends SlapBar {

    private View slapBar;
    private int barWidth = -1;
    private int barHeight = -1;

    public SlapBarBase(Activity activity) {
        this(activity, null);

        // android.R.id.content is the activity's content frame, so the bar overlays the activity's
        // own layout.
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        // Passing the root with attachToRoot false gives the inflated view layout params from that
        // parent without attaching it; it is added to this bar two lines below instead.
        slapBar = activity.getLayoutInflater().inflate(getLayoutId(), rootView, false);
        // getLayoutId runs inside the constructor, so an implementation must not depend on
        // subclass fields, which are not yet initialised at that point.
        rootView.addView(this);
        addView(slapBar);
    }

    public SlapBarBase setListener(SlideListener listener) {
        // slideListener is inherited from SlapBar; the setter returns this so it can be chained
        // after construction.
        this.slideListener = listener;
        return this;
    }


    /**
     * The layout file of SlapBar
     */
    abstract protected int getLayoutId();

    public SlapBarBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlapBarBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Falls back to the default width and height when they are unset.
     */
    private void applyDefaults() {
        // Apply width.
        if (barWidth <= 0) {
            // Both size fields start at -1, so the first setup always replaces them; any width of
            // zero or less becomes MATCH_PARENT.
            barWidth = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        // Apply height.
        if (barHeight <= 0) {
            // Any height of zero or less becomes WRAP_CONTENT, so by default the bar is only as
            // tall as its content.
            barHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    public SlapBarBase setup() {
        applyDefaults();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(barWidth, barHeight);
        // Gravity only takes effect when the parent is a FrameLayout; it pins the bar to the
        // bottom edge.
        params.gravity = Gravity.BOTTOM;

        setLayoutParams(params);
        // Uses whatever the slapBar field holds when setup runs, then initialises dragging and
        // state through the inherited methods.
        setDragView(slapBar);
        initDrag();
        initState();

        return this;
    }

    public View getSlapBar() {
        return slapBar;
    }

    public SlapBarBase setOpenOffset(double openOffset) {
        // Offsets are passed straight to the inherited slider.
        slider.setOpenOffset(openOffset);
        return this;
    }

    public SlapBarBase setCloseOffset(double closeOffset) {
        slider.setCloseOffset(closeOffset);
        return this;
    }
}
