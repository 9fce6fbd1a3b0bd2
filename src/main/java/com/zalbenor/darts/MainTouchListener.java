/*
 * Turns touches on the main view into aiming and throwing. A press records the start point and
 * asks the engine to begin adjusting. Each drag converts the offset from that point into pitch and
 * yaw, and lifting the finger fires. Move events rely on downX and downY from the latest press,
 * and they start at 0 until one arrives.
 */
package com.zalbenor.darts;

import android.view.MotionEvent;
import android.view.View;

class MainTouchListener implements View.OnTouchListener {

	final MainActivity mainActivity;

	private float downX = 0F, downY = 0F;

	MainTouchListener(MainActivity mainActivity) {
		super();
		this.mainActivity = mainActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Drag distance relative to the smaller view side sets the aim angles
				float size = Math.min(
					this.mainActivity.glSurfaceView.getWidth(),
					this.mainActivity.glSurfaceView.getHeight());
				float dx = (event.getX() - this.downX) / size;
				float dy = (event.getY() - this.downY) / size;
				// Horizontal drag drives pitch and vertical drag drives yaw. Example: if the
				// smaller side is 1000 pixels, a 200-pixel drag to the right gives dx 0.2 and
				// pitch -15, and a drag downward gives positive yaw.
				this.mainActivity.blockEngine.setPitch(-75F * dx);
				this.mainActivity.blockEngine.setYaw(75F * dy);
				break;
			case MotionEvent.ACTION_UP:
				try {
					this.mainActivity.blockEngine.fire();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_DOWN:
				try {
					this.downX = event.getX();
					this.downY = event.getY();
					// The engine's answer is returned as this listener's verdict on whether it
					// consumed the press.
					return this.mainActivity.blockEngine.startAdjust();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				break;
		}
		// Move and up events, and a press whose startAdjust is interrupted, are all reported as
		// not consumed.
		return false;
	}

}
