/*
 * Moves a bar between hidden below its place and shown, driven by a SpringSlider whose progress
 * calls springListener; show opens it and posts a delayed close on the handler, and a close
 * removes the bar from its parent. A sideways swipe, handled by ViewDragHelper on the drag view,
 * either closes the bar or settles it back. Callers call setDragView before initDrag, and
 * initState once the height is known, since the hidden offset is read from getHeight.
 */
package slide;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * A bar that slides in from the bottom, stays for a while and slides out again; it can also be
 * swiped away sideways. The slide runs on a SpringSlider: 1 is fully shown, 0 hidden.
 */
public abstract class SlapBar extends FrameLayout {
    protected SlideListener slideListener;
    protected SpringSlider slider;
    private ViewDragHelper dragHelper;
    private View dragView;
    private final Handler handler = new Handler();

    private final SpringSlideListener springListener = new SpringSlideListener() {
        @Override
        public void setProgress(double progress) {
            // With height 100, close offset 20 and open offset 10, progress 0 gives translation
            // 120 (hidden), 1 gives -10 and 0.5 gives 55.
            setTranslationY((float) (getMaxRange() * (1 - progress) - slider.getOpenOffset() * progress));
        }

        @Override
        public double getMaxRange() {
            return getHeight() + slider.getCloseOffset();
        }

        @Override
        public void onProgress(float progress) {
            if (slideListener != null) {
                slideListener.onProgress(progress);
            }
        }

        @Override
        public void onStart() {
            if (slideListener != null) {
                slideListener.onStart();
            }
        }

        @Override
        public void onClosed() {
            // Drops any pending delayed close before the bar leaves its parent; the listener is
            // told last.
            handler.removeCallbacksAndMessages(null);
            slider.stop();
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(SlapBar.this);
            }
            if (slideListener != null) {
                slideListener.onClosed();
            }
        }

        @Override
        public void onOpened() {
            if (slideListener != null) {
                slideListener.onOpened();
            }
        }
    };

    public SlapBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        slider = new SpringSlider(context, this);
    }

    /** The view that can be swiped sideways to dismiss the bar. */
    public void setDragView(View dragView) {
        this.dragView = dragView;
    }

    public void initDrag() {
        if (dragView != null) {
            dragHelper = ViewDragHelper.create(this, new SlideDragCallback(this, dragView));
        }
    }

    /** Starts hidden below its place. */
    public void initState() {
        // Sets the listener that turns slider progress into translation; the offset uses
        // getHeight, which is 0 before layout.
        slider.setListener(springListener);
        setTranslationY(getHeight() + (float) slider.getCloseOffset());
    }

    public float getHorizontalDragRange() {
        return getWidth();
    }

    /** A bar swiped past half its width is dismissed; otherwise it goes back. */
    public void onDragReleased() {
        // On a 300-pixel-wide bar, a drag view left at -160 closes it, since 160 > 150.
        if (dragView != null && Math.abs(dragView.getLeft()) > getWidth() / 2) {
            slider.close();
        } else if (dragHelper != null && dragView != null) {
            dragHelper.settleCapturedViewAt(0, dragView.getTop());
            // The invalidate leads to computeScroll, which keeps settling frame by frame.
            invalidate();
        }
    }

    /** Slides in, then out again after durationMs. */
    public void show(int durationMs) {
        slider.start();
        slider.open();
        // Calling show again replaces the earlier delayed close, so the bar stays durationMs from
        // the last call.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slider.close();
            }
        }, durationMs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper != null ? dragHelper.shouldInterceptTouchEvent(event) : super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragHelper == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // With a drag helper every touch is consumed here.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps the delayed close from running after the bar has left the window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
