package com.zalbenor.darts;

import com.zalbenor.darts.engine.BlockEngine;

class MultiFrameListener implements BlockEngine.FrameListener {

	final ConnectionCallback owner;

	MultiFrameListener(ConnectionCallback owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onFrame() {
		// Every engine frame refreshes the multiplayer activity's GL view.
		this.owner.activity.refreshGlView();
	}
}
