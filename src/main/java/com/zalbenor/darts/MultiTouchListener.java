/*
 * Turns touches on the multiplayer GL view into remote engine calls. A press stores the start
 * point and starts adjusting, a drag sends both aim angles in one setAngle call, and lifting the
 * finger ends the adjustment. Any exception is printed and the event is reported as not consumed.
 */
package com.zalbenor.darts;

import android.view.MotionEvent;
import android.view.View;

class MultiTouchListener implements View.OnTouchListener {

	final ConnectionCallback owner;

	private float downX = 0F, downY = 0F;

	MultiTouchListener(ConnectionCallback owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			switch(event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Drag distance relative to the smaller view side sets the aim angles
					float size = Math.min(
							this.owner.activity.glView.getWidth(),
							this.owner.activity.glView.getHeight());
					float dx = (event.getX() - this.downX) / size;
					float dy = (event.getY() - this.downY) / size;
					// The scale matches the single-player listener: a drag of a fifth of the
					// smaller side gives an angle of magnitude 15.
					this.owner.activity.remoteEngine.setAngle(-75F * dx,
							75F * dy);
					break;
				case MotionEvent.ACTION_UP:
					this.owner.activity.remoteEngine.endAdjust();
					break;
				case MotionEvent.ACTION_DOWN:
					this.downX = event.getX();
					this.downY = event.getY();
					// The engine's answer becomes this listener's verdict on whether it consumed
					// the press.
					return this.owner.activity.remoteEngine.startAdjust();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

}
