package com.zalbenor.darts.server;

import java.io.IOException;

class FinishCallback implements BlockEngineRemoteProxy.RemoteCallback {
	
	final BlockEngineRemoteProxy proxy;
	
	FinishCallback(BlockEngineRemoteProxy proxy) {
		this.proxy = proxy;
	}
	
	/**
	 * Sends the fire command 1003 with no arguments; write failures are ignored.
	 */
	@Override
	public void run() {
		try {
			synchronized (proxy.io.getWriteLock()) {
				proxy.io.writeInt(1003);
			}
		} catch (IOException e) {
		}
	}
}
