package com.zalbenor.darts.server;

import java.io.IOException;

class StopCallback implements BlockEngineRemoteProxy.RemoteCallback {
	
	final BlockEngineRemoteProxy proxy;
	
	StopCallback(BlockEngineRemoteProxy proxy) {
		this.proxy = proxy;
	}
	
	/**
	 * Sends the adjust command 1002 with no arguments; a write failure is ignored.
	 */
	@Override
	public synchronized void run() {
		try {
			synchronized (proxy.io.getWriteLock()) {
				proxy.io.writeInt(1002);
			}
		} catch (IOException e) {
		}
	}
	
}
