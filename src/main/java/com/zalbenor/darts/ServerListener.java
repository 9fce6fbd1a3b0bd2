package com.zalbenor.darts;

import com.zalbenor.darts.server.BlockEngineProxy;

class ServerListener implements BlockEngineProxy.Listener {

	final RemoteConnectionListener owner;

	ServerListener (RemoteConnectionListener owner) {
		this.owner = owner;
	}

	@Override
	public void onStart () {
		this.owner.owner.connectButton.post(new RefreshViewTask(this));
	}

	/**
	 * Errors are handed to the owner's onError, not handled here.
	 */
	@Override
	public void onError (Exception e) {
		this.owner.onError();
	}

}
