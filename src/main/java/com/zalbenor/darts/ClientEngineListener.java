package com.zalbenor.darts;

import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.GameSession;

/**
 * Relays engine events. UI work is posted through the GL view to the UI thread. Engine calls run
 * directly, and their failures are only printed.
 */
class ClientEngineListener implements BlockEngine.GameListener {

    final RemoteConnectionListener activity;

    ClientEngineListener(RemoteConnectionListener activity) {
        this.activity = activity;
    }

    @Override
    public void onFollowUp() {
        try {
            activity.activity.remoteEngine.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRoundChanged(int round) {

        activity.activity.glView.post(new NotifyMessageRunnable(this, round));
    }

    @Override
    public void onPlayerTurn(GamePlayer player) {

        activity.activity.glView.post(new PopMessageRunnable(this));
    }

    /**
     * Shows the end-of-game panel, with next as the player named in its message.
     */
    @Override
    public void onPlayerSwitch(GameSession game, GamePlayer next) {
        activity.activity.glView.post(new GameEndRunnable(this, next, game));
    }

    @Override
    public void onNextTurn() {

        try {
            activity.activity.remoteEngine.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScore(int value) {

        activity.activity.glView.post(new ShowScoreTask(this, value));
    }
}
