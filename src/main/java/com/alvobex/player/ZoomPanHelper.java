/*
 * Pans and pinch-zooms a TextureView by editing a Matrix and passing it to setTransform. The owner
 * passes each touch on the container to onTouch, which refreshes the container and content sizes
 * and, on the first event, copies the view's current transform as the initial values. One finger
 * drags from a saved matrix and two fingers scale it about their midpoint; with the initial flags,
 * each move is then clamped to the content bounds. A quick double tap animates between the initial
 * transform and a zoom of maxScale. The mode field is shared by the touch handling and the
 * animation runnable.
 */
package com.alvobex.player;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Implements or simplifies the zoom/pan feature for media views
 */
public class ZoomPanHelper {

    /**
     * @return distance between two points
     */
    private float distance(float x0, float x1, float y0, float y1) {
        // Callers pass both x coordinates first and then both y coordinates, not one point
        // followed by the other.
        float x = x0 - x1;
        float y = y0 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    private float pointerDistance(MotionEvent event) {
        float distance = 0;
        // Any exception while reading the two pointers leaves the result at 0, which the callers'
        // 10 px checks then reject.
        try {
            final float x0 = event.getX(0);
            final float x1 = event.getX(1);
            final float y0 = event.getY(0);
            final float y1 = event.getY(1);
            distance = distance(x0, x1, y0, y1);
        } catch (Exception e) {
        }
        return distance;
    }

    /**
     * Private members used to persist the state between ACTION_*
     */
    private int mode = NONE;
    private Matrix matrix = new Matrix();
    /**
     * A snapshot taken when a first or second finger goes down. translate and scaleWithPinch
     * rebuild matrix from it on every move, so offsets and factors are measured from the start of
     * the gesture rather than added up.
     */
    private Matrix savedMatrix = new Matrix();
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private float oldDist = 1f;
    private int contentWidth = 0;
    private int contentHeight = 0;
    private int viewWidth;
    private int viewHeight;
    private boolean initialized = false;
    /**
     * With fitMode false, constrainMatrix clamps on every move and snapToBounds does nothing.
     * Setting it true swaps them, so the view snaps back with an animation on release instead.
     */
    private boolean fitMode = false;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    private boolean centerWhenSmall = true;
    private float[] initialValues;
    /**
     * Starting this at 250 ms after the epoch means the first tap can never count as the second
     * tap of a double tap.
     */
    private long lastClickTime = 250;
    int doubleTapWindow = 250;
    private float maxScale = 2f;

    /**
     * The factor is relative to the start of the pinch. With oldDist at 200 and the fingers now
     * 300 apart, savedMatrix is scaled by 1.5 about the starting midpoint. Distances of 10 px or
     * less, including the 0 from a failed read, are ignored.
     */
    private void scaleWithPinch(MotionEvent event) {
        float newDist = pointerDistance(event);

        if (newDist > 10f) {
            matrix.set(savedMatrix);
            float scale = (newDist / oldDist);
            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
            if (view != null) {
                view.setTransform(matrix);
            }
        }
    }

    private boolean matricesEqual(float[] m1, float[] m2) {
        return m1[0] == m2[0] && m1[1] == m2[1] && m1[2] == m2[2] && m1[3] == m2[3] && m1[4] == m2[4] && m1[5] == m2[5] && m1[6] == m2[6] && m1[7] == m2[7] && m1[8] == m2[8];
    }

    /**
     * Maximum translation that doesn't leave the view blank
     */
    private float maxTranslateY(float[] values) {
        // Uses MSCALE_X for the height as well, because every postScale here scales both axes by
        // the same factor. Content 500 high at scale 2 in a view 800 high gives a limit of 200.
        float max = (contentHeight * values[Matrix.MSCALE_X]) - viewHeight;
        return max;
    }

    private float[] getClampedValues() {
        float[] values = new float[9];
        Matrix m = new Matrix();
        m.set(matrix);

        m.getValues(values);

        // Limit minimum zoom
        if (values[Matrix.MSCALE_X] < 0.2f) {
            // This sets only a lower limit: a scale of 0.1 is multiplied by 2 about the pinch
            // midpoint to reach 0.2. The work is done on a copy, so matrix itself is not changed.
            m.postScale(0.2f / values[Matrix.MSCALE_X], 0.2f / values[Matrix.MSCALE_X], midPoint.x, midPoint.y);
        }

        m.getValues(values);
        return values;
    }

    private float[] getScaledValues(float factor) {
        float[] values = new float[9];
        Matrix m = new Matrix();
        m.set(matrix);

        m.getValues(values);

        // Scale around the view center
        m.postScale(factor, factor, viewWidth / 2, viewHeight / 2);

        m.getValues(values);
        return values;
    }

    private float[] getConstrainedValues() {
        float[] values = getClampedValues();

        PointF translation = new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);

        float maxTransX = maxTranslateX(values);
        float maxTransY = maxTranslateY(values);

        // When the scaled content is at least as wide as the view, the translation is held within
        // [-maxTransX, 0] so no blank strip shows. For content 2000 wide in a view 1000 wide, a tx
        // of -1200 becomes -1000 and a tx of 50 becomes 0.
        if (fitsHorizontally(values)) {
            if (-translation.x > maxTransX) {
                values[Matrix.MTRANS_X] = -maxTransX;
            } else if (translation.x > 0) {
                values[Matrix.MTRANS_X] = 0;
            }
        } else {
            float min = 0;
            float max = maxTransX;
            // For narrower content, min and max make both branches choose min, which centres the
            // content. Content 400 wide in a view 1000 wide gives min 300 and max -300, so any tx
            // becomes 300.
            if (centerWhenSmall) {
                min = (viewWidth - (contentWidth * values[Matrix.MSCALE_X])) / 2;
                max = -min;
            }
            if (-translation.x < max) {
                values[Matrix.MTRANS_X] = -max;
            } else if (translation.x < min) {
                values[Matrix.MTRANS_X] = min;
            }
        }

        if (fitsVertically(values)) {
            if (-translation.y > maxTransY) {
                values[Matrix.MTRANS_Y] = -maxTransY;
            } else if (translation.y > 0) {
                values[Matrix.MTRANS_Y] = 0;
            }
        } else {
            float min = 0;
            float max = maxTransY;
            if (centerWhenSmall) {
                min = (viewHeight - (contentHeight * values[Matrix.MSCALE_X])) / 2;
                max = -min;
            }
            if (-translation.y < max) {
                values[Matrix.MTRANS_Y] = -max;
            } else if (translation.y < min) {
                values[Matrix.MTRANS_Y] = min;
            }
        }
        return values;
    }

