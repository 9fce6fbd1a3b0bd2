/*
 * UI task that pops the localized player_shoot text up on the main status view.
 */
package com.zalbenor.darts;

class PlayerPopTask implements Runnable {

	final MainEngineListener owner;

	PlayerPopTask(MainEngineListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.mainActivity.statusView.setPopMessage(this.owner.mainActivity.getString(
				R.string.player_shoot));
	}

}
