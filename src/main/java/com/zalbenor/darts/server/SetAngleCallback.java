package com.zalbenor.darts.server;

class SetAngleCallback implements BlockEngineLocalProxy.Callback {
	final BlockEngineLocalProxy proxy;
	final float x;
	final float y;
	
	SetAngleCallback(BlockEngineLocalProxy _proxy, float _x, float _y) {
		proxy = _proxy;
		x = _x;
		y = _y;
	}
	
	@Override
	public void run() {
		// Runs on the queue thread. x is applied as pitch before y is applied as yaw.
		proxy.target.getEngine().setPitch(x);
		proxy.target.getEngine().setYaw(y);
	}
}
