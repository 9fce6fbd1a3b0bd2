/*
 * Handles dismissal of the single-player score panel. It plays a click, sometimes shows an
 * interstitial, then starts the next turn.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.engine.SoundPlayer;

class MainTickListener implements ScorePanel.DismissListener {

	final MainActivity mainActivity;

	MainTickListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onDismissed() {
		SoundPlayer.getInstance().playClickSound();

		// nextDouble is uniform in [0, 1), so this branch runs about one time in five.
		if(this.mainActivity.random.nextDouble() > 0.8D) {
			this.mainActivity.showInterstitial();
		}

		this.mainActivity.blockEngine.startTurn();
	}
}
