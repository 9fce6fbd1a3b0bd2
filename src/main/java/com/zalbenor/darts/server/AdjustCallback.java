/*
 * Queued task for the local proxy: it asks the engine to start adjusting, then sets the proxy's
 * status to STATUS_ADJUST on success, or to STATUS_NONE when the engine refuses or the wait is
 * interrupted.
 */
package com.zalbenor.darts.server;

class AdjustCallback implements BlockEngineLocalProxy.Callback {
	final BlockEngineLocalProxy proxy;
	private boolean adjusted;
	private boolean done;
	
	AdjustCallback(BlockEngineLocalProxy _proxy) {
		proxy = _proxy;
		adjusted = false;
		done = false;
	}
	
	@Override
	public synchronized void run() {
		try {
			adjusted = proxy.target.getEngine().startAdjust();
			done = true;
		} catch (InterruptedException e) {
			done = true;
		}
		
		proxy.status = adjusted ?
				BlockEngineLocalProxy.STATUS_TYPE.STATUS_ADJUST :
					BlockEngineLocalProxy.STATUS_TYPE.STATUS_NONE;
	}
}
