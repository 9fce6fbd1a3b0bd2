/*
 * Runs on the GL thread behind a GLSurfaceView. onSurfaceCreated makes the shadow-map framebuffer,
 * onSurfaceChanged sets the camera projection, and onDrawFrame takes a session from getSession,
 * builds the renderers lazily, binds them to the session's objects and draws twice. The first pass
 * renders every part's depth from the first light into shadowTex; the second draws to the screen
 * with that map on texture unit 1. parts stays null until buildScene, which replays the surface
 * callbacks with the saved config, width and height.
 */
package com.zalbenor.darts.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zalbenor.darts.R;
import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.item.Cabinet;
import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.item.Dartboard;
import com.zalbenor.darts.item.GameSession;
import com.zalbenor.darts.item.Player;
import com.zalbenor.darts.item.Position3D;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the session of the engine each frame: the room, the board, the cabinet panel and the
 * darts, seen from the player. The light's depth goes into a shadow map first, then the scene is
 * drawn lit. The scene is built on the first frame that has a session.
 */
public class OpenGLRender implements GLSurfaceView.Renderer {

    /**
     * Side of the square shadow map in pixels. The texture, its depth renderbuffer and the
     * depth-pass viewport all use it, which matches the aspect of 1 in lightProj.
     */
    private static final int SHADOW_SIZE = 1024;

    private final Context context;
    /**
     * Set by setEngine, possibly from another thread, and read once per frame in getSession.
     */
    private volatile BlockEngine engine;

    private BoardRenderer room;
    private ShaftRenderer board;
    private FinRenderer cabinet;
    /**
     * One renderer per Dart.DartType, indexed by ordinal and shared by every dart of that type, so
     * each dart is bound just before it is drawn.
     */
    private DartRenderer[] darts;
    /** Everything above, for the surface callbacks. */
    private Renderable[] parts;

    private final float[] proj = new float[16];
    final float[] view = new float[16];
    private final float[] lightProj = new float[16];
    private final float[] lightView = new float[16];
    /**
     * camera and lights are refilled every frame and passed to each part's lit draw.
     */
    private final Renderable.Position camera = new Renderable.Position();
    private final Vector<Renderable.Vertex> lights = new Vector<Renderable.Vertex>();

    /**
     * config, width and height are kept so buildScene can hand them to parts created after the
     * surface callbacks have already run.
     */
    private EGLConfig config;
    private int width;
    private int height;
    private int frameBuffer;
    private int shadowTex;

    public OpenGLRender(Context context) {
        this.context = context;
        // Light projection with a 100 degree field, aspect 1 and depth range 0.05 to 12. It never
        // changes, so it is set once; geometry more than 12 units from the light misses the shadow
        // map.
        Matrix.perspectiveM(lightProj, 0, 100f, 1f, 0.05f, 12f);
    }

    public void setEngine(BlockEngine engine) {
        this.engine = engine;
    }

