/*
 * Turns a single tap reported by a GestureDetector into a call to monitor.performClick and
 * consumes that tap. onDown, onFling and onScroll return false, and onLongPress and onShowPress do
 * nothing.
 */
package com.tutk.IOTC;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class MonitorGestureListener extends GestureDetector.SimpleOnGestureListener {
	Monitor monitor;

	public MonitorGestureListener(Monitor monitor) {
		super();
		this.monitor = monitor;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		monitor.performClick();
		return true;
	}

}
