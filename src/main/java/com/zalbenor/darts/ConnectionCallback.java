/*
 * Runs the host side once a client connects: it wraps the streams in a GameServer, sends the game
 * settings as one block, builds a session of the kind given by the owner's rule, and wires a local
 * engine proxy to the renderer, status view, touch input and listeners before starting it.
 * Failures during setup call onServerError, which shows the waiting message again. A closed
 * connection shows the disconnect dialog. UI work is posted to soundButton so that it runs on the
 * UI thread.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.connection.DeviceLink;
import com.zalbenor.darts.item.GameSession;
import com.zalbenor.darts.item.ItemFactory;
import com.zalbenor.darts.engine.SoundPlayer;
import com.zalbenor.darts.server.BlockEngineLocalProxy;
import com.zalbenor.darts.server.GameServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ConnectionCallback implements DeviceLink.ServerListener {

	final MultiPlayerMainActivity owner;
	/**
	 * Both fields refer to the same activity; helper tasks reach it by either name.
	 */
	final MultiPlayerMainActivity activity;

	ConnectionCallback (MultiPlayerMainActivity owner) {
		this.owner = owner;
		this.activity = owner;
	}

	@Override
	public void onClientConnected (InputStream input, OutputStream output) {
		// 发现客户连接
		this.owner.soundButton.post(new MultiRefreshTask(this));
		GameSession session;
		// 创建会话
		this.owner.remoteSession = new GameServer(input, output);
		GameServer.DataChannel channel = this.owner.remoteSession.getChannel();
		try {
			// Holding the channel's write lock keeps the settings block (code 2003, then rule id,
			// rule name, target score, turn limit and the two flags) from being interleaved with
			// any other writer that synchronizes on the same lock. The receiving side sees the
			// fields in exactly this order.
			synchronized (channel.getWriteLock()) {
				// 发送游戏参数
				channel.writeCode(2003);
				channel.writeInt(this.owner.rule.getId());
				channel.writeString(this.owner.ruleName);
				channel.writeInt(this.owner.targetScore);
				channel.writeInt(this.owner.turnLimit);
				channel.writeBoolean(this.owner.startDoubled);
				channel.writeBoolean(this.owner.doubleOut);
			}
		}
		catch (IOException ex) {
			// The client has no settings: no game is started and the server error is shown.
			onServerError();
			return;
		}
		// 创建游戏
		switch (this.owner.rule) {
		case GAME_CRICKET: {
			session = ItemFactory.getInstance().createCricketServerGame(
				this.owner, this.owner.ruleName, this.owner.remoteSession.getChannel());
			break;
		}
		case GAME_BASEBALL: {
			session = ItemFactory.getInstance().createRoundsServerGame(
				this.owner, this.owner.ruleName, this.owner.remoteSession.getChannel());
			break;
		}
		case GAME_ROUNDWORD: {
			session = ItemFactory.getInstance().createCountUpServerGame(
				this.owner, this.owner.ruleName, this.owner.remoteSession.getChannel());

			break;
		}
		default: {
			session = ItemFactory.getInstance().createServerGame(
				this.owner, this.owner.ruleName, this.owner.targetScore, this.owner.turnLimit,
				this.owner.remoteSession.getChannel(), 
				this.owner.startDoubled, this.owner.doubleOut);
			break;
		}
		}
		// The session is added before the engine proxy is built around remoteSession.
		this.owner.remoteSession.addItem(session);
		// 初始化游戏引擎
		this.owner.remoteEngine = new BlockEngineLocalProxy(this.owner.remoteSession);
		this.owner.renderer.setEngine(this.owner.remoteEngine);
		this.owner.statusView.setBlockEngine(this.owner.remoteEngine);
		this.owner.remoteEngine.setFrameListener(new MultiGameOverListener(this));
		this.owner.remoteEngine.setErrorListener(new MultiConnectionListener(this));
		// 监听手势事件
		this.owner.glView.setOnTouchListener(new MultiTouchListener(this));
		// 监听游戏过程
		this.owner.remoteEngine.setGameListener(new EngineCallback(this));
		// 启动游戏
		try {
			// prepare must come before begin. An exception from either call, or from the start
			// sound, goes to onServerError.
			this.owner.remoteEngine.prepare();
			this.owner.remoteEngine.begin();
			SoundPlayer.getInstance().playStartSound();
		}
		catch (Exception ex) {
			onServerError();
		}
	}

	@Override
	public void onServerError () {
		// 创建对话框
		this.owner.soundButton.post(new ShowWaitingDialogTask(this));
	}

	@Override
	public void onClose () {
		// 创建对话框
		this.owner.soundButton.post(new ShowDisconnectDialogTask(this));
	}

}