    /**
     * Maximum translation that doesn't leave the view blank
     */
    private float maxTranslateX(float[] values) {
        float max = (contentWidth * values[Matrix.MSCALE_X]) - viewWidth;
        return max;
    }

    private void checkTap(MotionEvent event) {
        int xDiff = (int) Math.abs(event.getX() - startPoint.x);
        int yDiff = (int) Math.abs(event.getY() - startPoint.y);
        // Lifting within 8 px of the down point on both axes counts as a tap. A larger movement
        // leaves the double-tap timer as it is.
        if (xDiff < 8 && yDiff < 8) {
            handleDoubleTap();
        }
    }

    private void handleDoubleTap() {
        long clickTime = 0;

        // A second tap within 250 ms starts the animation and stores 0, so a third quick tap
        // begins a new pair instead of toggling again.
        if (System.currentTimeMillis() - lastClickTime < doubleTapWindow) {
            animateReset();
        } else {
            clickTime = System.currentTimeMillis();
        }

        lastClickTime = clickTime;
    }

    private void animateReset() {
        if (!zoomEnabled) {
            return;
        }

        float[] toValues = new float[9];
        matrix.getValues(toValues);

        mode = ANIMATE_ZOOM;

        // Away from the initial transform, a double tap animates back to it. Exactly at the
        // initial transform, it zooms by maxScale about the view centre. The ANIMATE_ZOOM mode set
        // above makes onTouch ignore touches until the animation ends.
        if (!matricesEqual(toValues, initialValues)) {
            // Animate back to the initial transform
            animateTo(initialValues);
        } else {
            // Double tap zooming
            float[] values = getScaledValues(maxScale);
            animateTo(values);
        }
    }

    private boolean fitsVertically(float[] values) {
        return contentHeight * values[Matrix.MSCALE_X] >= viewHeight;
    }

    private boolean fitsHorizontally(float[] values) {
        return contentWidth * values[Matrix.MSCALE_X] >= viewWidth;
    }

    private void applyInitialTransform() {
        if (view != null) {
            view.setTransform(matrix);
        }
        initialized = true;
    }

    private void captureInitialState() {
        // getTransform(null) creates a new Matrix. This local variable hides the savedMatrix
        // field, which this method leaves untouched.
        Matrix savedMatrix = view != null ? view.getTransform(null) : null;

        if (savedMatrix == null) {
            // view not available
            return;
        }

        // Save the initial values of the view's matrix
        matrix.set(savedMatrix);
        initialValues = new float[9];
        matrix.getValues(initialValues);
    }

    private void updateSizes(View container) {
        if (container != null) {
            viewWidth = container.getWidth();
            viewHeight = container.getHeight();
        }
        if (view != null) {
            contentWidth = view.getWidth();
            contentHeight = view.getHeight();
        }
    }

