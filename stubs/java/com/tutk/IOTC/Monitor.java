// Stand-in for the TUTK IOTC/AV camera SDK (native libraries not loaded; devices registered in com.tutk.IOTC.Camera).
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the TUTK SDK's Monitor view: once attached to a camera channel it shows the
 * frames the camera sends; detaching stops that. A single tap is a click (MonitorGestureListener).
 */
public class Monitor extends View implements IRegisterIOTCListener {
    private Camera camera;
    private int channel;
    private Bitmap frame;
    private float maxZoom = 1f;
    private final Rect bounds = new Rect();
    private final GestureDetector gestureDetector;

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new MonitorGestureListener(this));
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void attachCamera(Camera camera, int channel) {
        deattachCamera();
        this.camera = camera;
        this.channel = channel;
        camera.registerIOTCListener(this);
    }

    public void deattachCamera() {
        if (camera != null) {
            camera.unregisterIOTCListener(this);
        }
        camera = null;
    }

    /** The frame on screen, or null. */
    public Bitmap getFrame() {
        return frame;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame != null) {
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(frame, null, bounds, null);
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap) {
        if (camera == this.camera && avChannel == channel) {
            frame = bitmap;
            invalidate();
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int state) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNumber, int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int state) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int ioCtrlType, byte[] data) {
    }
}
