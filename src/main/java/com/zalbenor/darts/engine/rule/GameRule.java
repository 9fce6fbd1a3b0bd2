/*
 * Contract for a darts game mode: player rotation, bust and checkout tests, turn scoring, throw
 * suggestions and round control. TurnState gives a view of the round number and whether players
 * remain, and ends one player's turn.
 */
package com.zalbenor.darts.engine.rule;

import com.zalbenor.darts.item.Dartboard.Hit;

import java.util.Vector;

public interface GameRule {
	interface TurnState{
		public int getRound();
		public boolean hasRemainingPlayers();
		public void finishTurn(GamePlayer player);
	}
	public GamePlayer nextPlayer();
	public GamePlayer getCurrentPlayer();
	public boolean isBust(GamePlayer player);
	public boolean isCheckOut(GamePlayer player);
	public void recordScore(Hit targetHit, GamePlayer player);
	public void applyTurnScore(GamePlayer player);
	public Hit suggestThrow(GamePlayer player);
	public void startRound();
	public void resetRound();
	public boolean isMatchOver();
	public boolean advanceRound();
	public String getName();	
	public GamePlayer getLeadingPlayer();
	public Vector<GamePlayer> getPlayers();
	public boolean isDoubleIn();
	public boolean isDoubleOut();
	public TurnState getTurnState();
}
