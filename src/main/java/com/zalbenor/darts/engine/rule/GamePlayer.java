/*
 * Base player holding a countdown score and a set of darts that move from pending to thrown as
 * they are used. Rules read the thrown darts to score a turn, then resetTurn returns them all to
 * pending. Subclasses supply the aim and the player type.
 */
package com.zalbenor.darts.engine.rule;

import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.item.Dartboard;
import com.zalbenor.darts.item.Dartboard.Hit;

import java.util.Vector;

public abstract class GamePlayer {

	public enum PlayerType {MANUAL_PLAYER, COMPUTE_PLAYER, SERVER_LOCAL_PLAYER, SERVER_REMOTE_PLAYER, CLIENT_PLAYER};
	/**
	 * remaining is the live score; turnStart is set only by setScore and is the value endTurn
	 * restores.
	 */
	protected int remaining;
	protected int turnStart;
	protected Vector<Dart> pendingDarts = new Vector<Dart>();
	protected Vector<Dart> thrownDarts = new Vector<Dart>();
	protected String name;
	protected Dart lastDart = null;
	protected int index;

	public Dart getLastDart() {
		return lastDart;
	}
	
	public void setScore(int score) {
		remaining = score;
		turnStart = score;
	}
	
	public static class Aim {
		public float horizontalAngle;
		public float verticalAngle;
	}
	
	public void addDart(Dart d) {
		pendingDarts.add(d);
	}
	
	public GamePlayer(int index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public abstract Aim chooseTarget(Dartboard board, Hit targetHit);
	
	public Vector<Dart> getThrownDarts() {
		return thrownDarts;
	}

	public void setRemaining(int x) {
		remaining = x;
	}
	
	public int getTurnStart() {
		return turnStart;
	}
	
	public abstract PlayerType getPlayerType();

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}
	
	public int getScore() {
		return remaining;
	}

	public boolean hasPendingDarts() {
		return pendingDarts.size()>0;
	}
	
	/**
	 * Takes the oldest pending dart; with none pending, Vector.firstElement throws
	 * NoSuchElementException.
	 */
	public Dart throwDart() {
		lastDart = pendingDarts.firstElement();
		pendingDarts.remove(lastDart);
		thrownDarts.add(lastDart);
		return lastDart;
	}
	
	public void endTurn() {
		remaining = turnStart;
		resetTurn();
	}
	
	/**
	 * Puts the thrown darts back after those still pending, then resets each one and parks it at
	 * -9999 on every axis. lastDart still points at the last dart thrown.
	 */
	public void resetTurn() {
		pendingDarts.addAll(thrownDarts);
		thrownDarts.clear();
		for(Dart d : pendingDarts) {
			d.reset();
			d.setX(-9999);
			d.setY(-9999);
			d.setZ(-9999);
		}
	}
}
