package com.zalbenor.darts;

class RefreshViewTask implements Runnable {

	final ServerListener owner;

	RefreshViewTask (ServerListener owner) {
		this.owner = owner;
	}

	@Override
	public void run () {
		// Runs through connectButton.post, so the panel is hidden on the UI thread.
		this.owner.owner.owner.scorePanel.hide();
	}

}