    protected GameSession getSession() {
        BlockEngine current = engine;
        return current == null ? null : current.getGame();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.config = config;
        // Depth test and culling stay enabled for both passes; only the culled face changes from
        // one pass to the other.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);

        // Shadow map: depth packed into an RGBA texture, with a depth buffer for the pass itself.
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        shadowTex = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowTex);
        // Nearest filtering, because blending neighbouring texels would mix their packed depth
        // digits into a wrong value.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null data only allocates the storage; the depth pass fills it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, SHADOW_SIZE, SHADOW_SIZE, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenRenderbuffers(1, ids, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[0]);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, SHADOW_SIZE, SHADOW_SIZE);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, shadowTex, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, ids[0]);
        // The screen stays the target until onDrawFrame binds frameBuffer again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // parts exists only after a session has been drawn; on a recreated context this loop lets
        // each part rebuild its programs and textures.
        if (parts != null) {
            for (Renderable part : parts) {
                part.onSurfaceCreated(gl, config);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        // The cast makes the aspect a float division: 1080 by 1920 gives 0.5625, where int
        // division would give 0.
        Matrix.perspectiveM(proj, 0, 45f, (float) width / height, 0.05f, 20f);
        if (parts != null) {
            for (Renderable part : parts) {
                part.onSurfaceChanged(gl, width, height);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GameSession session = getSession();
        // With no session the screen is cleared to black and the scene stays unbuilt.
        if (session == null) {
            clear(0f);
            return;
        }
        if (parts == null) {
            // Built once, on the first frame that has a session; later sessions reuse the same
            // renderers.
            buildScene(gl, session);
        }
        // Rebound every frame so the renderers follow the objects of the current session.
        room.bind(session.getRoom());
        board.bind(session.getBoard());
        cabinet.bind(session.getCabinet());

        Player player = session.getPlayer();
        Player.Vector3 look = player.getLook();
        camera.coords[0] = player.getX();
        camera.coords[1] = player.getY();
        camera.coords[2] = player.getZ();
        // look is a direction, so the target point is the eye plus look; up is +Y.
        Matrix.setLookAtM(view, 0, player.getX(), player.getY(), player.getZ(),
                player.getX() + look.x, player.getY() + look.y, player.getZ() + look.z, 0f, 1f, 0f);

        // Every session light goes into lights for shading, but the shadow map below is taken from
        // the first light only.
        lights.clear();
        for (Dartboard.Position3 position : session.getLights()) {
            Renderable.Vertex light = new Renderable.Vertex();
            light.coords[0] = position.x;
            light.coords[1] = position.y;
            light.coords[2] = position.z;
            lights.add(light);
        }
        Dartboard.Position3 light = session.getFirstLight();
        Dartboard target = session.getBoard();
        // The light looks at the board's position, so the shadow frustum is centred on the board.
        Matrix.setLookAtM(lightView, 0, light.x, light.y, light.z,
                target.getX(), target.getY(), target.getZ(), 0f, 1f, 0f);

        // Depth from the light. Back faces only, so a surface does not shadow itself.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, SHADOW_SIZE, SHADOW_SIZE);
        GLES20.glCullFace(GLES20.GL_FRONT);
        // White decodes to a depth slightly above 1, so texels that no part covers never put
        // anything in shadow.
        clear(1f);
        Renderable[] fixed = {room, board, cabinet};
        for (Renderable part : fixed) {
            part.drawShadow(gl, lightProj, lightView);
        }
        for (Dart dart : session.getDarts()) {
            // bind must come before each draw because one renderer is shared by all darts of the
            // same type.
            DartRenderer renderer = darts[dart.getType().ordinal()];
            renderer.bind(dart);
            renderer.drawShadow(gl, lightProj, lightView);
        }

        // Back to the screen: its viewport and back-face culling are restored before the lit pass.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glCullFace(GLES20.GL_BACK);
        // Black background for the visible frame.
        clear(0f);
        for (Renderable part : fixed) {
            // The lit pass samples shadowTex, so it must follow the depth pass of the same frame.
            part.draw(gl, shadowTex, proj, lightProj, view, lightView, camera, lights);
        }
        for (Dart dart : session.getDarts()) {
            DartRenderer renderer = darts[dart.getType().ordinal()];
            renderer.bind(dart);
            renderer.draw(gl, shadowTex, proj, lightProj, view, lightView, camera, lights);
        }
    }

    private static void clear(float shade) {
        GLES20.glClearColor(shade, shade, shade, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    private void buildScene(GL10 gl, GameSession session) {
        Position3D roomSize = session.getRoom();
        Dartboard target = session.getBoard();
        Cabinet panelSize = session.getCabinet();
        room = new BoardRenderer(roomSize.getInitX(), roomSize.getInitY(), roomSize.getInitZ(),
                bitmap(R.drawable.gl_floor), bitmap(R.drawable.gl_ceiling), bitmap(R.drawable.gl_wall));
        // The second bitmap lands on the cap that faces the player.
        board = new ShaftRenderer(target.getBoardRadius(), target.getWireThickness(),
                bitmap(R.drawable.gl_board_back), bitmap(R.drawable.gl_board_face), bitmap(R.drawable.gl_board_rim));
        Bitmap panel = bitmap(R.drawable.gl_cabinet_panel);
        cabinet = new FinRenderer(panelSize.getWidth(), panelSize.getHeight(), panelSize.getDepth(), panel, panel);

        // darts is filled in values() order, so darts[i] serves the type whose ordinal is i, which
        // onDrawFrame relies on.
        Dart.DartType[] types = Dart.DartType.values();
        darts = new DartRenderer[types.length];
        Bitmap shaft = bitmap(R.drawable.gl_dart_shaft);
        Bitmap hilt = bitmap(R.drawable.gl_dart_hilt);
        Bitmap barrel = bitmap(R.drawable.gl_dart_barrel);
        Bitmap tail = bitmap(R.drawable.gl_dart_tail);
        for (int i = 0; i < types.length; i++) {
            // The flightColor argument picks the flight colour by dart type.
            darts[i] = new DartRenderer(shaft, hilt, barrel, tail, i, 0.0035f);
        }

        Renderable[] scene = new Renderable[3 + darts.length];
        scene[0] = room;
        scene[1] = board;
        scene[2] = cabinet;
        System.arraycopy(darts, 0, scene, 3, darts.length);
        // The surface callbacks ran before these parts existed, so they are replayed here with the
        // saved values.
        for (Renderable part : scene) {
            part.onSurfaceCreated(gl, config);
            part.onSurfaceChanged(gl, width, height);
        }
        // Assigned last, so the surface callbacks and onDrawFrame only see a fully built scene.
        parts = scene;
    }

    private Bitmap bitmap(int id) {
        // Each call decodes a new Bitmap; the cabinet receives the same Bitmap object for both of
        // its bitmap arguments.
        return BitmapFactory.decodeResource(context.getResources(), id);
    }
}
