/*
 * Plays the hit sound, then shows the value fixed at construction as a pop message on the status
 * view. Integer.toString turns the value into text, so 20 is shown as "20".
 */
package com.zalbenor.darts;

import com.zalbenor.darts.engine.SoundPlayer;

// 异步显示点数
class ShowScoreTask implements Runnable {

	final ClientEngineListener owner;
	final int value;

	ShowScoreTask (ClientEngineListener owner, int value) {
		this.owner = owner;
		this.value = value;
	}

	@Override
	public void run () {
		SoundPlayer.getInstance().playHitSound();
		owner.owner.activity.statusView
			.setPopMessage(Integer.toString(value));
	}

}
