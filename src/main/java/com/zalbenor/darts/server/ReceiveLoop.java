/*
 * Runs on its own thread and turns a stream of integer commands from proxy.io into changes on the
 * local game. Each pass first reads a command code and its arguments while holding the read lock,
 * then applies the command outside the lock. Applying a command means updating proxy.status,
 * replacing or changing proxy.session, or calling proxy.gameUpdateListener and
 * proxy.errorListener. Commands that act on the session are silently skipped until a 2003 command
 * has created one. The loop shares the stopped and receiving flags with the proxy, and an
 * IOException ends it.
 */
package com.zalbenor.darts.server;

import com.zalbenor.darts.MainActivity;
import com.zalbenor.darts.engine.rule.ComputeGamePlayer;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.item.Dartboard;
import com.zalbenor.darts.item.ItemFactory;
import com.zalbenor.darts.item.Player;

import java.io.IOException;

/**
 * Reads commands sent by the remote side and applies them to the local session.
 */
class ReceiveLoop implements Runnable {
	/**
	 * Shared with the proxy: its io stream, session, listeners and flags are read and written from
	 * this thread.
	 */
	final BlockEngineRemoteProxy proxy;
 
	ReceiveLoop(BlockEngineRemoteProxy proxy) {
		this.proxy = proxy;
	}
	
