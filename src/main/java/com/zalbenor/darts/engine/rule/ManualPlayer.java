/*
 * A GamePlayer whose chooseTarget returns null instead of an aim, and whose player type is
 * MANUAL_PLAYER.
 */
package com.zalbenor.darts.engine.rule;

import com.zalbenor.darts.item.Dartboard;

public class ManualPlayer extends GamePlayer {
    public ManualPlayer(int id) {
        super(id);
    }

    @Override
    public Aim chooseTarget(Dartboard board, Dartboard.Hit suggested) {
        return null;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.MANUAL_PLAYER;
    }
}
