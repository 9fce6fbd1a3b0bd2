/*
 * Touch listener for the score panel that returns false, so this listener never consumes the touch
 * and the view's other handling still runs.
 */
package com.zalbenor.darts;

import android.view.MotionEvent;
import android.view.View;

class PassThroughTouchListener implements View.OnTouchListener {

    final ScorePanel panel;

    PassThroughTouchListener(ScorePanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