	/**
	 * Runs until proxy.stopped is set or a read fails. receiving stays true only while the loop is
	 * active. Each pass reads one command code and its arguments, then applies it.
	 */
	@Override
	public void run() {
		// Clearing stopped here means a stop flag set before the thread starts is overwritten, so
		// stopping only works once the loop is running.
		proxy.stopped = false;
		proxy.receiving = true;
		while (!proxy.stopped) {
			try {
				Player.LookToType lookToType = Player.LookToType.values()[0];
				// Every argument is reset to a default on each pass, so a command never sees
				// values left over from the previous one.
				int command;
				int ruleId = 0;
				int targetNumber = 0;
				boolean doubleIn = false;
				boolean doubleOut = false;
				int turnLimit = 0;
				int playerIndex = 0;
				String gameName = "";
				// level and playerType are never read from the stream, so every session built by
				// 2003 uses EASY and CLIENT_PLAYER for both players.
				ComputeGamePlayer.Level level = ComputeGamePlayer.Level.EASY;
				GamePlayer.PlayerType playerType = GamePlayer.PlayerType.CLIENT_PLAYER;
				int dartIndex = 0;
				int hitValue = 0;
				int hitMultiplier = 0;
				float spin = 0;
				float sway = 0;
				float dx = 0;
				float dy = 0;
				float dz = 0;
				float xposition = 0;
				float yposition = 0;
				float zposition = 0;
				// read the command and its arguments while holding the stream lock
				synchronized (proxy.io.getReadLock()) {
					command = proxy.io.readInt();
					// The arguments read must match, in order and type, what the sender wrote
					// after each code; a mismatch shifts every later read in the stream.
					switch (command) {
					// These codes carry no arguments; 2030, 2031 and unknown codes also read none,
					// through default.
					case 2001:
					case 2002:
					case 2005:
					case 2008:
					case 2011:
						break;
					case 2003:
						// Layout for 2003 is count, string, count, count, boolean, boolean: rule
						// id, game name, target, turn limit, double-in, double-out.
						ruleId = proxy.io.readCount();
						gameName = proxy.io.readString();
						targetNumber = proxy.io.readCount();
						turnLimit = proxy.io.readCount();
						doubleIn = proxy.io.readBoolean();
						doubleOut = proxy.io.readBoolean();
						break;
					case 2004:
						targetNumber = proxy.io.readCount();
						break;
					case 2006:
					case 2007:
					case 2009:
					case 2010:
					case 2014:
					case 2015:
					case 2016:
						playerIndex = proxy.io.readCount();
						break;
					// For 2012 and 2013 the second count is stored in targetNumber but used as the
					// new score or remaining value.
					case 2012:
					case 2013:
						playerIndex = proxy.io.readCount();
						targetNumber = proxy.io.readCount();
						break;
					case 2017:
						dartIndex = proxy.io.readCount();
						hitValue = proxy.io.readCount();
						hitMultiplier = proxy.io.readCount();
						break;
					case 2018:
						dartIndex = proxy.io.readCount();
						break;
					case 2019:
						dartIndex = proxy.io.readCount();
						spin = proxy.io.readFloat();
						break;
					case 2020:
						dartIndex = proxy.io.readCount();
						sway = proxy.io.readFloat();
						break;
					case 2021:
						dartIndex = proxy.io.readCount();
						dx = proxy.io.readFloat();
						dy = proxy.io.readFloat();
						dz = proxy.io.readFloat();
						break;
					case 2022:
						dartIndex = proxy.io.readCount();
						xposition = proxy.io.readFloat();
						yposition = proxy.io.readFloat();
						zposition = proxy.io.readFloat();
						break;
					case 2029:
						playerIndex = proxy.io.readCount();
						hitValue = proxy.io.readCount();
						hitMultiplier = proxy.io.readCount();
						break;
					default:
						break;
					}
				}
				// The command is applied after the read lock is released, so the lock is held only
				// while bytes are consumed.
				switch (command) {
				case 2001:
					proxy.status = BlockEngineRemoteProxy.STATUS_TYPE.STATUS_ADJUST;
					break;
				case 2002:
					proxy.status = BlockEngineRemoteProxy.STATUS_TYPE.STATUS_NONE;
					break;
				case 2003:
					// Linear search for the rule whose id matches; if no rule matches, the session
					// is left as it was and begin is not called.
					for (MainActivity.GameRule rule : MainActivity.GameRule.values()) {
						if (rule.getId() == ruleId) {
							switch (rule) {
							// The 301 and 501 rules build the same kind of game and differ only by
							// the targetNumber that was sent.
							case GAME_301:
								proxy.session = ItemFactory.getInstance().createGame(
										proxy.activity, gameName, targetNumber, turnLimit, level, playerType, playerType,
										doubleIn, doubleOut);
								break;
							case GAME_501:
								proxy.session = ItemFactory.getInstance().createGame(
										proxy.activity, gameName, targetNumber, turnLimit, level, playerType, playerType,
										doubleIn, doubleOut);
								break;
							case GAME_CRICKET:
								proxy.session = ItemFactory.getInstance().createCricketGame(proxy.activity, gameName,
										level, playerType, playerType);
								break;
							case GAME_ROUNDWORD:
								proxy.session = ItemFactory.getInstance().createCountUpGame(proxy.activity, gameName,
										level, playerType, playerType);
								break;
							case GAME_BASEBALL:
								proxy.session = ItemFactory.getInstance().createRoundsGame(proxy.activity, gameName,
										level, playerType, playerType);
								break;
							default:
								break;
							}
							// begin runs after the new session is assigned, including for a
							// matching rule that hit default; an interrupt is printed and the loop
							// continues.
							try {
								proxy.begin();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							break;
						}
					}
					break;
				case 2004:
					if (null != proxy.gameUpdateListener) {
						proxy.gameUpdateListener.onScore(targetNumber);
					}
					break;
				case 2005:
					if (null != proxy.session) {
						proxy.session.getRuleSet().advanceRound();
						if (null != proxy.gameUpdateListener) {
							// Reports getRound() + 1 after advancing, so an internal round of 2 is
							// passed to the listener as 3.
							proxy.gameUpdateListener.onRoundChanged(proxy.session.getRuleSet().getTurnState().getRound() + 1);
						}
					}
					break;
				case 2006: {
					// The listener is only called when findPlayerById returns a player for the
					// received index.
					GamePlayer player = proxy.findPlayerById(playerIndex);
					if (null != player && null != proxy.gameUpdateListener) {
						proxy.gameUpdateListener.onPlayerSwitch(proxy.session, player);
					}
					break;
				}
				case 2007: {
					GamePlayer player = proxy.findPlayerById(playerIndex);
					if (null != player && null != proxy.gameUpdateListener) {
						proxy.gameUpdateListener.onPlayerTurn(player);
					}
					break;
				}
				case 2008:
					if (null != proxy.session) {
						proxy.session.getRuleSet().nextPlayer();
					}
					break;
				case 2009:
					if (null != proxy.session) {
						// Applied only if the named player is the current one; a score message for
						// anyone else is dropped.
						if (proxy.session.getRuleSet().getCurrentPlayer().getIndex() == playerIndex) {
							proxy.session.getRuleSet().applyTurnScore(proxy.session.getRuleSet().getCurrentPlayer());
						}
					}
					break;
				case 2010:
					if (null != proxy.session) {
						if (proxy.session.getRuleSet().getCurrentPlayer().getIndex() == playerIndex) {
							proxy.session.getRuleSet().getTurnState().finishTurn(proxy.session.getRuleSet().getCurrentPlayer());
						}
					}
					break;
				case 2011:
					if (null != proxy.session) {
						proxy.session.getRuleSet().startRound();
					}
					// onStart is called even when no session exists yet.
					if (null != proxy.errorListener) {
						proxy.errorListener.onStart();
					}
					break;
				case 2012:
					if (null != proxy.session) {
						// Updates only the first player whose index matches; an index with no
						// player does nothing.
						for (GamePlayer player : proxy.session.getRuleSet().getPlayers()) {
							if (player.getIndex() == playerIndex) {
								player.setScore(targetNumber);
								break;
							}
						}
					}
					break;
				case 2013:
					if (null != proxy.session) {
						for (GamePlayer player : proxy.session.getRuleSet().getPlayers()) {
							if (player.getIndex() == playerIndex) {
								player.setRemaining(targetNumber);
								break;
							}
						}
					}
					break;
				case 2014:
					if (null != proxy.session) {
						for (GamePlayer gamePlayer : proxy.session.getRuleSet().getPlayers()) {
							if (gamePlayer.getIndex() == playerIndex) {
								gamePlayer.resetTurn();
								// refresh follows each change to a player or dart, so a change to
								// a missing index also skips the refresh.
								proxy.refresh();
								break;
							}
						}
					}
					break;
				case 2015:
					if (null != proxy.session) {
						for (GamePlayer gamePlayer : proxy.session.getRuleSet().getPlayers()) {
							if (gamePlayer.getIndex() == playerIndex) {
								gamePlayer.endTurn();
								proxy.refresh();
								break;
							}
						}
					}
					break;
				case 2016:
					if (null != proxy.session) {
						if (proxy.session.getRuleSet().getCurrentPlayer().getIndex() == playerIndex) {
							proxy.session.getRuleSet().getCurrentPlayer().throwDart();
							proxy.refresh();
						}
					}
					break;
				case 2017:
					if (null != proxy.session) {
						// 2017, 2019 and 2020 act on session.currentDart(); 2018, 2021 and 2022
						// instead search getDarts() for the received dartIndex.
						proxy.session.currentDart().setHit(new Dartboard.Hit(hitValue, hitMultiplier));
					}
					break;
				case 2018:
					if (null != proxy.session) {
						for (Dart dart : proxy.session.getDarts()) {
							if (dart.getIndex() == dartIndex) {
								dart.reset();
								proxy.refresh();
								break;
							}
						}
					}
					break;
				case 2019:
					if (null != proxy.session) {
						proxy.session.currentDart().setSpin(spin);
						proxy.refresh();
					}
					break;
				case 2020:
					if (null != proxy.session) {
						proxy.session.currentDart().setSway(sway);
						proxy.refresh();
					}
					break;
				case 2021:
					if (null != proxy.session) {
						for (Dart dart : proxy.session.getDarts()) {
							if (dart.getIndex() == dartIndex) {
								// Passes the three received deltas to move, whereas 2022 passes
								// absolute coordinates to setPosition.
								dart.move(dx, dy, dz);
								proxy.refresh();
								break;
							}
						}
					}
					break;
				case 2022:
					if (null != proxy.session) {
						for (Dart dart : proxy.session.getDarts()) {
							if (dart.getIndex() == dartIndex) {
								dart.setPosition(xposition, yposition, zposition);
								proxy.refresh();
								break;
							}
						}
					}
					break;
				case 2029:
					if (null != proxy.session) {
						if (proxy.session.getRuleSet().getCurrentPlayer().getIndex() == playerIndex) {
							// Builds a Hit from the received value and multiplier, for example
							// value 20 and multiplier 3, and records it for the current player.
							proxy.session.getRuleSet().recordScore(new Dartboard.Hit(hitValue, hitMultiplier),
									proxy.session.getRuleSet().getCurrentPlayer());
						}
					}
					break;
				case 2030:
					if (null != proxy.gameUpdateListener) {
						proxy.gameUpdateListener.onFollowUp();
					}
					break;
				case 2031:
					if (null != proxy.gameUpdateListener) {
						proxy.gameUpdateListener.onNextTurn();
					}
					break;
				default:
					break;
				}
			} catch (IOException e) {
				// A failed read ends the loop after reporting the error; with no errorListener the
				// loop ends without any report.
				if (null != proxy.errorListener) {
					proxy.errorListener.onError(e);
				}
				break;
			}
		}
		// Reached both on a normal stop and after the IOException break, so receiving is cleared
		// in both cases.
		proxy.receiving = false;
	}
}
