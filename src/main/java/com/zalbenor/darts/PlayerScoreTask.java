/*
 * Runs on the UI thread after MainEngineListener posts it when play passes to a player. It writes
 * the turn message, then the scores with the engine's elapsed time. Last, it plays the start sound
 * and reveals the panel's button.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.engine.SoundPlayer;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.GameSession;

/**
 * Updates the score panel with whose turn it is, the elapsed time, the round and the scores.
 */
class PlayerScoreTask implements Runnable {

	final MainEngineListener owner;
    final GamePlayer player;
	final GameSession game;

	PlayerScoreTask(MainEngineListener owner,
					GamePlayer player,
			GameSession game) {
		super();
		this.owner = owner;
		this.player = player;
		this.game = game;
	}

	@Override
	public void run() {
		this.owner.mainActivity.scorePanel.setMessage(this.owner.mainActivity.getString(
				R.string.player_turn,
				this.player.getName()));
		// Only the first two players in iteration order are read, and any others are skipped. With
		// one player, player2Score stays null; with none, player1Score stays empty.
		String player1Score = "";
		String player2Score = null;
		int pCount = 0;
		for(GamePlayer p : this.game.getRuleSet().getPlayers()) {
			if(pCount == 0) {
				player1Score = Integer.toString(p.getScore());
			} else if(pCount == 1) {
				player2Score = Integer.toString(p.getScore());
			}
			pCount++;
		}

		this.owner.mainActivity.scorePanel.setScores(
				this.owner.mainActivity.blockEngine.getElapsedTime(),
				Integer.toString(this.game.getRuleSet().getTurnState().getRound() + 1),
				player1Score,
				player2Score);

		SoundPlayer.getInstance().playStartSound();
		this.owner.mainActivity.scorePanel.setButtonHidden(false);
	}
}
