/*
 * Frame listener that refreshes the multiplayer activity's GL view on every engine frame, reaching
 * the activity through its ConnectionCallback owner.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.engine.BlockEngine;

class MultiGameOverListener implements BlockEngine.FrameListener {

	final ConnectionCallback owner;

	MultiGameOverListener(ConnectionCallback owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onFrame() {
		this.owner.activity.refreshGlView();
	}
}