    private void initialize() {
        captureInitialState();
        // Runs after the capture, so the transform just read is written straight back. initialized
        // is set even when the view is null, so this step happens only once.
        applyInitialTransform();
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int ANIMATE_TO = 3;
    private static final int ANIMATE_ZOOM = 4;
    private static final int ZOOM_TIME = 400;

    private TextureView view;

    /**
     * Animate the view to the provided matrix values
     */
    private void animateTo(final float[] toValues) {
        final float[] current = new float[9];
        matrix.getValues(current);
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        final long startTime = System.currentTimeMillis();

        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    float[] values = new float[9];
                    // Progress runs from 0 to 1 over ZOOM_TIME (400 ms) and is eased. At 200 ms
                    // the accelerate-decelerate curve gives 0.5, so each of the nine values sits
                    // halfway between its start and its target.
                    float elapsed = (System.currentTimeMillis() - startTime) / (float) ZOOM_TIME;
                    elapsed = Math.min(1f, elapsed);
                    float t = interpolator.getInterpolation(elapsed);

                    for (int i = 0; i < 9; i++) {
                        values[i] = current[i] + (toValues[i] - current[i]) * t;
                    }

                    matrix.setValues(values);
                    view.setTransform(matrix);
                    // The runnable keeps posting itself until time is up, but stops early once
                    // mode leaves the animation states, for example when a new ACTION_DOWN sets
                    // DRAG during a snap animation. Only a run that finishes in an animation mode
                    // sets mode back to NONE.
                    if (elapsed < 1f && (mode == ANIMATE_TO || mode == ANIMATE_ZOOM)) {
                        view.post(this);
                    } else {
                        if (mode == ANIMATE_ZOOM || mode == ANIMATE_TO) {
                            mode = NONE;
                        }
                    }
                }
            });
        }
    }

    private void translate(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        float tooCloseTolerance = 10f;

        // Ignore if event coords are within a given tolerance
        if (distance(eventX, startPoint.x, eventY, startPoint.y) < tooCloseTolerance) {
            // Too close
            return;
        }

        // Calculate pan distance
        float dx = eventX - startPoint.x;
        float dy = eventY - startPoint.y;

        // Perform the transformation
        matrix.set(savedMatrix);
        // Moves of less than 10 px from the down point return above without changing the matrix,
        // so a small wobble during a tap does not pan the view.
        matrix.postTranslate(dx, dy);

        if (view != null) {
            view.setTransform(matrix);
        }
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public ZoomPanHelper(TextureView view) {
        this.view = view;
    }

    private void snapToBounds() {
        if (panEnabled && fitMode) {
            mode = ANIMATE_TO;
            float[] values = getConstrainedValues();
            animateTo(values);
        }
    }

    private void constrainMatrix() {
        if (panEnabled && !fitMode) {
            float[] values = getConstrainedValues();
            matrix.setValues(values);
            if (view != null) {
                view.setTransform(matrix);
            }
        }
    }

    public void reset() {
        if (view != null) {
            view.setTransform(resetMatrix);
            savedMatrix.set(resetMatrix);
            matrix.set(resetMatrix);
        }
    }

    public boolean onTouch(View container, MotionEvent event) {
        updateSizes(container);
        // Handle touch events here...
        if (!initialized) {
            initialize();
        }

        if (mode == ANIMATE_ZOOM) {
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = pointerDistance(event);
                // A second finger starts a pinch only when the two fingers are more than 10 px
                // apart. Otherwise the mode stays as it was.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
                // checkTap may start a double-tap animation and set ANIMATE_ZOOM; in that case the
                // bounds snap is skipped, so it does not start a second animation.
                checkTap(event);
                if (mode != ANIMATE_ZOOM) {
                    snapToBounds();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the pinch without going back to a drag. The
                // remaining finger pans again only after a new ACTION_DOWN.
                resetMode();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    translate(event);
                } else if (mode == ZOOM) {
                    scaleWithPinch(event);
                }
                // Clamping runs on every move, even in NONE mode, so the matrix is pulled back
                // into bounds while pan is on and fitMode is off.
                constrainMatrix();
                break;
        }

        // Returns false for every event, except while a double-tap animation runs, when the check
        // above returns true.
        return false;
    }

    /**
     * Reset the mode to NONE, unless currently performing an animation
     */
    private void resetMode() {
        // A running animation keeps its mode so its frames go on; every other mode drops to NONE.
        mode = mode == ANIMATE_ZOOM || mode == ANIMATE_TO ? mode : NONE;
    }

    private Matrix resetMatrix;
}
