/*
 * Drives the renderers through the calls a GLSurfaceView makes, with GLES20 shadowed by
 * CountingGLES20, which records the calls instead of drawing. Every glDrawArrays or glDrawElements
 * adds to a draw count. Each draw also stores the last matrix uploaded with glUniformMatrix4fv in
 * the list for the current pass. glBindFramebuffer picks the pass: framebuffer 0 is the camera's
 * pass, and any other is the light's. These records are static and outlive each test, so a test
 * clears the ones it reads before drawing.
 */
package com.zalbenor.darts.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.rule.ComputeGamePlayer;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.GameSession;
import com.zalbenor.darts.item.ItemFactory;
import com.zalbenor.darts.item.Spatial;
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/** The renderers called as GLSurfaceView calls them; GLES20 only counts the draw calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenGLRenderTest.CountingGLES20.class)
public class OpenGLRenderTest {

    @Implements(GLES20.class)
    public static class CountingGLES20 extends ShadowGLES20 {
        /**
         * Reset by start, and by tests before the calls they count.
         */
        static int draws;
        /** The vertex count of each glDrawArrays. */
        static List<Integer> counts = new ArrayList<>();
        /** The model matrix (the last matrix set) at each draw, in the light's pass or the camera's. */
        static List<List<Float>> lightPass = new ArrayList<>(), cameraPass = new ArrayList<>(), pass = lightPass;
        /**
         * Null until the first glUniformMatrix4fv, and drawn reads it on every draw, so the fan
         * test fills it before drawing.
         */
        static float[] matrix;

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draws++;
            counts.add(count);
            drawn();
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
            draws++;
            drawn();
        }

        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
            // Copied, so a caller that reuses its array cannot change what a later draw records.
            matrix = value.clone();
        }

        @Implementation
        protected static void glBindFramebuffer(int target, int framebuffer) {
            pass = framebuffer == 0 ? cameraPass : lightPass;
        }

        private static void drawn() {
            List<Float> model = new ArrayList<>();
            for (float value : matrix) {
                // Rounded to four decimals, so 0.99999994 and 1.0 record alike, and matrices
                // reached by different float sums compare equal as sets.
                model.add(Math.round(value * 1e4f) / 1e4f);
            }
            pass.add(model);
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
        // Zeroed after set-up, so only draws from later frames are counted.
        CountingGLES20.draws = 0;
    }

    /** Where the view matrix puts a world point. */
    private static void assertSeenAt(OpenGLRender renderer, float x, float y, float z, float... eye) {
        float[] seen = new float[4];
        // A w of 1 makes the view's translation apply; the first three results are the point in
        // eye space.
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
        // With no session on the engine, a frame draws nothing.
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
        // Facing +x, a point 2 units ahead lies at z = −2 in eye space, where the camera looks
        // down −z.
        assertSeenAt(renderer, 3f, 1.5f, 2f, 0f, 0f, -2f);
    }

    @Test
    public void proxyRendererDrawsNothingUntilTheProxyHasASession() {
        // A one-element array lets the handler see a session set later.
        GameSession[] session = {null};
        // Every method on the proxy answers with session[0], so the renderer sees a session only
        // once one is set.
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

    @Test
    public void theBoardAndThePanelCastShadowsAsTheyAreDrawn() {
        GameSession game = newGame();
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Renderable[] parts = {new ShaftRenderer(0.2f, 0.04f, bitmap, bitmap, bitmap),
                new FinRenderer(0.5f, 0.35f, 0.05f, bitmap, bitmap)};
        // The panel stands turned by its yaw of -90 degrees.
        Spatial[] places = {game.getBoard(), game.getCabinet()};
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        for (int i = 0; i < parts.length; i++) {
            parts[i].onSurfaceCreated(null, null);
            parts[i].onSurfaceChanged(null, 480, 800);
            // Each part is bound to its place, the shaft to the board and the fin to the cabinet,
            // so its model matrix comes from that Spatial.
            parts[i].bind(places[i]);
            CountingGLES20.lightPass.clear();
            CountingGLES20.cameraPass.clear();
            // The pass is chosen by hand before each call; a glBindFramebuffer inside either call
            // would switch it again.
            CountingGLES20.pass = CountingGLES20.lightPass;
            parts[i].drawShadow(null, identity, identity);
            CountingGLES20.pass = CountingGLES20.cameraPass;
            parts[i].draw(null, 0, identity, identity, identity, identity, new Renderable.Position(), new Vector<>());
            // A non-empty light pass keeps the check from passing with both lists empty. Comparing
            // sets ignores order and repeats.
            assertFalse(CountingGLES20.lightPass.isEmpty());
            assertEquals(new HashSet<>(CountingGLES20.cameraPass), new HashSet<>(CountingGLES20.lightPass));
        }
    }

    @Test
    public void aCapWithoutAUsableBitmapIsLeftUndrawn() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Bitmap recycled = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        // The Cylinder gets null and a recycled bitmap as its last two bitmaps, and the
        // CylinderWithBottom gets null as its last, so only the side has a usable one.
        ShadowMesh[] meshes = {new Cylinder(0.1f, 0.1f, 8, bitmap, null, recycled),
                new CylinderWithBottom(0.1f, 0.1f, 8, bitmap, null)};
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        for (ShadowMesh mesh : meshes) {
            mesh.onSurfaceCreated(null, null);
            CountingGLES20.draws = 0;
            mesh.renderShadowPass(null, 0, identity, identity, identity, identity, identity,
                    new Renderable.Position(), new Vector<>());
            assertEquals("the side alone", 1, CountingGLES20.draws);
        }
    }

    @Test
    public void aFanDrawsItsOriginAndEachPointOnce() {
        // A fan around the origin (0, 0, 0), given four points on the unit circle at 0 to 3
        // radians.
        LightingMesh fan = new LightingMesh(0f, 0f, 0f, 0);
        for (int i = 0; i < 4; i++) {
            fan.addPoint((float) Math.cos(i), (float) Math.sin(i), 0f);
        }
        fan.buildBuffers();
        CountingGLES20.counts.clear();
        // counts is cleared and matrix filled, since drawn reads the matrix on every draw.
        CountingGLES20.matrix = new float[16];
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        fan.drawUnshadowed(null, identity, identity, identity);
        // Two draws of five vertices each: the origin plus the four points.
        assertEquals(List.of(5, 5), CountingGLES20.counts);
    }
}
