package com.zalbenor.darts.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.rule.ComputeGamePlayer;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.GameSession;
import com.zalbenor.darts.item.ItemFactory;
import com.zalbenor.darts.server.BlockEngineProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.lang.reflect.Proxy;
import java.nio.Buffer;

/** The renderers called as GLSurfaceView calls them; GLES20 only counts the draw calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenGLRenderTest.CountingGLES20.class)
public class OpenGLRenderTest {

    @Implements(GLES20.class)
    public static class CountingGLES20 extends ShadowGLES20 {
        static int draws;

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draws++;
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
            draws++;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private GameSession newGame() {
        return ItemFactory.getInstance().createGame(context, "501", 501, 20,
                ComputeGamePlayer.Level.EASY, GamePlayer.PlayerType.MANUAL_PLAYER,
                GamePlayer.PlayerType.COMPUTE_PLAYER, false, true);
    }

    private static void start(OpenGLRender renderer) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        CountingGLES20.draws = 0;
    }

    /** Where the view matrix puts a world point. */
    private static void assertSeenAt(OpenGLRender renderer, float x, float y, float z, float... eye) {
        float[] seen = new float[4];
        Matrix.multiplyMV(seen, 0, renderer.view, 0, new float[]{x, y, z, 1f}, 0);
        assertArrayEquals(eye, new float[]{seen[0], seen[1], seen[2]}, 1e-5f);
    }

    @Test
    public void drawsTheSessionFromWhereThePlayerStandsAndLooks() {
        BlockEngine engine = new BlockEngine();
        OpenGLRender renderer = new OpenGLRender(context);
        renderer.setEngine(engine);
        start(renderer);
        renderer.onDrawFrame(null);
        assertEquals(0, CountingGLES20.draws);

        GameSession game = newGame();
        engine.setGame(game);
        renderer.onDrawFrame(null);
        assertTrue(CountingGLES20.draws > 0);
        assertSeenAt(renderer, 0f, 1.73f, 1f, 0f, 0f, 0f);

        game.getPlayer().setPosition(1f, 1.5f, 2f);
        game.getPlayer().setDirection(1f, 0f, 0f);
        renderer.onDrawFrame(null);
        assertSeenAt(renderer, 1f, 1.5f, 2f, 0f, 0f, 0f);
        assertSeenAt(renderer, 3f, 1.5f, 2f, 0f, 0f, -2f);
    }

    @Test
    public void proxyRendererDrawsNothingUntilTheProxyHasASession() {
        GameSession[] session = {null};
        BlockEngineProxy proxy = (BlockEngineProxy) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BlockEngineProxy.class}, (p, method, args) -> session[0]);
        OpenGLProxyRender renderer = new OpenGLProxyRender(context);
        renderer.setEngine(proxy);
        start(renderer);
        renderer.onDrawFrame(null);
        assertEquals(0, CountingGLES20.draws);

        session[0] = newGame();
        renderer.onDrawFrame(null);
        assertTrue(CountingGLES20.draws > 0);
    }
}
