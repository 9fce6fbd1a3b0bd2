/*
 * Passes each engine frame callback on to server.listener, and does nothing when no listener is
 * set.
 */
package com.zalbenor.darts.server;

import com.zalbenor.darts.engine.BlockEngine;

class ServerFrameListener implements BlockEngine.FrameListener {
	
	final GameServer server;
	
	ServerFrameListener(GameServer server) {
		this.server = server;
	}

	@Override
	public void onFrame() {
		if (null != server.listener) {
			server.listener.onFrame();
		}
	}
	
}
