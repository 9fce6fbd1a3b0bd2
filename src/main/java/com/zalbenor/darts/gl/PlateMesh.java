/*
 * Builds an upright wall plate for ShadowMesh that differs from the base only in texture wrap.
 * Texture coordinates run in scene units and uploadTexture asks for GL_REPEAT, so a plate 3 long
 * and 2 high shows the bitmap 3 by 2 times.
 */
package com.zalbenor.darts.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Upright quad from (0,0,0) to (length,height,0), facing -Z, its bitmap repeated once per unit
 * (so the bitmap must be power-of-two).
 */
public class PlateMesh extends ShadowMesh {

    public PlateMesh(float length, float height, Bitmap bitmap) {
        // Both triangles wind counter-clockwise seen from -Z, matching the normals, so back-face
        // culling hides the plate from +Z.
        uploadIndices(new short[]{0, 1, 2, 2, 1, 3});
        uploadVertices(new float[]{
                0f, 0f, 0f,
                0f, height, 0f,
                length, 0f, 0f,
                length, height, 0f
        });
        uploadNormals(new float[]{
                0f, 0f, -1f,
                0f, 0f, -1f,
                0f, 0f, -1f,
                0f, 0f, -1f
        });
        // t equals height at the bottom edge and 0 at the top, so each repeat of the bitmap stands
        // upright.
        uploadTexCoords(new float[]{
                0f, height,
                0f, 0f,
                length, height,
                length, 0f
        });
        setBitmap(bitmap);
    }

    @Override
    protected void uploadTexture() {
        uploadTexture(GLES20.GL_REPEAT);
    }
}
