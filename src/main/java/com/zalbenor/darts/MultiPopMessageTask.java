/*
 * UI task that plays the hit sound and pops the given number up on the multiplayer status view as
 * decimal text.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.engine.SoundPlayer;

class MultiPopMessageTask implements Runnable {

	final EngineCallback owner;
	final int value;

	MultiPopMessageTask(EngineCallback owner, int value) {
		super();
		this.owner = owner;
		this.value = value;
	}

	@Override
	public void run() {
		SoundPlayer.getInstance().playHitSound();
		this.owner.owner.activity.statusView.setPopMessage(Integer
				.toString(this.value));
	}
}
