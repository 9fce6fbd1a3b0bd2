/*
 * Touch listener whose onTouch returns false for every event, so it consumes nothing and the view
 * handles touches as usual.
 */
package com.zalbenor.darts;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener {

	final MessagePanel messagePanel;

	NoOpTouchListener(MessagePanel messagePanel) {
		this.messagePanel = messagePanel;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

}
