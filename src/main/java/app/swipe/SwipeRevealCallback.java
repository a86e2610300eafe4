/*
 * Lets a RecyclerView row be swiped left or right and held open beside a red button 300 px wide,
 * then reports a tap on that button. The state goes from GONE to LEFT_VISIBLE or RIGHT_VISIBLE
 * when a swipe is released past 300 px, and back to GONE on the next tap. Each step replaces the
 * RecyclerView's touch listener: onChildDraw attaches the release listener, a release attaches the
 * press listener, and a press attaches the closing listener. viewHolder and revealRect link the
 * drawing path to the touch path.
 */
package app.swipe;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.ellaren.domain.interactors.ValueListener;

/**
 * Swiping a row past 300 px holds it open over a button. A tap inside that button passes the row's
 * adapter position to the listener.
 */
public class SwipeRevealCallback extends ItemTouchHelper.Callback {
    /**
     * Set on every release seen by the release listener. convertToAbsoluteDirection then keeps it
     * true only while a button is open.
     */
    private boolean isSwiping = false;
    private SwipeState swipeState = SwipeState.GONE;
    private ValueListener listener;
    /**
     * The rectangle of the button on the open side, set only by drawButtons. It is null while the
     * row is closed or if draw has not run.
     */
    private RectF revealRect = null;
    /**
     * The row last passed to onChildDraw. draw paints buttons only while this is non-null, and the
     * closing tap clears it.
     */
    private RecyclerView.ViewHolder viewHolder = null;
    private String label;

    public SwipeRevealCallback(ValueListener listener, String label) {
        this.listener = listener;
        this.label = label;
    }

    /**
     * Paints both buttons at the row's left and right edges, then keeps the one on the open side
     * for the tap test in finishTouch.
     */
    private void drawButtons(Canvas canvas, RecyclerView.ViewHolder viewHolder) {
        View itemView = viewHolder.itemView;
        Paint paint = new Paint();

        RectF leftRect = new RectF(
                itemView.getLeft(),
                itemView.getTop(),
                itemView.getLeft() + 300f,
                itemView.getBottom()
        );
        paint.setColor(Color.RED);
        canvas.drawRoundRect(leftRect, 16f, 16f, paint);
        drawLabel(label , canvas, leftRect, paint);

        RectF rightRect = new RectF(
                itemView.getRight() - 300f,
                itemView.getTop(),
                itemView.getRight(),
                itemView.getBottom()
        );
        paint.setColor(Color.RED);
        canvas.drawRoundRect(rightRect, 16f, 16f, paint);
        drawLabel(label, canvas, rightRect, paint);

        revealRect = null;

        if (swipeState == SwipeState.LEFT_VISIBLE) {
            revealRect = leftRect;
        } else if (swipeState == SwipeState.RIGHT_VISIBLE) {
            revealRect = rightRect;
        }
    }

    private void drawLabel(String label, Canvas canvas, RectF leftRect, Paint paint) {
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(60f);

        // Centers the text by its measured width, and the 30 px offset lowers the baseline by half
        // the 60 px text size.
        float textWidth = paint.measureText(label);
        canvas.drawText(label, leftRect.centerX() - (textWidth / 2),
                leftRect.centerY() + 30f, paint);

    }

    /**
     * Changes only the row views attached at the time of the call.
     */
    private void setChildrenClickable(RecyclerView recyclerView, boolean clickable) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            child.setClickable(clickable);
        }
    }

    /**
     * Waits for the next press after a button opens, then hands over to finishTouch, which acts on
     * the release that follows.
     */
    private void attachStartListener(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finishTouch(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
                return false;
            }
        });
    }

    private void attachSwipeListener(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any UP or CANCEL counts as a release, and dX is the value captured by the latest
                // onChildDraw. For example, -350 opens the right button, 350 opens the left one,
                // and -200 leaves the state unchanged.
                isSwiping = (event.getAction() == MotionEvent.ACTION_CANCEL)
                        || (event.getAction() == MotionEvent.ACTION_UP);
                if (isSwiping) {
                    if (dX < -300f) {
                        swipeState = SwipeState.RIGHT_VISIBLE;
                    } else if (dX > 300f) {
                        swipeState = SwipeState.LEFT_VISIBLE;
                    }
                    // The chain moves on only when a side has opened. Row views stop taking clicks
                    // while the button is open.
                    if (swipeState != SwipeState.GONE) {
                        attachStartListener(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        setChildrenClickable(recyclerView, false);
                    }
                }
                return false;
            }
        });
    }

    private void finishTouch(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Redraws the row with dX 0, which puts it back at rest.
                    SwipeRevealCallback.super.onChildDraw(canvas, recyclerView, viewHolder, 0, dY, actionState, isCurrentlyActive);

                    // Each setOnTouchListener replaces the one before. This idle listener ends the
                    // chain until onChildDraw attaches a new one.
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });

                    setChildrenClickable(recyclerView, true);
                    isSwiping = false;

                    // Only a release inside the open button reports the row's adapter position,
                    // and a release anywhere else just closes the row.
                    if (listener != null && (revealRect != null) && revealRect.contains(event.getX(), event.getY())) {
                        listener.onChanged(viewHolder.getAdapterPosition());
                    }

                    swipeState = SwipeState.GONE;
                    SwipeRevealCallback.this.viewHolder = null;
                }
                return false;
            }
        });
    }

    /**
     * Just after a release this reports no swipe direction, so ItemTouchHelper does not finish a
     * swipe of the row. isSwiping stays true while a button is open, so later calls keep returning
     * 0 until the closing tap clears it.
     */
    @Override
    public int convertToAbsoluteDirection(int actQueten, int direction) {
        if (isSwiping) {
            isSwiping = swipeState != SwipeState.GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(actQueten, direction);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are 0 and swipe flags are 12, which is ItemTouchHelper.LEFT (4) plus RIGHT
        // (8), so rows swipe both ways and never drag.
        return makeMovementFlags(0, 12);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        //do nothing
    }

    /**
     * Only this path sets revealRect, so if draw is never called no tap is ever reported.
     */
    public void draw(Canvas c) {
        if (viewHolder != null) {
            drawButtons(c, viewHolder);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // actionState 1 is ItemTouchHelper.ACTION_STATE_SWIPE. While the row is closed, each swipe
        // frame re-attaches the release listener with the latest dX. While it is open, the row is
        // held at least 300 px out in the open direction, so an open left side with dX 120 is
        // drawn at 300.
        if (actionState == 1) {
            if (swipeState == SwipeState.GONE) {
                attachSwipeListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            } else {
                if (swipeState == SwipeState.LEFT_VISIBLE) {
                    dX = Math.max(dX, 300f);
                }
                if (swipeState == SwipeState.RIGHT_VISIBLE) {
                    dX = Math.min(dX, -300f);
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }
        // A closed row is drawn at the raw dX, during swipes and in any other action state.
        if (swipeState == SwipeState.GONE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
        this.viewHolder = viewHolder;
    }
}
