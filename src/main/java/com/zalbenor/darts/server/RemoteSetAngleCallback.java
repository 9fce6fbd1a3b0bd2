package com.zalbenor.darts.server;

import java.io.IOException;

class RemoteSetAngleCallback implements BlockEngineRemoteProxy.RemoteCallback {

	final BlockEngineRemoteProxy proxy;
	final float yaw;
	final float pitch;

	RemoteSetAngleCallback(BlockEngineRemoteProxy proxy, float yaw, float pitch) {
		this.proxy = proxy;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	/**
	 * Sends 1001, then yaw, then pitch; the receiver must read the two floats in that order. Write
	 * failures are dropped.
	 */
	@Override
	public void run() {
		try {
			synchronized (proxy.io.getWriteLock()) {
				proxy.io.writeInt(1001);
				proxy.io.writeFloat(yaw);
				proxy.io.writeFloat(pitch);
			}
		} catch (IOException e) {
		}
	}

}
