package com.zalbenor.darts.item;

import com.zalbenor.darts.engine.rule.ComputeGamePlayer;
import com.zalbenor.darts.engine.rule.GameRule;

import java.util.Vector;

public class GameSession {
	private Vector<Dartboard.Position3> rounds = new Vector<Dartboard.Position3>();
	private Vector<Dart> darts = new Vector<Dart>();
	private GameRule ruleSet;
	private Player player;
	private Cabinet shooterPos;
	private Dartboard board;
	private Position3D aim;
	private ComputeGamePlayer.Level level = null;
	
	/**
	 * Returns the previous player's last dart, or null when the rule set has no previous player.
	 * The rule set must be set first, because it is read without a null check.
	 */
	public Dart currentDart() {
		if (ruleSet.getPreviousPlayer() != null)
			return getRuleSet().getPreviousPlayer().getLastDart();
		return null;
	}
	
	public void setLevel(ComputeGamePlayer.Level value) {
		level = value;
	}
	
	public void setRuleSet(GameRule rule) {
		ruleSet = rule;
	}
	
	public void addDart(Dart dart) {
		darts.add(dart);
	}
	
	public void setPlayer(Player _player) {
		player = _player;
	}
	
	public void setBoard(Dartboard _board) {
		board = _board;
	}
	
	public void addRound(Dartboard.Position3 round) {
		rounds.add(round);
	}
	
	public void setShooterPos(Cabinet pos) {
		shooterPos = pos;
	}
	
	public void setAim(Position3D aim) {
		this.aim = aim;
	}
	
	public Dartboard getBoard() {
		return board;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made by callers show up in this
	 * session.
	 */
	public Vector<Dart> getDarts() {
		return darts;
	}
	
	/**
	 * Vector.firstElement throws NoSuchElementException when no round has been added, so call
	 * addRound at least once before this.
	 */
	public Dartboard.Position3 getFirstRound() {
		return rounds.firstElement();
	}
	
	public ComputeGamePlayer.Level getLevel() {
		return level;
	}
	
	public Vector<Dartboard.Position3> getRounds() {
		return rounds;
	}
	
	public Cabinet getShooterPos() {
		return shooterPos;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public Position3D getAim() {
		return aim;
	}
	
	public GameRule getRuleSet() {
		return ruleSet;
	}

	public GameRule getRule() {
		return ruleSet;
	}
}
