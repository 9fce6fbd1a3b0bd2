/*
 * On each engine frame, redraws the game view by calling refreshGlView on the activity reached
 * through RemoteConnectionListener.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.engine.BlockEngine;

// 监听框架事件
class EngineListener implements BlockEngine.FrameListener {

	final RemoteConnectionListener owner;

	EngineListener (RemoteConnectionListener owner) {
		this.owner = owner;
	}

	@Override
	public void onFrame () {
		// 帧变化
		this.owner.owner.refreshGlView();
	}

}
