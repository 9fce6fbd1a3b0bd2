/*
 * Handles dismissal of the multiplayer score panel. It plays a click and shows an interstitial
 * about one time in five. It then halts the remote engine, ignoring any exception.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.engine.SoundPlayer;

class MultiTickListener implements ScorePanel.DismissListener {

	final MultiPlayerMainActivity multiActivity;

	MultiTickListener(MultiPlayerMainActivity multiActivity) {
		this.multiActivity = multiActivity;
	}

	@Override
	public void onDismissed() {
		SoundPlayer.getInstance().playClickSound();

		if(this.multiActivity.random.nextDouble() > 0.8D) {
			this.multiActivity.showInterstitial();
		}

		try {
			this.multiActivity.remoteEngine.halt();
		} catch (Exception ex) {

		}
	}
}
