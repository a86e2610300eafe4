package slide;

import android.view.View;

public class SlideDragCallback extends androidx.customview.widget.c_2.c_3 {

    private final SlapBar drawer;
    private final View target;

    public SlideDragCallback(SlapBar drawer, View target) {
        this.drawer = drawer;
        this.target = target;
    }

    @Override
    public int a(View child, int left, int dx) {
        // Caps the proposed left at the drawer's width; there is no lower bound, so negative
        // values pass through.
        return Math.min(left, drawer.getWidth());
    }

    @Override
    public int d(View child) {
        return (int) drawer.getHorizontalDragRange();
    }

    @Override
    public void l(View releasedChild, float xvel, float yvel) {
        super.l(releasedChild, xvel, yvel);
        drawer.onDragReleased();
    }

    @Override
    public boolean m(View child, int pointerId) {
        // Only the configured target view is accepted.
        return child.equals(target);
    }
}
