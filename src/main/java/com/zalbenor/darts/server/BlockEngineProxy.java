/*
 * Contract shared by the local and remote proxies: listener setup, the game lifecycle, aiming in
 * the order startAdjust, setAngle, endAdjust, and access to the session.
 */
package com.zalbenor.darts.server;

import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.item.GameSession;

public interface BlockEngineProxy {
	public void setGameListener(BlockEngine.GameListener listener);
	public void setFrameListener(BlockEngine.FrameListener listener);
	
	public void setErrorListener(Listener listener);
	
	public static interface Listener {
		void onStart();
		void onError(Exception error);
	}
	
	public void begin() throws Exception;
	public void prepare() throws Exception;
	public void finish() throws Exception;
	public String getLabel();
	/**
	 * Returns false when aiming is refused, and both proxies then post no task.
	 */
	public boolean startAdjust() throws Exception;
	public void setAngle(float pitch, float yaw) throws Exception;
	public void endAdjust() throws Exception;
	public void halt() throws Exception;
	public void pause() throws Exception;
	public void resume() throws Exception;
	public GameSession getSession();
}
