/*
 * Asks the status view to redraw, reaching the activity through the ProgressTicker's notifier
 * chain; it is meant to be posted to the UI thread.
 */
package com.zalbenor.darts;

class InvalidateViewTask implements Runnable {

	final ProgressTicker owner;

	InvalidateViewTask (ProgressTicker owner) {
		this.owner = owner;
	}

	@Override
	public void run () {
		this.owner.notifier.outer.owner.activity.statusView.invalidate();
	}

}
