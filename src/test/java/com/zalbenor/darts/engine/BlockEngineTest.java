/*
 * Runs BlockEngine with its worker thread against cricket and 501 sessions from ItemFactory,
 * reading scores through a listener that feeds a blocking queue. A session must be set, and the
 * worker started with ensureWorker, before the entry walk or a turn is begun; aiming and firing
 * then go through startAdjust, setPitch, setYaw and fire. Two tests work without the worker,
 * calling the engine's collision step and the computer's aim directly.
 */
package com.zalbenor.darts.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalbenor.darts.engine.rule.ComputeGamePlayer;
import com.zalbenor.darts.engine.rule.CricketRule;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.engine.rule.ManualPlayer;
import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.item.Dartboard;
import com.zalbenor.darts.item.GameSession;
import com.zalbenor.darts.item.ItemFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The engine on its own worker thread, for a throw or two. */
@RunWith(RobolectricTestRunner.class)
public class BlockEngineTest {
    /**
     * The listener's onScore runs on the worker thread, so scores reach the test through a
     * thread-safe queue; add throws if more than ten arrive unread.
     */
    private final BlockingQueue<Integer> scores = new ArrayBlockingQueue<>(10);
    private final BlockEngine engine = new BlockEngine();

    private GameSession start(GameSession game) throws InterruptedException {
        engine.setGame(game);
        engine.setListener(new BlockEngine.GameListener() {
            @Override public void onScore(int score) { scores.add(score); }
            @Override public void onFollowUp() {}
            @Override public void onNextTurn() {}
            @Override public void onRoundChanged(int round) {}
            @Override public void onPlayerSwitch(GameSession g, GamePlayer p) {}
            @Override public void onPlayerTurn(GamePlayer p) {}
        });
        // The listener is set before the worker starts, so no score can be reported with no
        // listener in place.
        engine.ensureWorker();
        return game;
    }

    private void assertScoredWhereItLanded(GameSession game, int score) {
        Dart dart = game.currentDart();
        Dartboard board = game.getBoard();
        // A landed dart rests in the board's plane, so its z must match the board within 1e-4.
        assertEquals(board.getZ(), dart.getZ(), 1e-4);
        // Re-testing the landing point must give the same value and multiplier the engine stored,
        // and the reported score is their product, such as 25 × 2 = 50 for the bull.
        Dartboard.Hit hit = board.hitTest(dart.getX(), dart.getY(), dart.getZ());
        assertEquals(hit.value, dart.getHit().value);
        assertEquals(hit.multiplier, dart.getHit().multiplier);
        assertEquals(hit.value * hit.multiplier, score);
    }

    private GameSession cricket() {
        return ItemFactory.getInstance().createCricketGame(RuntimeEnvironment.getApplication(), "Cricket",
                ComputeGamePlayer.Level.EASY, GamePlayer.PlayerType.MANUAL_PLAYER, GamePlayer.PlayerType.MANUAL_PLAYER);
    }

