/*
 * Turns a drag on the game view into aiming. ACTION_DOWN records the start point and starts
 * adjusting, ACTION_MOVE sets the angle from the drag distance, and ACTION_UP ends adjusting.
 */
package com.zalbenor.darts;

import android.view.MotionEvent;
import android.view.View;

// 监听手势事件
class GameTouchListener implements View.OnTouchListener {

	final RemoteConnectionListener owner;

	private float startX;
	private float startY;

	GameTouchListener (RemoteConnectionListener owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch (View view, MotionEvent event)  {
		float dx;
		float dy;
		float size;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			try {
				this.startX = event.getX();
				this.startY = event.getY();
				// The result of startAdjust decides whether this listener consumes the gesture. If
				// it throws, the method falls through and returns false.
				return this.owner.owner.remoteEngine.startAdjust();
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			try {
				size = Math.min(this.owner.owner.glView.getWidth(), 
					this.owner.owner.glView.getHeight());
				// Offsets are divided by the shorter side of the view. On a 1080×1920 view, a 540
				// px drag to the right gives dx 0.5, so the first angle is -37.5. The horizontal
				// value is negated.
				dx = (event.getX() - this.startX) / size;
				dy = (event.getY() - this.startY) / size;
				this.owner.owner.remoteEngine.setAngle(-dx * 75, dy * 75);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			try {
				this.owner.owner.remoteEngine.endAdjust();
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
		return false;
	}

}
