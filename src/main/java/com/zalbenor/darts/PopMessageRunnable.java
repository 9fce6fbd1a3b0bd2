/*
 * Shows the client_player_shoot pop message in the status view; ClientEngineListener posts it on
 * each player turn.
 */
package com.zalbenor.darts;

class PopMessageRunnable implements Runnable {

    final ClientEngineListener outer;

    PopMessageRunnable(ClientEngineListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.owner.activity.statusView.setPopMessage(outer.owner.activity.getString(R.string.client_player_shoot));
    }
}
