package com.zalbenor.darts;

import com.zalbenor.darts.engine.BlockEngine;

class MainFrameListener implements BlockEngine.FrameListener {

	final MainActivity mainActivity;

	MainFrameListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * Every engine frame makes the activity request a redraw.
	 */
	@Override
	public void onFrame() {
		this.mainActivity.requestRedraw();
	}
}
