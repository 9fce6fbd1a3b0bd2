/*
 * UI task that shows a number as the multiplayer status view's notify message and then pauses the
 * remote engine.
 */
package com.zalbenor.darts;

class MultiNotifyMessageTask implements Runnable {

	final EngineCallback owner;
	final int value;

	MultiNotifyMessageTask(EngineCallback owner, int value) {
		super();
		this.owner = owner;
		this.value = value;
	}

	@Override
	public void run() {
		this.owner.owner.activity.statusView.setNotifyMessage(Integer
				.toString(this.value));
		// Any exception from pause is ignored, so the message set above stays shown.
		try {
			this.owner.owner.activity.remoteEngine.pause();
		} catch (Exception ex) {

		}
	}

}
