/*
 * Receives game events from the remote engine on the joining side and turns them into UI work.
 * Events that touch views are wrapped in runnables and posted to the GL view, so they run on the
 * UI thread. Follow-up and next-turn events instead call finish or resume on the engine directly,
 * and any failure there is only printed.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.GameSession;

class ClientEngineListener implements BlockEngine.GameListener {

    final RemoteConnectionListener owner;

    ClientEngineListener(RemoteConnectionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFollowUp() {
        try {
            // The exception is caught and printed, so an engine failure does not reach whatever
            // thread delivered this event.
            owner.activity.remoteEngine.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRoundChanged(int round) {

        // The round number goes unchanged to NotifyMessageRunnable, which shows it in the status
        // view.
        owner.activity.glView.post(new NotifyMessageRunnable(this, round));
    }

    @Override
    public void onPlayerTurn(GamePlayer player) {

        owner.activity.glView.post(new PopMessageRunnable(this));
    }

    /**
     * Shows the end-of-game panel, with winner as the player named in its message.
     */
    @Override
    public void onPlayerSwitch(GameSession game, GamePlayer winner) {
        owner.activity.glView.post(new GameEndRunnable(this, winner, game));
    }

    @Override
    public void onNextTurn() {

        try {
            owner.activity.remoteEngine.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScore(int value) {

        owner.activity.glView.post(new ShowScoreTask(this, value));
    }
}
