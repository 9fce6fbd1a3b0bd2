/*
 * Drives an in-process GameServer for the game screen, and every method does nothing, or returns
 * false, an empty label or null, when no target is set. Most calls go straight to the server or
 * its engine. Aim changes go instead as CallbackTasks through a LocalMessageHandler queue, so
 * prepare() must run before startAdjust or setAngle. Aiming follows startAdjust, then setAngle
 * calls, then endAdjust. The status field gates this: setAngle and endAdjust act only while
 * AdjustCallback has set STATUS_ADJUST.
 */
package com.zalbenor.darts.server;

import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.MessageQueueThread;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.engine.rule.GameRule;
import com.zalbenor.darts.item.GameSession;

public class BlockEngineLocalProxy implements BlockEngineProxy, NetworkSyncable {
	public static interface Callback {
		void run();
	}
	
	/**
	 * Wraps a Callback so it can travel through the message queue; LocalMessageHandler casts every
	 * payload back to this type.
	 */
	protected class CallbackTask extends MessageQueueThread.Payload {
		public Callback callback = null;
	}
	
	/**
	 * post() is given the ordinal as the message code and LocalMessageHandler turns it back with
	 * values()[type], so the order of these constants is what links the two sides.
	 */
	public static enum WorkType {
		kMsgStop,
		kMsgAdjust,
		kMsgSetAngle,
		kMsgFire
	}
	
	public static enum STATUS_TYPE {
		STATUS_NONE,
		STATUS_ADJUST,
		STATUS_SETANGLE,
		STATUS_FIRE
	}
	
	private MessageQueueThread workQueue = null;
	
	GameServer target;
	/**
	 * Only AdjustCallback sets STATUS_ADJUST, on the queue thread and after the engine agrees, so
	 * startAdjust returning true does not yet let setAngle through.
	 */
	STATUS_TYPE status = STATUS_TYPE.STATUS_NONE;
	
	public BlockEngineLocalProxy(GameServer _target) {
		target = _target;
	}
	
	/**
	 * Called from the UI thread; the restart writes to the link, which Android refuses there, so
	 * it runs on a thread of its own.
	 */
	@Override
	public void halt() {
		if (target != null)
			new Thread(target::startTurn).start();
	}
	
	@Override
	public void setAngle(float pitch, float yaw)
			throws InterruptedException {
		// Angles sent outside an adjustment are dropped without error.
		if (status != STATUS_TYPE.STATUS_ADJUST) return;
		
		if (target != null) {
			CallbackTask task = new CallbackTask();
			task.callback = new SetAngleCallback(this, pitch,yaw);
			workQueue.post(WorkType.kMsgSetAngle.ordinal(), task, false);
		}
	}
	
	@Override
	public void setGameListener(BlockEngine.GameListener listener) {
		if (target != null) {
			target.setEventHandler(listener);
		}
	}
	
	@Override
	public void setFrameListener(BlockEngine.FrameListener listener) {
		if(target != null) {
			target.setListener(listener);
		}
	}
	
	/**
	 * Called from LocalMessageHandler.dispatch, so callbacks run one after another in the order
	 * they were posted.
	 */
	protected void runTask(CallbackTask task, MessageQueueThread queue)
	throws InterruptedException {
		task.callback.run();
	}
	
	@Override
	public void setErrorListener(Listener listener) {
		if (target != null) {
			target.setErrorHandler(listener);
		}
	}
	
	@Override
	public void begin() throws Exception {
		if (target != null) {
			target.runEngine();
		}
	}

	@Override
	public void prepare() throws InterruptedException {
		if (target != null) {
			// The engine worker is made ready before the queue that posts work for it is created.
			target.getEngine().ensureWorker();
			workQueue = new LocalMessageHandler(this);
		}
	}

	@Override
	public void finish() throws Exception {
		if (target != null) {
			target.getEngine().launchFollowUp();
		}
	}

	@Override
	public String getLabel() {
		if (target != null) {
			return target.getEngine().getElapsedTime();
		} else
			return "";
	}

	@Override
	public void endAdjust() throws Exception {
		if (status != STATUS_TYPE.STATUS_ADJUST) return;
		
		// Status is cleared before firing, so a repeated endAdjust or a late setAngle is ignored.
		status = STATUS_TYPE.STATUS_NONE;
		
		if (target !=null) {
			target.getEngine().fire();
		}
	}

	@Override
	public boolean startAdjust() throws Exception {
		if (target != null) {
			GameRule ruleSet = target.getEngine().getGame().getRuleSet();
			// The rule set is expected to have a current player here, since it is read without a
			// null check.
			GamePlayer player = ruleSet.getCurrentPlayer();
			// A current player with index 2 is refused and nothing is posted; for any other index
			// the adjust task is queued and true is returned at once.
			if (player.getIndex() == 2) {
				return false;
			} else {
				CallbackTask task = new CallbackTask();
				task.callback = new AdjustCallback(this);
				workQueue.post(WorkType.kMsgAdjust.ordinal(), task, false);
			}
			
			return true;
		}
		
		return false;
	}

	@Override
	public void pause() throws Exception {
		if (target != null)
			target.getEngine().showMessage();
	}

	@Override
	public GameSession getSession() {
		if (target != null) {
			return target.getEngine().getGame();
		} else
			return null;
	}

	@Override
	public void resume() throws Exception {
		if (target != null) {
			target.getEngine().launchReady();
		}
	}
}
