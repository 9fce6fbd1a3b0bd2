/*
 * Countdown scoring with optional double-in and double-out. Hits are not subtracted when a dart
 * lands; they are subtracted when the turn is settled, either by nextPlayer moving on, by
 * finishTurn, or by the start of the next round, and a bust turn subtracts nothing. TurnTracker
 * owns the rotation and the round counter, and ScoreRule keeps the player list and round limit and
 * forwards its calls to the tracker.
 */
package com.zalbenor.darts.engine.rule;

import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.item.Dartboard.Hit;

import java.util.Vector;

public class ScoreRule implements GameRule {
	/**
	 * Each round, players are served from activePlayers and moved to finishedPlayers;
	 * startNewRound and resetTurns move them all back.
	 */
	public static class TurnTracker implements GameRule.TurnState {
		private int round;
		private boolean doubleIn = false;
		private boolean doubleOut = false;
		private Vector<GamePlayer> activePlayers = new Vector<GamePlayer>();
		private Vector<GamePlayer> finishedPlayers = new Vector<GamePlayer>();
		private GamePlayer currentPlayer = null;

		@Override
		public int getRound() {
			return round;
		}
		 
		@Override
		public void finishTurn(GamePlayer player) {
			// A bust turn leaves the score untouched, and in both cases the darts go back to
			// pending.
			if (!isBust(player)) applyTurnScore(player);
			player.resetTurn();
		}

		public void setPlayers(Vector<GamePlayer> players) {
			activePlayers.clear();
			finishedPlayers.clear();
			activePlayers.addAll(players);
		}
		
		public void setDoubleIn(boolean doubleIn) {
			this.doubleIn = doubleIn;
		}

		
		/**
		 * With double-in and nothing scored yet, darts are skipped until a double lands, then
		 * every later dart counts. E.g. 301 with S20, D5, S20 gives 301 - 10 - 20 = 271. A dart
		 * without a hit never counts.
		 */
		public void applyTurnScore(GamePlayer player) {
			if (player.getScore() == player.getTurnStart() && isDoubleIn()) {
				for(Dart d : player.getThrownDarts()) {
					if (d.getHit() == null || (player.getScore() == player.getTurnStart() && d.getHit().multiplier != 2)) continue;
					player.setRemaining(player.getScore() - d.getHit().value*d.getHit().multiplier);
				}				
			} else {
				// Every hit subtracts value × multiplier; for example, T20 takes 60.
				for(Dart d : player.getThrownDarts()) {
					if (d.getHit() != null) {
						player.setRemaining(player.getScore() - d.getHit().value*d.getHit().multiplier);
					}
				}
			}
		}
		
		public void setDoubleOut(boolean doubleOut) {
			this.doubleOut = doubleOut;
		}

		@Override
		public boolean hasRemainingPlayers() {
			return activePlayers.size()>0;
		}

		public GamePlayer getCurrentPlayer() {
			return currentPlayer;
		}
		
		/**
		 * Compares this turn's dart total with remaining, which still holds the turn-start value
		 * until applyTurnScore runs.
		 */
		public boolean isBust(GamePlayer player) {
			// Sums this turn's hits; a dart with no hit adds nothing.
			int total = 0;		
			for (Dart d : player.getThrownDarts()) {
				if (d.getHit() != null) total += d.getHit().value*d.getHit().multiplier;
			}
			//standard variant
			if (total > player.getScore()) return true;
			// Double-out adds two bust cases: reaching exactly zero when the last dart is not a
			// double (for example, 40 left with S20 then S20), and leaving 1, which no double can
			// finish. A last dart with no hit is not judged a bust here.
			if (isDoubleOut()) {
				//never full-checkout w/o a doubler
				if (player.getScore()-total == 0 && player.getThrownDarts().size() > 0) {
					Hit lastHit = player.getThrownDarts().lastElement().getHit();
					if (lastHit != null && lastHit.multiplier != 2) return true;
				}
				//never leaving a remaining score of 1
				if (player.getScore()-total == 1) return true;
			}
			return false;
		}
		
		public boolean isDoubleIn() {
			return doubleIn;
		}
		
		public boolean isDoubleOut() {
			return doubleOut;
		}
		
		public boolean isRoundEmpty() {
			// A current player with darts still pending and not bust keeps the round open.
			return (currentPlayer != null && currentPlayer.hasPendingDarts() && !isBust(currentPlayer)) ? false : activePlayers.size()==0;
		}
		
		/**
		 * Settles the previous player's turn before handing out the next player. activePlayers
		 * must not be empty, or firstElement throws NoSuchElementException, so check
		 * hasRemainingPlayers first.
		 */
		public GamePlayer nextPlayer() {
			if (currentPlayer != null) {
				if (!isBust(currentPlayer)) applyTurnScore(currentPlayer);
				currentPlayer.resetTurn();
			}
			currentPlayer = activePlayers.firstElement();
			activePlayers.remove(currentPlayer);
			finishedPlayers.add(currentPlayer);
			return currentPlayer;
		}
		
		/**
		 * Players already settled by nextPlayer have no thrown darts left, so the loop in effect
		 * scores only the last player served in the finished round.
		 */
		public void startNewRound() {
			activePlayers.addAll(finishedPlayers);
			finishedPlayers.clear();
			round++;
			for(GamePlayer player : activePlayers) {
				//player from the previous round
				if (!isBust(player)) applyTurnScore(player);
				player.resetTurn();
			}
		}
		
