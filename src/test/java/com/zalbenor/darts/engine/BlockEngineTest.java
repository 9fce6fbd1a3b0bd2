package com.zalbenor.darts.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalbenor.darts.engine.rule.ComputeGamePlayer;
import com.zalbenor.darts.engine.rule.CricketRule;
import com.zalbenor.darts.engine.rule.GamePlayer;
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
        engine.ensureCallback();
        return game;
    }

    private void assertScoredWhereItLanded(GameSession game, int score) {
        Dart dart = game.currentDart();
        Dartboard board = game.getBoard();
        assertEquals(board.getZ(), dart.getZ(), 1e-4);
        Dartboard.Hit hit = board.hitTest(dart.getX(), dart.getY(), dart.getZ());
        assertEquals(hit.value, dart.getListener().value);
        assertEquals(hit.multiplier, dart.getListener().multiplier);
        assertEquals(hit.value * hit.multiplier, score);
    }

    @Test
    public void aHumanAimsAndThrowsAfterTheEntryWalk() throws Exception {
        GameSession game = start(ItemFactory.getInstance().createAltGame(RuntimeEnvironment.getApplication(), "Cricket",
                ComputeGamePlayer.Level.EASY, GamePlayer.PlayerType.MANUAL_PLAYER, GamePlayer.PlayerType.MANUAL_PLAYER));
        engine.startEnter();
        long end = System.currentTimeMillis() + 5000;
        while (engine.state.action != BlockEngine.ACTION_TYPE.ACTION_NONE && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        GamePlayer first = game.getRuleSet().getPreviousPlayer();
        assertEquals(1, first.getIndex());
        assertSame(first.getLastDart(), game.currentDart());
        assertEquals(game.getBoard().getZ() - 2.94f, game.getPlayer().getZ(), 1e-3);

        engine.fire();
        assertEquals(BlockEngine.ACTION_TYPE.ACTION_NONE, engine.state.action);

        assertTrue(engine.startAdjust());
        engine.setPitch(0f);
        engine.setYaw(3.87f);
        engine.fire();
        Integer score = scores.poll(5, TimeUnit.SECONDS);
        assertNotNull(score);
        assertScoredWhereItLanded(game, score);
        assertEquals(50, score.intValue());
        CricketRule.Target bull = ((CricketRule) game.getRuleSet()).getTargets()[6];
        assertEquals(50, bull.findMark(first).getHits());
    }

    @Test
    public void aComputerThrowsByItself() throws Exception {
        GameSession game = start(ItemFactory.getInstance().createGame(RuntimeEnvironment.getApplication(), "501", 501, 20,
                ComputeGamePlayer.Level.HARD, GamePlayer.PlayerType.COMPUTE_PLAYER, GamePlayer.PlayerType.MANUAL_PLAYER,
                false, true));
        engine.startTurn();
        assertFalse(engine.startAdjust());
        Integer score = scores.poll(6, TimeUnit.SECONDS);
        assertNotNull(score);
        assertScoredWhereItLanded(game, score);
    }
}
