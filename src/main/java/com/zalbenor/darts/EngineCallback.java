/*
 * Turns engine game events into UI work on the host. Round, turn, player-switch and score events
 * are posted to glView as tasks so they run on the UI thread. onFollowUp and onNextTurn call
 * finish and resume directly on the calling thread, and exceptions from those calls are only
 * printed.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.GameSession;

// 监听游戏过程
class EngineCallback implements BlockEngine.GameListener {

	final ConnectionCallback owner;

	EngineCallback (ConnectionCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onFollowUp () {
		try {
			owner.owner.remoteEngine.finish();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	@Override
	public void onRoundChanged (int round) {
		owner.owner.glView.post(new MultiNotifyMessageTask(this, round));
	}

	@Override
	public void onPlayerTurn (GamePlayer player) {
		// 轮到我
		owner.owner.glView.post(new PopMessageTask(this));
	}

	@Override
	public void onPlayerSwitch (GameSession session, GamePlayer player) {
		owner.owner.glView.post(new MultiPlayerScoreTask(this, player, session));
	}

	@Override
	public void onNextTurn () {
		try {
			owner.owner.remoteEngine.resume();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	@Override
	public void onScore (int value) {
		owner.owner.glView.post(new MultiPopMessageTask(this, value));
	}


}
