/*
 * Connection listener for the remote engine proxy. Start events are ignored, and any error is
 * reported to the owning ConnectionCallback as a server error without passing the exception on.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.server.BlockEngineProxy;

class MultiConnectionListener implements BlockEngineProxy.Listener {

	final ConnectionCallback owner;

	MultiConnectionListener(ConnectionCallback owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError(Exception e) {
		this.owner.onServerError();
	}

}
