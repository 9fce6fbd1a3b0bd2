/*
 * Checks Dartboard.hitTest with offsets from the board's centre in its own plane: the rings by
 * distance along y from the bull outwards, and the segments by angle. Every point is given at the
 * board's z, so only the x and y offsets decide the hit.
 */
package com.zalbenor.darts.item;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DartboardTest {

    private final Dartboard board = new Dartboard(0f, 1.73f, 3.94f);

    private void assertHit(int value, int multiplier, float dx, float dy) {
        Dartboard.Hit hit = board.hitTest(board.getX() + dx, board.getY() + dy, board.getZ());
        assertEquals("value", value, hit.value);
        assertEquals("multiplier", multiplier, hit.multiplier);
    }

    @Test
    public void ringsFromTheBullOutwards() {
        assertHit(25, 2, 0.003f, 0f);
        assertHit(25, 1, 0f, 0.012f);
        assertHit(20, 1, 0f, 0.05f);
        assertHit(20, 3, 0f, 0.11f);
        assertHit(20, 1, 0f, 0.14f);
        assertHit(20, 2, 0f, 0.175f);
        // 0.19 lies past the double ring, off the board, and comes back as value 0, single.
        assertHit(0, 1, 0f, 0.19f);
    }

    @Test
    public void segmentsFollowTheAngleRoundTheBoard() {
        // The layout as the player sees it: index grows counter-clockwise from 20 at the top.
        assertHit(1, 1, -0.14f * (float) Math.sin(Math.PI / 10), 0.14f * (float) Math.cos(Math.PI / 10));
        assertHit(3, 2, 0f, -0.175f);
        assertHit(6, 3, -0.11f, 0f);
        assertHit(11, 1, 0.14f, 0f);
    }
}
