/*
 * Frame listener that asks the main activity to redraw each time the BlockEngine reports a frame.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.engine.BlockEngine;

class MainGameOverListener implements BlockEngine.FrameListener {

	final MainActivity mainActivity;

	MainGameOverListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onFrame() {
		this.mainActivity.requestRedraw();
	}
}
