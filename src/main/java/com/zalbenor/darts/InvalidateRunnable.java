/*
 * Redraws the game status overlay view on the UI thread; refreshGlView posts it right after
 * requesting a GL frame.
 */
package com.zalbenor.darts;

class InvalidateRunnable implements Runnable {

    final MultiPlayerMainActivity activity;

    InvalidateRunnable(MultiPlayerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.statusView.invalidate();
    }
}