    /** The entry walk, then player 1 aims at the bull and throws. */
    private GamePlayer walkInAndThrowAtTheBull(GameSession game) throws Exception {
        engine.startEnter();
        long end = System.currentTimeMillis() + 5000;
        // Waits up to five seconds for the walk to finish, when the engine's action returns to
        // none.
        while (engine.state.action != BlockEngine.ACTION_TYPE.ACTION_NONE && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        GamePlayer first = game.getRuleSet().getCurrentPlayer();
        assertEquals(1, first.getIndex());
        assertSame(first.getLastDart(), game.currentDart());
        // After the walk the thrower stands 2.94 in front of the board along z.
        assertEquals(game.getBoard().getZ() - 2.94f, game.getPlayer().getZ(), 1e-3);

        // A fire with no aim in progress must leave the state as it was.
        engine.fire();
        assertEquals(BlockEngine.ACTION_TYPE.ACTION_NONE, engine.state.action);

        // startAdjust is true only when a human may aim.
        assertTrue(engine.startAdjust());
        engine.setPitch(0f);
        // Zero pitch and 3.87 degrees of yaw are the values the screen drag produces, which carry
        // the dart into the bull.
        engine.setYaw(3.87f);
        engine.fire();
        return first;
    }

    @Test
    public void aHumanAimsAndThrowsAfterTheEntryWalk() throws Exception {
        GameSession game = start(cricket());
        GamePlayer first = walkInAndThrowAtTheBull(game);
        Integer score = scores.poll(5, TimeUnit.SECONDS);
        assertNotNull(score);
        assertScoredWhereItLanded(game, score);
        assertEquals(50, score.intValue());
        CricketRule.Target bull = ((CricketRule) game.getRuleSet()).getTargets()[6];
        assertEquals(50, bull.findMark(first).getHits());
    }

    @Test
    public void aComputerThrowsByItself() throws Exception {
        // A 501 game whose first player is a hard computer and whose second is a human.
        GameSession game = start(ItemFactory.getInstance().createGame(RuntimeEnvironment.getApplication(), "501", 501, 20,
                ComputeGamePlayer.Level.HARD, GamePlayer.PlayerType.COMPUTE_PLAYER, GamePlayer.PlayerType.MANUAL_PLAYER,
                false, true));
        engine.startTurn();
        // The computer holds the turn, so aiming is refused and its dart must arrive within six
        // seconds on its own.
        assertFalse(engine.startAdjust());
        Integer score = scores.poll(6, TimeUnit.SECONDS);
        assertNotNull(score);
        assertScoredWhereItLanded(game, score);
    }

    @Test
    public void aDartIsScoredWhereItLandsWithNoListenerSet() throws Exception {
        // No listener is set here, so the rule must still record the hit; the test polls the dart
        // until it is given one.
        GameSession game = cricket();
        engine.setGame(game);
        engine.ensureWorker();
        GamePlayer first = walkInAndThrowAtTheBull(game);
        long end = System.currentTimeMillis() + 5000;
        while (game.currentDart().getHit() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(50, ((CricketRule) game.getRuleSet()).getTargets()[6].findMark(first).getHits());
    }

    @Test
    public void aDartLandingOnTwoOthersIsSetBesideTheLineBetweenThem() {
        GamePlayer player = new ManualPlayer(1);
        Dart[] darts = {new Dart(0, 0.10f, 1.80f, 3.94f, 90f, 0f, Dart.DartType.RED),
                new Dart(1, 0.11f, 1.80f, 3.94f, 90f, 0f, Dart.DartType.RED),
                new Dart(2, 0.104f, 1.801f, 3.94f, 90f, 0f, Dart.DartType.RED)};
        // Each dart is added and then thrown in turn, so by the collision step the player has all
        // three as thrown darts and the third sits between the first two.
        for (Dart dart : darts) {
            player.addDart(dart);
            player.throwDart();
        }
        engine.resolveCollision(player, darts[2]);
        // 1.6 × drag from the midpoint (0.105, 1.80), square to the line along x.
        assertEquals(0.105f, darts[2].getX(), 1e-5);
        assertEquals(1.80f + 1.6f * darts[2].getDrag(), darts[2].getY(), 1e-5);
    }

    @Test
    public void theComputersPitchCarriesTheDartToItsTargetsHeight() {
        ComputeGamePlayer computer = new ComputeGamePlayer(1, ComputeGamePlayer.Level.HARD);
        computer.addDart(new Dart(0, 0f, 0.9f, 1.5f, 90f, 0f, Dart.DartType.RED));
        Dart dart = computer.throwDart();
        // The board's centre is at y 1.73 and z 3.94, so the dart starts 2.44 short of it along z
        // and 0.83 below it.
        Dartboard board = new Dartboard(0f, 1.73f, 3.94f);
        Dartboard.Hit treble20 = new Dartboard.Hit(20, 3);
        double pitch = computer.chooseTarget(board, treble20).verticalAngle;
        // The flight of BlockEngine.updateFlight: horizontal speed v·cos(pitch), so the board is
        // reached after distance / (v·cos(pitch)); the height gained is v·sin(pitch)·t + g·t²/2.
        Dartboard.Position3 target = board.getHitPoint(treble20);
        double t = (target.z - dart.getZ()) / (dart.getMaxSpeed() * Math.cos(pitch));
        double height = dart.getMaxSpeed() * Math.sin(pitch) * t + dart.getGravity() * t * t / 2;
        // HARD spreads the pitch by at most 0.4 degrees, about 2 cm over this distance.
        assertEquals(target.y - dart.getY(), height, 0.05);
    }
}
