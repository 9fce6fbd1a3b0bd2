/*
 * Carries one score from a MainEngineListener to its activity's status view. Each run plays the
 * hit sound first and then shows the number, so 60 appears as the text "60".
 */
package com.zalbenor.darts;

import com.zalbenor.darts.engine.SoundPlayer;

/**
 * Plays a sound and pops the score as text; meant to be posted to the view's thread.
 */
class ScorePopTask implements Runnable {

	final MainEngineListener owner;
	final int value;

	ScorePopTask(MainEngineListener owner, int value) {
		this.owner = owner;
		this.value = value;
	}


	public void run() {
		SoundPlayer.getInstance().playHitSound();
		this.owner.mainActivity.statusView.setPopMessage(Integer.toString(
				this.value));
	}

}
