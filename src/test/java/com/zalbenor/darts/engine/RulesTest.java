/*
 * Plays whole games of each rule set through BlockEngine's end-of-turn logic, one dart at a time,
 * with no screen. start gives each test a new engine on the session, with a listener that keeps
 * the rounds reported, the last player passed to onPlayerSwitch and a count of onPlayerTurn calls.
 * turn checks whose turn it is before a group of darts. hit scores one dart for the current
 * player, forces the engine into the ready action with its start time zeroed, and calls
 * updateReady so the engine moves on. The fields are shared by everything a test does and are
 * reset only where a test loops.
 */
package com.zalbenor.darts.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalbenor.darts.engine.rule.ComputeGamePlayer;
import com.zalbenor.darts.engine.rule.CricketRule;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.Dartboard;
import com.zalbenor.darts.item.GameSession;
import com.zalbenor.darts.item.ItemFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Whole games, built as MainActivity builds them, played through the engine's end-of-throw step:
 * each dart is scored as updateFlight scores a hit, then updateReady decides what comes next.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Both players are manual, so the test throws every dart for both sides.
     */
    private static final GamePlayer.PlayerType HUMAN = GamePlayer.PlayerType.MANUAL_PLAYER;

    private final Context context = RuntimeEnvironment.getApplication();
    private GameSession game;
    private BlockEngine engine;
    /**
     * The last player passed to onPlayerSwitch, read as the winner; the 501 test still finds it
     * null after nineteen rounds of ordinary turns.
     */
    private GamePlayer winner;
    /**
     * Each round number reported by onRoundChanged. The opening round is not reported, so a game
     * of 20 rounds leaves 19 entries, the last of them 20.
     */
    private final List<Integer> rounds = new ArrayList<>();
    /**
     * Counts onPlayerTurn calls, which the 301 test expects only on a bust: after four ordinary
     * turns and then a bust, it reads 1.
     */
    private int busts;

    private void start(GameSession session) {
        game = session;
        engine = new BlockEngine();
        engine.setGame(game);
        engine.setListener(new BlockEngine.GameListener() {
            @Override public void onScore(int score) {}
            @Override public void onFollowUp() {}
            @Override public void onNextTurn() {}
            @Override public void onRoundChanged(int round) { rounds.add(round); }
            @Override public void onPlayerSwitch(GameSession g, GamePlayer p) { winner = p; }
            @Override public void onPlayerTurn(GamePlayer p) { busts++; }
        });
        engine.startTurn();
    }

    private GamePlayer player(int index) {
        // Players are numbered from 1, as getIndex reports them in turn.
        return game.getRuleSet().getPlayers().get(index - 1);
    }

    /** Lands the current dart on the hit and runs the step that follows the walk back. */
    private void hit(int value, int multiplier) throws InterruptedException {
        Dartboard.Hit hit = new Dartboard.Hit(value, multiplier);
        game.currentDart().setHit(hit);
        game.getRuleSet().recordScore(hit, game.getRuleSet().getCurrentPlayer());
        // updateReady is reached directly with the action forced to ready, so whatever the engine
        // does before that step is skipped.
        engine.state.action = BlockEngine.ACTION_TYPE.ACTION_READY;
        engine.state.startTime = 0L;
        engine.updateReady(engine.state, null);
    }

    /**
     * Hits come as value and multiplier pairs, so turn(1, 20, 3, 19, 1) throws a treble 20 and a
     * single 19 for player 1. With no hits, turn only checks the thrower.
     */
    private void turn(int thrower, int... hits) throws InterruptedException {
        assertEquals("thrower", thrower, game.getRuleSet().getCurrentPlayer().getIndex());
        for (int i = 0; i < hits.length; i += 2) {
            hit(hits[i], hits[i + 1]);
        }
    }

    private void misses(int thrower) throws InterruptedException {
        // A value of 0 is a miss, as the board's hit test reports for a point off the board.
        turn(thrower, 0, 1, 0, 1, 0, 1);
    }

    private GameSession x01(int score, int limit, boolean doubleIn) {
        // The starting score also serves as the game's name; limit is the round limit, 10 for 301
        // and 20 for 501 in these tests.
        return ItemFactory.getInstance().createGame(context, String.valueOf(score), score, limit,
                ComputeGamePlayer.Level.EASY, HUMAN, HUMAN, doubleIn, true);
    }

    @Test
    public void game301NeedsADoubleInBustsBackAndWinsOnADoubleOut() throws InterruptedException {
        start(x01(301, 10, true));
        turn(1, 20, 1, 20, 2, 20, 1);       // the first single does not count
        misses(2);
        // The single 20 is ignored, then D20 and 20 count: 301 − 40 − 20 = 241.
        assertEquals(241, player(1).getScore());
        turn(1, 20, 3, 20, 3, 20, 3);
        misses(2);
        // Three trebles take 180: 241 − 180 = 61.
        assertEquals(61, player(1).getScore());
        turn(1, 1, 1, 20, 3);               // 0 left without a double: bust after dart 2
        assertEquals(1, busts);
        misses(2);
        // The bust restores the score held before that turn.
        assertEquals(61, player(1).getScore());
        turn(1, 1, 1, 20, 1, 20, 2);        // 61 = 1 + 20 + D20
        assertSame(player(1), winner);
        assertEquals(0, player(1).getScore());
    }

    @Test
    public void the301SuggestionStaysADoubleUntilOneCounts() throws InterruptedException {
        start(x01(301, 10, true));
        turn(1, 20, 1);                     // a single does not double in
        Dartboard.Hit next = game.getRuleSet().suggestThrow(player(1));
        assertEquals(20, next.value);
        assertEquals(2, next.multiplier);
    }

    @Test
    public void game501EndsAfterRound20WithTheLowestRemaining() throws InterruptedException {
        // The game is played twice. In one pass player 2's last turn is a bust (a treble 20 with
        // 20 left); in the other it is three misses. Either way player 2 keeps 20 and wins.
        for (boolean lastBusts : new boolean[]{false, true}) {
            // start does not reset the listener's fields, so each pass clears them itself.
            winner = null;
            rounds.clear();
            start(x01(501, 20, false));
            turn(1, 1, 1, 1, 1, 1, 1);
            turn(2, 20, 3, 20, 3, 20, 3);
            turn(1, 1, 1, 1, 1, 1, 1);
            turn(2, 20, 3, 20, 3, 20, 3);
            turn(1, 1, 1, 1, 1, 1, 1);
            turn(2, 20, 3, 20, 3, 1, 1);    // 20 left
            // Rounds 4 to 19 go by here, so the turns after the loop make round 20.
            for (int round = 4; round < 20; round++) {
                turn(1, 1, 1, 1, 1, 1, 1);
                misses(2);
            }
            assertNull(winner);
            turn(1, 1, 1, 1, 1, 1, 1);
            if (lastBusts) {
                turn(2, 20, 3);
            } else {
                misses(2);
            }
            assertEquals(19, rounds.size());
            assertEquals(20, (int) rounds.get(18));
            // Player 1 throws 3 a turn for 20 rounds: 501 − 60 = 441. Player 2 took 180 + 180 +
            // 121 = 481, leaving 20, the lower.
            assertSame(player(2), winner);
            assertEquals(20, player(2).getScore());
            assertEquals(441, player(1).getScore());
        }
    }

    @Test
    public void cricketIsWonByClosingEverythingWithoutBeingBehind() throws InterruptedException {
        start(ItemFactory.getInstance().createCricketGame(context, "Cricket", ComputeGamePlayer.Level.EASY, HUMAN, HUMAN));
        turn(1, 20, 3, 19, 3, 18, 3);
        turn(2, 20, 3, 20, 2, 5, 3);       // closes 20; the D20 scores nothing once both have closed it
        turn(1, 17, 3, 16, 3, 15, 3);
        misses(2);
        turn(1, 19, 3, 25, 2, 25, 2);      // 57 on 19 while player 2 is open; the bull closes with 25
        assertSame(player(1), winner);
        // T19 scored 57, and the second D25 closed the bull with one mark over, worth 25: 57 + 25
        // = 82. Player 2's T5 is not a target and scored nothing.
        assertEquals(57 + 25, player(1).getScore());
        assertEquals(0, player(2).getScore());
        CricketRule.Target twenty = ((CricketRule) game.getRuleSet()).getTargets()[0];
        assertTrue(twenty.isClosed());
    }

    @Test
    public void baseballScoresOnlyTheInningsNumberAndEndsAfterNine() throws InterruptedException {
        start(ItemFactory.getInstance().createRoundsGame(context, "Baseball", ComputeGamePlayer.Level.EASY, HUMAN, HUMAN));
        for (int inning = 1; inning <= 9; inning++) {
            assertNull(winner);
            // Three trebles of the inning's number give 9 × inning, so 9 × (1 + … + 9) = 405.
            turn(1, inning, 3, inning, 3, inning, 3);
            // Only the single on the inning's number counts for player 2, so 1 + … + 9 = 45; the
            // T20 and the double on the next number score nothing.
            turn(2, inning, 1, 20, 3, inning + 1, 2);
        }
        // Nine innings report rounds 2 to 9 only.
        assertEquals(8, rounds.size());
        assertEquals(9 * 45, player(1).getScore());
        assertEquals(45, player(2).getScore());
        assertSame(player(1), winner);
    }

    @Test
    public void roundTheWorldIsWonByTheFirstToHit20InOrder() throws InterruptedException {
        start(ItemFactory.getInstance().createCountUpGame(context, "Round the world", ComputeGamePlayer.Level.EASY, HUMAN, HUMAN));
        turn(1, 2, 1, 1, 3, 3, 1);          // 2 and 3 are out of order: only the treble 1 counts
        misses(2);
        // The treble 1 counted as one target, so player 1 goes on from 2.
        int next = 2;
        while (winner == null) {
            turn(1);
            // The loop stops the moment there is a winner, so no dart is thrown after the game
            // ends.
            for (int dart = 0; dart < 3 && winner == null; dart++) {
                hit(next++, 1);
            }
            if (winner == null) {
                misses(2);
            }
        }
        // Targets 2 to 20 took 19 darts, leaving next at 21; the score is the 20 targets hit.
        assertEquals(21, next);
        assertSame(player(1), winner);
        assertEquals(20, player(1).getScore());
    }
}
