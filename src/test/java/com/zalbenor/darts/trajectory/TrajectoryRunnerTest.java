/*
 * Steps TrajectoryRunner by hand with advance, which returns true while time remains and false
 * once the duration has passed, leaving the item at the trajectory's end. A LinearTrajectory
 * drives a dart's spin and sway. Piecewise and spline trajectories move a Player and set where it
 * looks.
 */
package com.zalbenor.darts.trajectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.item.Player;

import org.junit.Test;

public class TrajectoryRunnerTest {

    @Test
    public void linearTurnsTheDartAndStopsAtItsEnd() {
        Dart dart = new Dart(0, 0f, 1.6f, 0f, 90f, 0f, Dart.DartType.RED);
        LinearTrajectory trajectory = new LinearTrajectory();
        trajectory.setStart(0f, 0f);
        trajectory.setEnd(10f, -4f);
        trajectory.setDuration(2f);
        TrajectoryRunner runner = new TrajectoryRunner(trajectory, dart);

        // Halfway through the 2 s, spin and sway are halfway too: 5 of 10 and −2 of −4.
        assertTrue(runner.advance(1f));
        assertEquals(5f, dart.getSpin(), 1e-5);
        assertEquals(-2f, dart.getSway(), 1e-5);
        // Going past the duration ends the run and leaves the dart exactly at the end.
        assertFalse(runner.advance(3f));
        assertEquals(10f, dart.getSpin(), 1e-5);
        assertEquals(-4f, dart.getSway(), 1e-5);
    }

    @Test
    public void piecewiseWalksThePlayerAndFacesTheEndDirection() {
        Player player = new Player(0f, 1.6f, 0f, 90);
        PiecewiseTrajectory trajectory = new PiecewiseTrajectory();
        for (int i = 0; i < 5; i++) {
            trajectory.addSegment(i, 1.6f, 0f);
        }
        trajectory.setEndDirection(0f, 0f, 1f);
        trajectory.setDuration(2f);
        TrajectoryRunner runner = new TrajectoryRunner(trajectory, player);

        // The five points run from x = 0 to 4, so at 1 s of 2 the player is halfway, at x = 2,
        // looking along +x.
        assertTrue(runner.advance(1f));
        assertEquals(2f, player.getX(), 1e-4);
        assertEquals(1f, player.getLook().x, 1e-4);
        assertFalse(runner.advance(2.5f));
        assertEquals(4f, player.getX(), 1e-4);
        // At the end the player faces the set end direction, +z.
        assertEquals(1f, player.getLook().z, 1e-6);
    }

    @Test
    public void splineMovesThePlayerAlongOneCurveLookingAtTheOther() {
        Player player = new Player(0f, 1.6f, 0f, 90);
        SplineTrajectory trajectory = new SplineTrajectory();
        for (int i = 0; i < 5; i++) {
            trajectory.addFirstPoint(0f, 1.6f, i * 0.5f);
            trajectory.addSecondPoint(0f, 1.6f - i * 0.1f, 3f);
        }
        trajectory.setDuration(2f);
        TrajectoryRunner runner = new TrajectoryRunner(trajectory, player);

        // Stepping just past 2 s ends the run at the first curve's last point, z = 4 × 0.5 = 2.
        assertFalse(runner.advance(2f + 1e-3f));
        assertEquals(2f, player.getZ(), 1e-4);
        // From (0, 1.6, 2) towards (0, 1.2, 3): a unit vector down and forward.
        float len = (float) Math.sqrt(0.4 * 0.4 + 1);
        assertEquals(-0.4f / len, player.getLook().y, 1e-4);
        assertEquals(1f / len, player.getLook().z, 1e-4);
    }

    @Test
    public void splineCurvesKeepTheirOwnPointCountsAndTakePointsAddedLate() {
        Player player = new Player(0f, 1.6f, 0f, 90);
        SplineTrajectory trajectory = new SplineTrajectory();
        for (int i = 0; i < 5; i++) {
            if (i < 3) {
                trajectory.addFirstPoint(0f, 1.6f, i);
            }
            trajectory.addSecondPoint(0f, 1.6f, 5f);
        }
        trajectory.setDuration(2f);
        TrajectoryRunner runner = new TrajectoryRunner(trajectory, player);

        assertTrue(runner.advance(1f));
        // The first curve has 3 points and the second 5; halfway along the first, z = 1.
        assertEquals(1f, player.getZ(), 1e-4);
        trajectory.addFirstPoint(0f, 1.6f, 3f);
        assertFalse(runner.advance(2f + 1e-3f));
        // A point added after the runner was built is still used, so the run now ends at z = 3.
        assertEquals(3f, player.getZ(), 1e-4);
    }
}
