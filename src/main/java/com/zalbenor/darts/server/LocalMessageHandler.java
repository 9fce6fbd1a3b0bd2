/*
 * Queue thread for the local proxy: it turns each message code back into a WorkType and passes
 * fire, adjust and set-angle messages to the proxy's runTask. Every payload is cast to
 * CallbackTask, and any other kind is ignored.
 */
package com.zalbenor.darts.server;

import com.zalbenor.darts.engine.MessageQueueThread;

class LocalMessageHandler extends MessageQueueThread {
	final BlockEngineLocalProxy proxy;
	LocalMessageHandler(BlockEngineLocalProxy _proxy) {
		super();
		proxy = _proxy;
	}
	
	@Override
	public void dispatch(int type, Payload payload)
	throws InterruptedException {
		BlockEngineLocalProxy.CallbackTask task = (BlockEngineLocalProxy.CallbackTask)payload;
		BlockEngineLocalProxy.WorkType work =
			BlockEngineLocalProxy.WorkType.values()[type];
		switch(work) {
		case kMsgFire: 
		case kMsgAdjust:
		case kMsgSetAngle:
			proxy.runTask(task, this);
			break;
		}
	}
}
