package com.zalbenor.darts.item;

import com.zalbenor.darts.engine.rule.ComputeGamePlayer;
import com.zalbenor.darts.engine.rule.GameRule;

import java.util.Vector;

public class GameSession {
	private Vector<Dartboard.Position3> lights = new Vector<Dartboard.Position3>();
	private Vector<Dart> darts = new Vector<Dart>();
	private GameRule ruleSet;
	private Player player;
	private Cabinet cabinet;
	private Dartboard board;
	private Position3D room;
	private ComputeGamePlayer.Level level = null;
	
	/**
	 * Returns the current player's last dart, or null when the rule set has no current player.
	 * The rule set must be set first, because it is read without a null check.
	 */
	public Dart currentDart() {
		if (ruleSet.getCurrentPlayer() != null)
			return getRuleSet().getCurrentPlayer().getLastDart();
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
	
	public void addLight(Dartboard.Position3 light) {
		lights.add(light);
	}
	
	public void setCabinet(Cabinet pos) {
		cabinet = pos;
	}
	
	public void setRoom(Position3D room) {
		this.room = room;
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
	 * Vector.firstElement throws NoSuchElementException when no light has been added, so call
	 * addLight at least once before this.
	 */
	public Dartboard.Position3 getFirstLight() {
		return lights.firstElement();
	}
	
	public ComputeGamePlayer.Level getLevel() {
		return level;
	}
	
	public Vector<Dartboard.Position3> getLights() {
		return lights;
	}
	
	public Cabinet getCabinet() {
		return cabinet;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public Position3D getRoom() {
		return room;
	}
	
	public GameRule getRuleSet() {
		return ruleSet;
	}

	public GameRule getRule() {
		return ruleSet;
	}
}
