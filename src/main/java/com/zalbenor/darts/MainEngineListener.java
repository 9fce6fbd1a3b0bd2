/*
 * Relays BlockEngine game events for the main activity. Round, turn, switch and score events are
 * posted as tasks to the GL surface view, so they run on the UI thread. Follow-up and next-turn
 * events call straight back into the engine on the calling thread. An InterruptedException from
 * those calls is printed and the event is dropped.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.GameSession;

class MainEngineListener implements BlockEngine.GameListener {

	final MainActivity mainActivity;

	MainEngineListener(MainActivity mainActivity) {
		super();
		this.mainActivity = mainActivity;
	}

	@Override
	public void onFollowUp() {
		try {
			this.mainActivity.blockEngine.launchFollowUp();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onRoundChanged(int roundIndex) {
		// roundIndex is passed on unchanged, and NotifyMessageTask shows it as decimal text.
		this.mainActivity.glSurfaceView.post(new NotifyMessageTask(this, roundIndex));
	}

	@Override
	public void onPlayerTurn(GamePlayer player) {
		this.mainActivity.glSurfaceView.post(new PlayerPopTask(this));
	}

	@Override
	public void onPlayerSwitch(GameSession game, GamePlayer player) {
		// The session is passed along so the task can read every player's score, not only the
		// score of the player whose turn begins.
		this.mainActivity.glSurfaceView.post(new PlayerScoreTask(this, player, game));
	}

	@Override
	public void onNextTurn() {
		try {
			this.mainActivity.blockEngine.launchReady();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onScore(int score) {
		this.mainActivity.glSurfaceView.post(new ScorePopTask(this, score));
	}
}
