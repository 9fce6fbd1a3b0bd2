/*
 * Runs on its own queue thread and turns each posted message into one engine update, chosen by the
 * message type's ordinal in BlockEngine.WorkType. After the switch, a handler parked in the shared
 * state runs once the state's action has gone back to ACTION_NONE.
 */
package com.zalbenor.darts.engine;

class EngineWorker extends MessageQueueThread {	
	final BlockEngine engine;

	EngineWorker(BlockEngine engine) {
		this.engine = engine;
	}

	@Override
	public void dispatch(int type, Payload payload) throws InterruptedException {
		BlockEngine.EngineState param = (BlockEngine.EngineState) payload;

		// The int type is a WorkType ordinal, so a value outside the enum's range throws
		// ArrayIndexOutOfBoundsException, and the default branch does nothing.
		switch(BlockEngine.WorkType.values()[type]) {
			case kMsgRender:
				engine.updateRender(param, this);
				break;
			case kMsgEnter:
				engine.updateEnter(param, this);
				break;
			case kMsgFollowUp:
				engine.updateFollowUp(param, this);
				break;
			case kMsgReady:
				engine.updateReady(param, this);
				break;
			case kMsgAdjust:
				engine.adjust(param, this);
				break;
			case kMsgFire:
				engine.updateFlight(param, this);
				break;
			case kMsgAutoFire:
				engine.updateAutoFire(param, this);
				break;
			case kMsgShowMessage:
				engine.updateMessage(param, this);
				break;
			case kMsgStop:
				param.action = BlockEngine.ACTION_TYPE.ACTION_NONE;
				break;
			default:
		}
		// once the action has finished, run the pending handler unless it belongs to this work type
		if (param.action == BlockEngine.ACTION_TYPE.ACTION_NONE && param.handler != null &&
				param.handler.getWorkType() != BlockEngine.WorkType.values()[type]) {
			// Clearing the handler after it runs keeps it from firing again on a later message.
			param.handler.run();
			param.handler = null;
		}		
	}
}
