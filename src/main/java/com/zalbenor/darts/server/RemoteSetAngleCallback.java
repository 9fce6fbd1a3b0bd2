/*
 * Sends a pitch and a yaw to the far end of proxy.io as one message; the write lock stops other
 * senders from placing their bytes between the code 1001 and its two floats.
 */
package com.zalbenor.darts.server;

import java.io.IOException;

class RemoteSetAngleCallback implements BlockEngineRemoteProxy.RemoteCallback {

	final BlockEngineRemoteProxy proxy;
	final float pitch;
	final float yaw;

	RemoteSetAngleCallback(BlockEngineRemoteProxy proxy, float pitch, float yaw) {
		this.proxy = proxy;
		this.pitch = pitch;
		this.yaw = yaw;
	}

	/**
	 * Sends 1001, then pitch, then yaw; the receiver must read the two floats in that order. Write
	 * failures are dropped.
	 */
	@Override
	public void run() {
		try {
			synchronized (proxy.io.getWriteLock()) {
				proxy.io.writeInt(1001);
				proxy.io.writeFloat(pitch);
				proxy.io.writeFloat(yaw);
			}
		} catch (IOException e) {
		}
	}

}
