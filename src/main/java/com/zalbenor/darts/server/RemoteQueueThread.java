/*
 * Runs queued messages for the remote proxy by turning each message type into a WorkType and
 * passing its payload to the matching proxy method.
 */
package com.zalbenor.darts.server;

import com.zalbenor.darts.engine.MessageQueueThread;

class RemoteQueueThread extends MessageQueueThread {

	final BlockEngineRemoteProxy proxy;

	RemoteQueueThread(BlockEngineRemoteProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public void dispatch(int type, MessageQueueThread.Payload payload) throws InterruptedException {
		// type is used as an ordinal, so it must be inside the range of WorkType.values() or an
		// ArrayIndexOutOfBoundsException is thrown.
		BlockEngineRemoteProxy.WorkType action = BlockEngineRemoteProxy.WorkType.values()[type];
		switch (action) {
		case kMsgAdjust:
		case kMsgSetAngle:
		case kMsgFire:
			// The three angle messages share one payload type and are given this thread, while the
			// timed tasks below are given proxy.workQueue; a payload of the wrong class throws
			// ClassCastException.
			BlockEngineRemoteProxy.AngleTask angleTask = (BlockEngineRemoteProxy.AngleTask) payload;
			proxy.runSetAngle(angleTask, this);
			break;
		case kMsgFollowUp:
			BlockEngineRemoteProxy.TimedTask followUpTask = (BlockEngineRemoteProxy.TimedTask) payload;
			proxy.runFollowUp(followUpTask, proxy.workQueue);
			break;
		case kMsgReady:
			BlockEngineRemoteProxy.TimedTask readyTask = (BlockEngineRemoteProxy.TimedTask) payload;
			proxy.runReady(readyTask, proxy.workQueue);
			break;
		case kMsgEnter:
			BlockEngineRemoteProxy.TimedTask enterTask = (BlockEngineRemoteProxy.TimedTask) payload;
			proxy.runEnter(enterTask, proxy.workQueue);
			break;
		default:
			break;
		}
	}

}
