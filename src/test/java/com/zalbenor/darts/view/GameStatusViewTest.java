/*
 * Draws both status overlays onto an in-memory bitmap with real graphics and checks which strings
 * reach Canvas.drawText. GameStatusView reads a BlockEngine, while GameStatusProxyView reads a
 * BlockEngineProxy, here a dynamic proxy that returns a fixed session from getSession. One test
 * builds every game named in darts_rules and puts the first player mid-turn with a treble 20
 * thrown. It expects both views to draw the rule name, the dart, each player's name and score, the
 * rule's own target text and the round header. The other test checks that the proxy view paints
 * only its background when it has no session.
 */
package com.zalbenor.darts.view;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zalbenor.darts.R;
import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.rule.ComputeGamePlayer;
import com.zalbenor.darts.engine.rule.CountUpRule;
import com.zalbenor.darts.engine.rule.CricketRule;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.engine.rule.GameRule;
import com.zalbenor.darts.engine.rule.RoundsRule;
import com.zalbenor.darts.item.Dartboard;
import com.zalbenor.darts.item.GameSession;
import com.zalbenor.darts.item.ItemFactory;
import com.zalbenor.darts.server.BlockEngineProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStatusViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The game of rule id as MainActivity.onCreate builds it with the default settings. */
    private GameSession createGame(int id, String name) {
        ItemFactory factory = ItemFactory.getInstance();
        ComputeGamePlayer.Level level = ComputeGamePlayer.Level.EASY;
        GamePlayer.PlayerType p1 = GamePlayer.PlayerType.MANUAL_PLAYER, p2 = GamePlayer.PlayerType.COMPUTE_PLAYER;
        // Ids follow the order of darts_rules: 0 is 301 with double in and a 10-round limit, 1 is
        // 501 with a 20-round limit, 2 is cricket, 3 is the rounds game, and any other id is
        // count-up.
        switch (id) {
            case 0: return factory.createGame(context, name, 301, 10, level, p1, p2, true, true);
            case 1: return factory.createGame(context, name, 501, 20, level, p1, p2, false, true);
            case 2: return factory.createCricketGame(context, name, level, p1, p2);
            case 3: return factory.createRoundsGame(context, name, level, p1, p2);
            default: return factory.createCountUpGame(context, name, level, p1, p2);
        }
    }

    private static BlockEngineProxy proxyOf(GameSession session) {
        return (BlockEngineProxy) Proxy.newProxyInstance(BlockEngineProxy.class.getClassLoader(),
                new Class<?>[]{BlockEngineProxy.class}, (p, m, a) -> m.getName().equals("getSession") ? session : null);
    }

    private static void assertDraws(View view, List<String> expected) {
        List<String> texts = new ArrayList<>();
        // Each string passed to this drawText overload is recorded and still drawn. Text drawn
        // through other overloads is not recorded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        };
        view.layout(0, 0, 480, 800);
        view.draw(canvas);
        // Only presence is checked, so order and extra strings do not matter.
        assertTrue(expected + " in " + texts, texts.containsAll(expected));
    }

    @Test
    public void bothOverlaysDrawTheHeaderAndTheRulesScoreboard() {
        String[] names = context.getResources().getStringArray(R.array.darts_rules);
        // One view of each kind is handed every game's engine in turn, as a screen is for each
        // new game.
        GameStatusView local = new GameStatusView(context);
        GameStatusProxyView remote = new GameStatusProxyView(context);
        for (int id = 0; id < names.length; id++) {
            GameSession game = createGame(id, names[id]);
            GameRule rule = game.getRule();
            // The round is advanced and the first player's turn begun before anything is drawn.
            rule.advanceRound();
            GamePlayer first = rule.nextPlayer();
            // Each rule gets a different remaining value, 77 plus its id.
            first.setRemaining(77 + id);
            // A treble 20 on the first dart, drawn as 20T.
            first.throwDart().setHit(new Dartboard.Hit(20, 3));

            List<String> expected = new ArrayList<>();
            expected.add(names[id]);
            expected.add("20T");
            for (GamePlayer player : rule.getPlayers()) {
                expected.add(Integer.toString(player.getScore()));
                expected.add(player.getName());
            }
            int round = rule.getTurnState().getRound();
            if (rule instanceof CricketRule) expected.add(((CricketRule) rule).getTargets()[6].getLabel());
            if (rule instanceof RoundsRule) expected.add(context.getString(R.string.target_point_label, ((RoundsRule) rule).getNumbers()[round]));
            if (rule instanceof CountUpRule) expected.add(context.getString(R.string.template_name_look_at, ((CountUpRule) rule).getCurrentTarget(first)));
            // The header shows round + 1, one past the value getRound reports.
            String header = context.getString(R.string.board_turnLabel) + ":  " + (round + 1);

            BlockEngine engine = new BlockEngine();
            engine.setGame(game);
            local.setBlockEngine(engine);
            // Only the local view adds the computer level after the header.
            expected.add(header + " (" + context.getString(R.string.level_easy) + ")");
            assertDraws(local, expected);

            remote.setBlockEngine(proxyOf(game));
            // The last entry, the header with the level, is swapped for the bare header that the
            // proxy view draws.
            expected.set(expected.size() - 1, header);
            assertDraws(remote, expected);
        }
    }

    @Test
    public void proxyOverlayDrawsOnlyItsBackgroundBeforeASession() {
        GameStatusProxyView view = new GameStatusProxyView(context);
        view.setBackgroundColor(Color.BLUE);
        view.layout(0, 0, 480, 800);
        Bitmap background = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.BLUE);
        // A missing engine and a proxy whose session is null must both leave the view as bare as
        // its background.
        for (BlockEngineProxy engine : new BlockEngineProxy[]{null, proxyOf(null)}) {
            view.setBlockEngine(engine);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // sameAs compares size, configuration and every pixel, so any text or mark would fail
            // the test.
            assertTrue(bitmap.sameAs(background));
        }
    }
}
