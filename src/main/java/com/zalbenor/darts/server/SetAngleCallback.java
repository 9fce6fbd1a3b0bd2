package com.zalbenor.darts.server;

class SetAngleCallback implements BlockEngineLocalProxy.Callback {
	final BlockEngineLocalProxy proxy;
	final float pitch;
	final float yaw;
	
	SetAngleCallback(BlockEngineLocalProxy _proxy, float _pitch, float _yaw) {
		proxy = _proxy;
		pitch = _pitch;
		yaw = _yaw;
	}
	
	@Override
	public void run() {
		// Runs on the queue thread. pitch is applied before yaw.
		proxy.target.getEngine().setPitch(pitch);
		proxy.target.getEngine().setYaw(yaw);
	}
}
