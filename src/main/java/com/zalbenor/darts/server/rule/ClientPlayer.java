/*
 * A GamePlayer reporting CLIENT_PLAYER as its type. It chooses no target, returning null, and its
 * throwDart just calls the base implementation, so only the reported type differs from its two
 * sibling player classes.
 */
package com.zalbenor.darts.server.rule;

import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.item.Dartboard;

public class ClientPlayer extends GamePlayer {
    public ClientPlayer(int index) {
        super(index);
    }

    /** No target is chosen for this player. */
    @Override
    public Aim chooseTarget(Dartboard dartboard, Dartboard.Hit target) {
        return null;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.CLIENT_PLAYER;
    }

    @Override
    public Dart throwDart() {
        return super.throwDart();
    }
}