		/**
		 * Undoes the turns: endTurn puts each player's score back to its turnStart, and the round
		 * counter restarts at 0.
		 */
		public void resetTurns() {
			activePlayers.addAll(finishedPlayers);
			finishedPlayers.clear();
			for (GamePlayer player : activePlayers) {
				player.endTurn();
			}
			round = 0;
		}
	}
	private String name;
	private TurnTracker tracker = new TurnTracker();
	private Vector<GamePlayer> players = new Vector<GamePlayer>();
	/**
	 * Round limit. Rounds count from 0, so isMatchOver compares against limit - 1; for example,
	 * limit 10 ends once round 9 is done.
	 */
	private int limit = 10;

	/**
	 * Same steps as resetRound: reload the players and restore their starting scores.
	 */
	public void startRound() {
		tracker.setPlayers(players);
		tracker.resetTurns();
	}
	
	//max round
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	@Override
	public void recordScore(Hit targetHit, GamePlayer player) {
	}

	public void setName(String name) {
		this.name =name;
	}
	
	public void setDoubleIn(boolean doubleIn) {
		tracker.setDoubleIn(doubleIn);
	}
	
	/**
	 * A checkout is this turn's hits matching the remaining score exactly; the double-out
	 * condition is judged by isBust, not here.
	 */
	@Override
	public boolean isCheckOut(GamePlayer player) {
		int total = 0;		
		for (Dart d : player.getThrownDarts()) {
			if (d.getHit() != null) total += d.getHit().value*d.getHit().multiplier;
		}
		return total == player.getScore();
	}

	public GamePlayer nextPlayer() {
		return tracker.nextPlayer();
	}
	
	public void setDoubleOut(boolean doubleOut) {
		tracker.setDoubleOut(doubleOut);
	}
	
	public boolean isBust(GamePlayer player) {
		return tracker.isBust(player);
	}
	
	public GamePlayer getCurrentPlayer() {
		// Returns the player most recently handed out by nextPlayer.
		return tracker.getCurrentPlayer();
	}
	
	public void applyTurnScore(GamePlayer player) {
		tracker.applyTurnScore(player);
	}
	
 	/**
 	 * Suggests the next target from the score that would be left after this turn's hits so far.
 	 */
 	public Hit suggestThrow(GamePlayer player) {
		int score = player.getScore();
		boolean doubled = false;
		for (Dart d : player.getThrownDarts()) {
			if (d.getHit() != null) {
				score -= d.getHit().value*d.getHit().multiplier;
				doubled |= d.getHit().multiplier == 2;
			}
		}
		// The score still equal to the turn start, with no double in this turn, means nothing has
		// counted yet, so a double is needed first.
		if (player.getScore() == player.getTurnStart() && !doubled && isDoubleIn()) {
			// Double 20 to open scoring.
			return new Hit(20, 2);
		}
		
		if (isDoubleOut()) {
			// With double-out, an even score up to 40 goes straight for its double (for example,
			// 32 gives D16). An odd score up to 20 takes S1 to leave an even number, and an odd
			// score from 21 to 39 takes a single that leaves 20 (for example, 37 gives S17, then
			// D10).
			if (score <= 20) {
				if (score%2 == 0) return new Hit(score/2, 2);
				return new Hit(1, 1);
			}
			if (score <= 40) {
				if (score%2 == 0) return new Hit(score/2, 2);
				return new Hit(score-20, 1);			
			}
			// From 41 to 60, a single that leaves 40 for D20 (for example, 55 gives S15), except
			// 50, which is suggested as a single of value 50.
			if (score <= 60) {
				if (score == 50) return new Hit(50, 1);
				return new Hit(score-40, 1);
			}
			// Above 60, treble 20 to bring the score down.
			return new Hit(20, 3);
		}
		// Without double-out, a score up to 20 is one single. From 21 to 40 a double is preferred,
		// then a treble, else a single that leaves 20 (for example, 35 gives S15).
		if (score <= 20) return new Hit(score, 1);
		if (score <= 40) {
			if (score%2 == 0) return new Hit(score/2, 2);
			if (score%3 == 0) return new Hit(score/3, 3);
			return new Hit(score-20, 1);
		}
		if (score <= 60) {
			if (score%3 == 0) return new Hit(score/3, 3);
			// From 41 to 60, a score not divisible by 3 takes a double of (score − 30)/2 using
			// integer division; for example, 50 gives D10, leaving 30.
			return new Hit((score-30)/2, 2);
		}
		return new Hit(20, 3);

	}
 	 	
 	@Override
 	public Vector<GamePlayer> getPlayers() {
 		return players;
 	}
 	
 	public void addPlayer(GamePlayer player) {
 		players.add(player);
 	}

 	/**
 	 * The match is over only when no player is left to serve, the current player has no pending
 	 * darts or is bust, and the round counter has reached limit − 1.
 	 */
 	public boolean isMatchOver() {
 		return tracker.isRoundEmpty() && tracker.getRound() >= (limit-1);
 	}

 	/**
 	 * Returns false without touching the tracker once the match is over.
 	 */
 	public boolean advanceRound() {
 		if (isMatchOver()) return false;
 		tracker.startNewRound();
 		return true;
 	}
 	
	/**
	 * The lowest remaining score leads, and on a tie the earlier player in the list stays leader.
	 * There must be at least one player, or firstElement throws.
	 */
	public GamePlayer getLeadingPlayer() {
		GamePlayer leader = players.firstElement();
		for (GamePlayer p : players) {
			if (p.getScore() < leader.getScore()) leader = p;
		}
		return leader;
	}
	
	public String getName() {
		return name;
	}
 	

	public void resetRound() {
		tracker.setPlayers(players);
		tracker.resetTurns();
	}
	
	public boolean isDoubleIn() {
		return tracker.isDoubleIn();
	}
	
	public boolean isDoubleOut() {
		return tracker.isDoubleOut();
	}

	@Override
	public TurnTracker getTurnState() {
		return tracker;
	}
}
