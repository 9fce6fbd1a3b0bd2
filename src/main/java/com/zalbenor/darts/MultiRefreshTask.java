/*
 * UI task that hides the multiplayer activity's wait dialog when run.
 */
package com.zalbenor.darts;

class MultiRefreshTask implements Runnable {

	final ConnectionCallback owner;

	MultiRefreshTask(ConnectionCallback owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.activity.waitDialog.hide();
	}
}
