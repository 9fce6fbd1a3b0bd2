/*
 * Fills and shows the score panel at game end, on the UI thread. It shows a message with the
 * player's name, the engine's label in the time field, the round and the scores of the first two
 * players. It then plays the start sound and hides the close button, so that button cannot dismiss
 * the panel.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.engine.SoundPlayer;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.GameSession;

class GameEndRunnable implements Runnable {

    final GameSession game;
    final GamePlayer player;
    final ClientEngineListener outer;

    GameEndRunnable(ClientEngineListener outer,GamePlayer gp, GameSession gs) {
        this.outer = outer;
        player = gp;
        game = gs;
    }

    @Override
    public void run() {
        ScorePanel panel = outer.owner.activity.scorePanel;
        panel.setMessage(outer.owner.activity.getString(R.string.player_turn, player.getName()));

        String p1Score = "";
        // Players after the second are skipped; with only one player, p2Score stays null.
        String p2Score = null;
        int i = 0;

        for (GamePlayer gp : game.getRuleSet().getPlayers()) {

            if (i == 0) {
                p1Score = Integer.toString(gp.getScore());
            } else if (i == 1) {
                p2Score = Integer.toString(gp.getScore());
            }

            ++i;
        }

        // One is added to the round before it is shown, so a round value of 0 appears as "1".
        panel.setScores(outer.owner.activity.remoteEngine.getLabel(), Integer.toString(game.getRuleSet().getTurnState().getRound() + 1), p1Score, p2Score);
        SoundPlayer.getInstance().playStartSound();
        panel.setButtonHidden(true);
    }
}
