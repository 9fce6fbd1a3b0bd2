/*
 * Builds a one-sided textured quad for ShadowMesh. The constructor fills all four buffers and the
 * bitmap, and the GL objects are created later, in ShadowMesh.onSurfaceCreated.
 */
package com.zalbenor.darts.gl;

import android.graphics.Bitmap;

/**
 * Flat quad from (0,0,0) to (width,0,height), facing -Y, the bitmap stretched over it once.
 */
public class FinMesh extends ShadowMesh {

    public FinMesh(float width, float height, Bitmap bitmap) {
        // Both triangles wind counter-clockwise seen from -Y, so with back-face culling the lit
        // pass draws the quad only from that side.
        uploadIndices(new short[]{0, 1, 2, 1, 3, 2});
        uploadVertices(new float[]{
                0f, 0f, 0f,
                width, 0f, 0f,
                0f, 0f, height,
                width, 0f, height
        });
        uploadNormals(new float[]{
                0f, -1f, 0f,
                0f, -1f, 0f,
                0f, -1f, 0f,
                0f, -1f, 0f
        });
        // t runs from 0 at z=0 to 1 at z=height, so the bitmap's top row lies along z=0.
        uploadTexCoords(new float[]{
                0f, 0f,
                1f, 0f,
                0f, 1f,
                1f, 1f
        });
        setBitmap(bitmap);
    }
}
