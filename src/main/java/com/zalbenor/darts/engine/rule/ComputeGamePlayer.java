/*
 * Computer opponent that turns a target board segment into throw angles. It finds the board point
 * for the hit, then bisects the launch pitch until a projectile with the dart's maximum speed and
 * gravity reaches the target height over the horizontal gap. Last, it adds random jitter whose
 * width depends on the skill level.
 */
package com.zalbenor.darts.engine.rule;

import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.item.Dartboard;

import java.util.Random;

public class ComputeGamePlayer extends GamePlayer {
    private static final Random RANDOM = new Random(System.currentTimeMillis());
    /**
     * Spread in degrees, indexed by Level ordinal: EASY 2.6, NORMAL 1.5, HARD 0.8.
     */
    private static float[] levelSpread = {2.6f, 1.5f, 0.8f};
    private float spreadRadians = 0.0f;
    private Level level = Level.EASY;

    public enum Level {EASY, NORMAL, HARD}

    public ComputeGamePlayer(int index, Level level) {
        super(index);
        this.level = level;
        // For example, NORMAL gives 1.5 × π / 180 ≈ 0.0262 radians.
        spreadRadians = (float) (levelSpread[level.ordinal()] * Math.PI / 180.0);
    }

    @Override
    public Aim chooseTarget(Dartboard board, Dartboard.Hit targetHit) {
        // The dart's position is the launch point, so a dart must already have been taken with
        // throwDart; otherwise lastDart is null.
        Dart lastDart = getLastDart();
        Dartboard.Position3 target = board.getHitPoint(targetHit);
        if (target == null) {
            throw new RuntimeException("Invalid Score:" + targetHit.value + ", " + targetHit.multiplier);
        }
        double directionX = target.x - lastDart.getX();
        double directionY = target.y - lastDart.getY();
        double directionZ = target.z - lastDart.getZ();
        // Y is the vertical axis, so the horizontal gap is measured in the x-z plane.
        double horizontalDistance = Math.sqrt(directionX * directionX + directionZ * directionZ);
        double initialVelocity = lastDart.getMaxSpeed();
        double gravity = lastDart.getGravity();

        double startPitchRadians = -Math.PI / 4.0;
        double endPitchRadians = Math.PI / 4.0;
        double pitchRadians = 0.0;
        // This start value differs from any real height gap, so the loop body runs at least once.
        double calculatedHeight = -100.0;

        // Binary search for a pitch that makes the dart reach the target height over the horizontal distance.
        while (Math.abs(directionY - calculatedHeight) > 0.000000001) {
            // Time needed to cover the horizontal gap at the horizontal part of the launch speed.
            double travelTime = horizontalDistance / (initialVelocity * Math.cos(pitchRadians));
            calculatedHeight =
                    initialVelocity * Math.sin(pitchRadians) * travelTime + 0.5 * gravity * travelTime * travelTime;

            // If the dart lands too low, the pitch moves halfway toward the upper bound; if too
            // high, halfway toward the lower bound, within the ±45° window. An exact match leaves
            // the pitch unchanged and ends the loop.
            if (calculatedHeight < directionY) {
                startPitchRadians = pitchRadians;
                pitchRadians = (pitchRadians + endPitchRadians) / 2.0;
            } else if (calculatedHeight > directionY) {
                endPitchRadians = pitchRadians;
                pitchRadians = (startPitchRadians + pitchRadians) / 2.0;
            }
        }

        Aim aim = new Aim();
        // atan2(x, z) measures the yaw from the z axis toward x.
        aim.horizontalAngle = (float) Math.atan2(directionX, directionZ);
        // Adds a uniform offset in [-spread/2, spread/2); on HARD that is about ±0.007 radians.
        aim.horizontalAngle = aim.horizontalAngle + RANDOM.nextFloat() * spreadRadians - spreadRadians / 2.0f;
        aim.verticalAngle = (float) pitchRadians;
        aim.verticalAngle = aim.verticalAngle + RANDOM.nextFloat() * spreadRadians - spreadRadians / 2.0f;
        return aim;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.COMPUTE_PLAYER;
    }
}
