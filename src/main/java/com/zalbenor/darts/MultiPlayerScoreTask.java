/*
 * Fills the multiplayer score panel when play passes to a player. It sets a turn message with the
 * player's name, then the remote engine's label, the round number shown one higher and up to two
 * scores. Last, it plays the start sound and reveals the panel's button.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.engine.SoundPlayer;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.GameSession;

class MultiPlayerScoreTask implements Runnable {

	final EngineCallback owner;
    final GamePlayer player;
	final GameSession item;

	MultiPlayerScoreTask(EngineCallback owner,
						 GamePlayer player,
			GameSession item) {
		super();
		this.owner = owner;
		this.player = player;
		this.item = item;
	}

	@Override
	public void run() {
		this.owner.owner.activity.scorePanel.setMessage(this.owner.owner.activity.getString(
				R.string.player_turn,
				this.player.getName()));
		// Only the first two players in iteration order are read, and any others are skipped. With
		// one player, player2Score stays null; with none, player1Score stays empty.
		String player1Score = "";
		String player2Score = null;
		int pCount = 0;
		for(GamePlayer p : this.item.getRuleSet().getPlayers()) {
			if(pCount == 0) {
				player1Score = Integer.toString(p.getScore());
			} else if(pCount == 1) {
				player2Score = Integer.toString(p.getScore());
			}
			pCount++;
		}

		this.owner.owner.activity.scorePanel.setScores(
				this.owner.owner.activity.remoteEngine.getLabel(),
				Integer.toString(this.item.getRuleSet().getTurnState().getRound() + 1),
				player1Score,
				player2Score);

		SoundPlayer.getInstance().playStartSound();
		this.owner.owner.activity.scorePanel.setButtonHidden(false);
	}
}
