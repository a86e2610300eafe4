/*
 * Zooms and drags a target View through its scale and translation properties. The owner passes
 * each MotionEvent to onTouch, which updates the touch state and feeds the event to a
 * ScaleGestureDetector whose onScale callback changes the shared scale. onTouch then clamps the
 * translation and applies both values. A pinch keeps the scale between 1 and 4, a double tap
 * toggles between 1 and a doubled scale capped at 4, and one finger drags only while zoomed in.
 */
package com.alvobex.player;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ZoomGestureHandler implements ScaleGestureDetector.OnScaleGestureListener {

    private ScaleGestureDetector detector;
    private View target;
    private TouchState state = TouchState.NONE;

    /**
     * Starts at 1.5 but is not applied until a zoom or a drag. The first double tap therefore
     * gives min(3.0, 4.0) = 3.0, the next one resets the scale to 1.0, and the one after that
     * gives 2.0.
     */
    private float scale = 1.5f;
    /**
     * Last factor that onScale accepted; 0 means none is remembered.
     */
    private float lastScaleFactor = 0.0f;

    // Where the finger first  touches the screen
    private float startX = 0f;
    private float startY = 0f;

    private float translateX = 0f;
    private float translateY = 0f;

    private float lastTranslateX = 0f;
    private float lastTranslateY = 0f;

    private boolean tapPending = false;
    private boolean zoomed = false;
    private long lastTapTime = System.currentTimeMillis();

    public ZoomGestureHandler(Context context, View target) {
        this.target = target;
        detector = new ScaleGestureDetector(context, this);
    }

    // Apply the current scale and translation to the target view
    private void applyTransform() {
        getTarget().setScaleX(scale);
        getTarget().setScaleY(scale);
        getTarget().setTranslationX(translateX);
        getTarget().setTranslationY(translateY);
    }

    private View getTarget() {
        return this.target;
    }

    public void onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A second tap within 300 ms toggles the zoom
                if (tapPending && ((System.currentTimeMillis() - lastTapTime) <= 300)) {
                    // Zoomed resets to 1. Otherwise the current scale is doubled, capped at 4
                    // like a pinch.
                    if (zoomed) {
                        scale = 1.0f;
                        zoomed = false;
                    } else {
                        scale = Math.min(scale * 2.0f, 4.0f);
                        zoomed = true;
                    }
                    // Setting ZOOM makes the clamp after the switch run, so the toggled scale is
                    // applied at once and the translation is refitted to it.
                    state = TouchState.ZOOM;
                    tapPending = false;

                } else {
                    // (Re-)store the starting position
                    if (scale > 1) {
                        // A drag can only start at a scale above 1. Subtracting the translation
                        // saved at the last ACTION_UP makes a new drag continue from where the
                        // previous one left the view.
                        state = TouchState.DRAG;
                        startX = event.getX() - lastTranslateX;
                        startY = event.getY() - lastTranslateY;
                    }
                    tapPending = true;
                    lastTapTime = System.currentTimeMillis();
                }

                break;

            case MotionEvent.ACTION_MOVE:

                if (state == TouchState.DRAG) {
                    translateX = event.getX() - startX;
                    translateY = event.getY() - startY;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                //Set state to 2 fingers
                state = TouchState.ZOOM;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                //Set state back to 1 finger
                state = TouchState.NONE;
                break;

            case MotionEvent.ACTION_UP:
                Log.i("ZoomLayout", "UP");
                state = TouchState.NONE;

                // Commits the translation so that the next drag's start point is offset by it.
                lastTranslateX = translateX;
                lastTranslateY = translateY;

                break;
        }

        // Runs after the switch, so a pinch's new scale is already set when dx and dy are computed
        // below.
        detector.onTouchEvent(event);

        if ((state == TouchState.DRAG && scale >= 1) || state == TouchState.ZOOM) {

            // dx works out to width times (scale - 1) / 2, which is how far the scaled view
            // reaches past each side when it is scaled about its centre. For a width of 1000 and a
            // scale of 2 this is (1000 - 500) / 2 * 2 = 500, so translateX is held within [-500,
            // 500]. At scale 1 it is forced to 0.
            float dx = (getTarget().getWidth() - (getTarget().getWidth() / scale)) / 2 * scale;
            float dy = (getTarget().getHeight() - (getTarget().getHeight() / scale)) / 2 * scale;

            translateX = Math.min(Math.max(translateX, -dx), dx);
            translateY = Math.min(Math.max(translateY, -dy), dy);

            Log.i("ZoomLayout", "Width: " + getTarget().getWidth() + ", scale " + scale + ", dx " + translateX + ", max " + dx);
            applyTransform();
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        float zoom = detector.getScaleFactor();
        Log.i("ZoomLayout", "onScale" + zoom);

        // A factor is applied only when none is remembered or it has the same sign as the
        // remembered one. Otherwise the memory is cleared and this event leaves the scale
        // unchanged. A scale of 3 with a factor of 1.5 gives 4.5, which is clamped to 4.
        if (lastScaleFactor == 0 || (Math.signum(zoom) == Math.signum(lastScaleFactor))) {
            scale *= zoom;
            scale = Math.max(1.0f, Math.min(scale, 4.0f));
            lastScaleFactor = zoom;
        } else {
            lastScaleFactor = 0;
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.i("ZoomLayout", "onScaleBegin");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.i("ZoomLayout", "onScaleEnd");
    }

    public enum TouchState {
        NONE,
        DRAG,
        ZOOM
    }
}
