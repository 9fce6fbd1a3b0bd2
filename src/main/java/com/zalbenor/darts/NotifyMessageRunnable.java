/*
 * Shows the new round number in the status view on the UI thread, then schedules a ProgressTicker
 * 50 ms later through the activity's handler.
 */
package com.zalbenor.darts;

class NotifyMessageRunnable implements Runnable {

    final int value;
    final ClientEngineListener outer;

    NotifyMessageRunnable(ClientEngineListener outer, int value) {
        this.outer = outer;
        this.value = value;
    }

    @Override
    public void run() {

        outer.owner.activity.statusView.setNotifyMessage(Integer.toString(value));
        outer.owner.activity.handler.postDelayed(new ProgressTicker(this), 50);
    }
}
