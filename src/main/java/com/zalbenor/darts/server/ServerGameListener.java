/*
 * Passes engine game events to server.eventHandler and sends most of them to the peer over
 * server.channel. Each message is a code, sometimes followed by a player index or a score. Round
 * changes stay local. Each message is written under the channel's write lock, so a code and its
 * value are never split by another writer.
 */
package com.zalbenor.darts.server;

import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.GameSession;

import java.io.IOException;

class ServerGameListener implements BlockEngine.GameListener {
	final GameServer server;
	
	ServerGameListener(GameServer server) {
		this.server = server;
	}
	
	@Override
	public void onFollowUp() {
		try {
			if (null != server.eventHandler) {
				server.eventHandler.onFollowUp();
			}
			// The local handler runs before the write, and catching Exception means a handler
			// failure also skips the write.
			synchronized (server.channel.getWriteLock()) {
				server.channel.writeInt(2030);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRoundChanged(int round) {
		if (null != server.eventHandler) {
			server.eventHandler.onRoundChanged(round);
		}
	}

	@Override
	public void onPlayerTurn(GamePlayer player) {
		if (null != server.eventHandler) {
			server.eventHandler.onPlayerTurn(player);
		}
		try {
			// The code and the player index are written under one lock so that the receiver reads
			// them as a pair.
			synchronized (server.channel.getWriteLock()) {
				server.channel.writeInt(2007);
				server.channel.writeInt(player.getIndex());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlayerSwitch(GameSession session, GamePlayer player) {
		if (null != server.eventHandler) {
			server.eventHandler.onPlayerSwitch(session, player);
		}
		try {
			synchronized (server.channel.getWriteLock()) {
				server.channel.writeInt(2006);
				server.channel.writeInt(player.getIndex());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNextTurn() {
		try {
			if (null != server.eventHandler) {
				server.eventHandler.onNextTurn();
			}
			synchronized (server.channel.getWriteLock()) {
				server.channel.writeInt(2031);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScore(int score) {
		if (null != server.eventHandler) {
			server.eventHandler.onScore(score);
		}
		try {
			// The score follows its code under one lock, the way the receiver reads 2004 followed
			// by a single count.
			synchronized (server.channel.getWriteLock()) {
				server.channel.writeInt(2004);
				server.channel.writeInt(score);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
