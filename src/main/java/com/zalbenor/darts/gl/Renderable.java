/*
 * Contract that OpenGLRender uses for every scene part. The surface callbacks create and size GL
 * objects, bind chooses the object the part is placed at, and each frame calls drawShadow into the
 * shadow map before draw to the screen.
 */
package com.zalbenor.darts.gl;

import com.zalbenor.darts.item.Spatial;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * One part of the scene. draw takes the camera projection, the light projection, the camera view
 * and the light view, in that order; drawShadow takes the light projection and the light view.
 */
public interface Renderable {

    /**
     * Sets the object whose position the following draws use.
     */
    void bind(Spatial target);

    void init(GL10 gl);

    void draw(GL10 gl, int shadowTex, float[] proj, float[] lightProj, float[] view,
            float[] lightView, Position camera, Vector<Vertex> lights);

    /**
     * Here proj and view belong to the light, not the camera.
     */
    void drawShadow(GL10 gl, float[] proj, float[] view);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onSurfaceCreated(GL10 gl, EGLConfig config);

    /** A point light (uLightLocation). */
    class Vertex {
        /**
         * x, y and z, in that order.
         */
        public float[] coords = new float[3];
    }

    /** The eye (uCamera). */
    class Position extends Vertex {
    }
}
