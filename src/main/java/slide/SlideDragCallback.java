/*
 * Drag callback that lets only the given target view be captured. It caps the view's horizontal
 * position at the drawer's width, takes the drag range from the drawer, and tells the drawer when
 * the drag is released.
 */
package slide;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

public class SlideDragCallback extends ViewDragHelper.Callback {

    private final SlapBar drawer;
    private final View target;

    public SlideDragCallback(SlapBar drawer, View target) {
        this.drawer = drawer;
        this.target = target;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        // Only the right side is capped, so negative left positions pass through unchanged.
        return Math.min(left, drawer.getWidth());
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return (int) drawer.getHorizontalDragRange();
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        super.onViewReleased(releasedChild, xvel, yvel);
        drawer.onDragReleased();
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return child.equals(target);
    }
}
