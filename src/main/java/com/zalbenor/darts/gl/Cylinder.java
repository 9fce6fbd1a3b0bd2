/*
 * Builds a textured cylinder mesh that receives shadows, with its bottom disc at y=0 and its top
 * at y=height, split into a side triangle strip and two triangle-fan caps. The constructor fills
 * all nine direct buffers once through buildGeometry. uploadTexture later turns the bitmaps into
 * GL texture names, and those names decide which parts renderShadowPass draws. renderShadowPass
 * selects shadowProgram and looks up locations into fields that drawSide, drawTop and drawBottom
 * then read, so those draws must run inside it. drawUnshadowed does the same with program and
 * positionLoc for the position-only draws, and release deletes the textures.
 */
package com.zalbenor.darts.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class Cylinder extends ShadowMesh {

    private float radius = 1f;			//The radius of the cylinder
    private int segments = 12;			//The number of segments for the top/bottom fan
    private float height;				//The height of the cylinder
    protected FloatBuffer sideVertices = null;		//Buffer for the vertices of the side
    protected FloatBuffer sideNormals = null; 		//Buffer for the normals of the side
    protected FloatBuffer sideTexCoords = null;		//Buffer for texture coordinates of the side
    protected FloatBuffer topVertices = null;		//Buffer for the vertices of the top
    protected FloatBuffer topNormals = null; 		//Buffer for the normals of the top
    protected FloatBuffer topTexCoords = null;		//Buffer for texture coordinates of the top
    protected FloatBuffer bottomVertices = null;		//Buffer for the vertices of the bottom
    protected FloatBuffer bottomNormals = null; 		//Buffer for the normals of the bottom
    protected FloatBuffer bottomTexCoords = null;	//Buffer for texture coordinates of the bottom
    protected Bitmap sideBitmap = null;				//The bitmap for texturing the side of the cylinder
    protected Bitmap topBitmap = null;				//The bitmap for texturing the top of the cylinder
    protected Bitmap bottomBitmap = null;			//The bitmap for texturing the bottom of the cylinder
    /**
     * Texture names start at -1, meaning not uploaded. Each textured draw method returns without
     * drawing while its own name is -1, and release sets all three back to -1.
     */
    protected int sideTexture = -1;
    protected int topTexture = -1;
    protected int bottomTexture = -1;

    /**
     * Geometry is built here from the given values, so radius, height and segments stay fixed for
     * the object's life. No GL call is made here. With segments of 0, every angle in buildGeometry
     * is 0/0, which is NaN, and a negative count makes the array sizes negative.
     */
    public Cylinder(float radius, float height, int segments, Bitmap sideBitmap, Bitmap topBitmap, Bitmap bottomBitmap) {
        this.radius = radius;
        this.height = height;
        this.segments = segments;
        this.sideBitmap = sideBitmap;
        this.topBitmap = topBitmap;
        this.bottomBitmap = bottomBitmap;
        this.buildGeometry();
    }


    /**
     * Convenience routine to convert a float array into a FloatBuffer.
     *
     * @param array The input float array
     * @return a new FloatBuffer
     */
    private FloatBuffer toFloatBuffer(float[] array) {
        // GL reads vertex data from direct, native-order memory, so a heap array cannot be passed
        // as is. The capacity here is array.length * 32 bytes, and put fills only the first
        // array.length floats of the view.
        ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4 * 8 );
        bb.order( ByteOrder.nativeOrder() );
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(array);
        // The buffer is rewound because glVertexAttribPointer reads from its current position,
        // which put leaves at the end of the data.
        fb.position(0);
        return fb;
    }

    @Override
    protected void uploadTexture() {
        // Nothing is textured without a usable sideBitmap. Otherwise all three names are generated
        // and the bitmaps are uploaded in the order side, top, bottom, matching textureNames; a
        // null or recycled top or bottom keeps its name at -1, so that cap is not drawn.
        if(sideBitmap == null || sideBitmap.isRecycled()) {
            return;
        }

        int textureNames[] = new int[3];
        GLES20.glGenTextures(3, textureNames, 0);
        sideTexture = textureNames[0];
        topTexture = (topBitmap == null || topBitmap.isRecycled()) ? -1 : textureNames[1];
        bottomTexture = (bottomBitmap == null || bottomBitmap.isRecycled()) ? -1 : textureNames[2];
        Bitmap textureBitmap[] = {sideBitmap, topBitmap, bottomBitmap};
        for(int i = 0; i < textureNames.length; i++) {
            if(textureBitmap[i] == null || textureBitmap[i].isRecycled()) {
                continue;
            }
            // Filter and wrap settings apply to whichever texture is bound, so binding comes
            // first. Clamp to edge stops u=0 and u=1 on the side seam from sampling the opposite
            // border.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureNames[i]);
            GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
            // A NEAREST min filter needs no mipmaps, so the texture is complete with only level 0
            // uploaded below.
            GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
            GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
            GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
            // Uploads mip level 0 straight from the bitmap, using its own format and size.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap[i], 0);
        }
    }

    /**
     * Draw the bottom of the cylinder.
     *
     * @param gl The GL interface.
     */
    protected void drawBottom(GL10 gl, int shadowDepthTextureId) {
        // With no bottom texture the bottom cap is skipped in this pass, but drawBottomDepth still
        // draws it.
        if(bottomTexture == -1) {
            return;
        }

        //绑定Texture到OpenGL状态机中
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // uTexture reads unit 0 and uDepthTex reads unit 1. These locations and the attribute
        // locations below are the ones renderShadowPass just looked up, so this method only works
        // when called from there with shadowProgram in use.
        GLES20.glUniform1i(textureLoc, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bottomTexture);
        //因为shader中Sampler2D是两个，所以需要指定哪个是对应的Texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        //注意这里需要重新绑定一个depth texture
        GLES20.glUniform1i(depthTextureLoc, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowDepthTextureId);
        GLES20.glEnableVertexAttribArray(shadowPositionLoc);
        GLES20.glVertexAttribPointer(shadowPositionLoc, 3, GLES20.GL_FLOAT, false, 0, bottomVertices);
        GLES20.glEnableVertexAttribArray(normalLoc);
        GLES20.glVertexAttribPointer(normalLoc, 3, GLES20.GL_FLOAT, false, 0, bottomNormals);
        GLES20.glEnableVertexAttribArray(coordinateLoc);
        GLES20.glVertexAttribPointer(coordinateLoc, 2, GLES20.GL_FLOAT, false, 0, bottomTexCoords);
        // The fan has segments + 2 vertices: the centre plus segments + 1 rim points, the last
        // repeating the first to close the circle. With 12 segments that is 14 vertices and 12
        // triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, segments + 2);
        // The arrays are disabled again so that no attribute still points at this mesh's buffers
        // when the next draw runs.
        GLES20.glDisableVertexAttribArray(shadowPositionLoc);
        GLES20.glDisableVertexAttribArray(normalLoc);
        GLES20.glDisableVertexAttribArray(coordinateLoc);
    }


    @Override
    public void renderShadowPass(GL10 gl, int shadowDepthTextureId, float[] projMatrix, float[] projLightMatrix,
                                 float[] viewMatrix, float[] modelMatrix, float[] lightMatrix, Position camera, Vector<Vertex> lightSources) {
        // Locations are looked up again on every call and stored in fields shared with the three
        // draw methods, so the lookups must finish before those draws run.
        GLES20.glUseProgram(this.shadowProgram);
        shadowProjMatrixLoc = GLES20.glGetUniformLocation(this.shadowProgram, "uProjMatrix");
        shadowProjLightMatrixLoc = GLES20.glGetUniformLocation(this.shadowProgram, "uProjLightMatrix");
        shadowViewMatrixLoc = GLES20.glGetUniformLocation(this.shadowProgram, "uViewMatrix");
        shadowLightMatrixLoc = GLES20.glGetUniformLocation(this.shadowProgram, "uLightMatrix");
        shadowModelMatrixLoc = GLES20.glGetUniformLocation(this.shadowProgram, "uModelMatrix");
        lightLocation = GLES20.glGetUniformLocation(this.shadowProgram, "uLightLocation");
        cameraLocation = GLES20.glGetUniformLocation(this.shadowProgram, "uCamera");
        textureLoc = GLES20.glGetUniformLocation(this.shadowProgram, "uTexture");
        depthTextureLoc = GLES20.glGetUniformLocation(this.shadowProgram, "uDepthTex");
        shadowPositionLoc = GLES20.glGetAttribLocation(this.shadowProgram, "aPosition");
        normalLoc = GLES20.glGetAttribLocation(this.shadowProgram, "aNormal");
        coordinateLoc = GLES20.glGetAttribLocation(this.shadowProgram, "aCoordinate");

        GLES20.glUniformMatrix4fv(shadowProjMatrixLoc, 1, false, projMatrix, 0);
        GLES20.glUniformMatrix4fv(shadowProjLightMatrixLoc, 1, false, projLightMatrix, 0);
        GLES20.glUniformMatrix4fv(shadowViewMatrixLoc, 1, false, viewMatrix, 0);
        GLES20.glUniformMatrix4fv(shadowLightMatrixLoc, 1, false, lightMatrix, 0);
        GLES20.glUniformMatrix4fv(shadowModelMatrixLoc, 1, false, modelMatrix, 0);
        GLES20.glUniform3f(cameraLocation, camera.coords[0], camera.coords[1], camera.coords[2]);
        for(int i = 0; i < lightSources.size(); i++) {
            Vertex p = lightSources.get(i);
            GLES20.glUniform3f(lightLocation, p.coords[0], p.coords[1], p.coords[2]);
        }
        // Each part draws only if uploadTexture gave it a name. Without a usable side bitmap, none
        // of the three has a name, so the whole cylinder is missing from this pass.
        this.drawSide(gl, shadowDepthTextureId);
        this.drawTop(gl, shadowDepthTextureId);
        this.drawBottom(gl, shadowDepthTextureId);
        // The program is unbound once all three parts are drawn.
        GLES20.glUseProgram(0);
    }

    @Override
    public void drawUnshadowed(GL10 gl, float[] projMatrix, float[] viewMatrix, float[] modelMatrix) {
        // This is a position-only pass: only the three matrices and aPosition are set, and the
        // side, top and bottom are all drawn whatever their texture names.
        GLES20.glUseProgram(this.program);
        projMatrixLoc = GLES20.glGetUniformLocation(this.program, "uProjMatrix");
        viewMatrixLoc = GLES20.glGetUniformLocation(this.program, "uViewMatrix");
        modelMatrixLoc = GLES20.glGetUniformLocation(this.program, "uModelMatrix");
        positionLoc = GLES20.glGetAttribLocation(this.program, "aPosition");
        GLES20.glUniformMatrix4fv(projMatrixLoc, 1, false, projMatrix, 0);
        GLES20.glUniformMatrix4fv(viewMatrixLoc, 1, false, viewMatrix, 0);
        GLES20.glUniformMatrix4fv(modelMatrixLoc, 1, false, modelMatrix, 0);
        this.drawSideDepth(gl);
        this.drawTopDepth(gl);
        this.drawBottomDepth(gl);
        GLES20.glUseProgram(0);
    }

    protected void buildGeometry() {
        // The side strip holds two vertices for each of segments + 1 rim points. With 12 segments
        // that is 26 vertices, 78 position floats and 52 texture-coordinate floats.
        float sideVertCoords[] = new float[(segments * 2 + 2) * 3];
        float sideTexColorCoords[] = new float[(segments * 2 + 2) * 2];
        float sideNormalCoords[] = new float[(segments * 2 + 2) * 3];
        // Each cap is a fan of one centre plus segments + 1 rim points.
        float topVertCoords[] = new float[(segments + 2) * 3];
        float topTexColorCoords[] = new float[(segments + 2) * 2];
        float topNormalCoords[] = new float[(segments + 2) * 3];
        float bottomVertCoords[] = new float[(segments + 2) * 3];
        float bottomTexColorCoords[] = new float[(segments + 2) * 2];
        float bottomNormalCoords[] = new float[(segments + 2) * 3];

        // Slot 0 of the top fan is its centre at (0, height, 0). It faces +y and maps to the
        // middle of the texture.
        topVertCoords[0] = 0;
        topVertCoords[1] = height;
        topVertCoords[2] = 0f;
        topNormalCoords[0] = 0f;
        topNormalCoords[1] = 1f;
        topNormalCoords[2] = 0f;
        topTexColorCoords[0] = 0.5f;
        topTexColorCoords[1] = 0.5f;

        bottomVertCoords[0] = 0f;	//Put center of circle at origin
        bottomVertCoords[1] = 0f;
        bottomVertCoords[2] = 0f;
        bottomNormalCoords[0] = 0f;
        bottomNormalCoords[1] = -1f;
        bottomNormalCoords[2] = 0f;
        bottomTexColorCoords[0] = 0.5f;
        bottomTexColorCoords[1] = 0.5f;

        // i runs up to segments inclusive, so the last point lands at angle 2π and matches the
        // first, closing the strip and both fans. For example, 4 segments give angles 0, π/2, π,
        // 3π/2 and 2π.
        for(int i = 0; i <= segments; i++) {
            float angle = (float)(Math.PI * 2f * (float)i / (float)segments);
            float cos = (float)Math.cos(angle);
            // z component runs opposite to the angle
            float sin = -(float)Math.sin(angle);

            // Each rim point fills a pair of side vertices, 6 floats per pair: the even one on the
            // top rim at y=height, the odd one straight below at y=0. The strip therefore zigzags
            // top, bottom, top around the circle, and the top fan stores the same points one slot
            // after its centre.
            sideVertCoords[i * 6 + 0] = radius * cos;
            sideVertCoords[i * 6 + 1] = height + 0f;
            sideVertCoords[i * 6 + 2] = radius * sin;
            topVertCoords[(i+1) * 3 + 0] = sideVertCoords[i * 6 + 0];
            topVertCoords[(i+1) * 3 + 1] = sideVertCoords[i * 6 + 1];
            topVertCoords[(i+1) * 3 + 2] = sideVertCoords[i * 6 + 2];
            // Side normals reuse the rim x and z with y=0, so they point straight out from the
            // axis. Their length equals radius.
            sideNormalCoords[i * 6 + 0] = sideVertCoords[i * 6 + 0];
            sideNormalCoords[i * 6 + 1] = 0f;
            sideNormalCoords[i * 6 + 2] = sideVertCoords[i * 6 + 2];
            topNormalCoords[(i+1) * 3 + 0] = 0f;
            topNormalCoords[(i+1) * 3 + 1] = 1f;
            topNormalCoords[(i+1) * 3 + 2] = 0f;
            // u runs from 0 to 1 around the side, and v is 0 on the top rim and 1 on the bottom
            // one. With 12 segments, i=3 gives u=0.25.
            sideTexColorCoords[i * 4 + 0] = (float)i / (float)segments;
            sideTexColorCoords[i * 4 + 1] = 0.0f;
            // Maps the unit circle into [0,1]. At angle 0, cos=1 and sin=0 give (1, 0.5), and at
            // π/2 sin=-1 gives (0.5, 0).
            topTexColorCoords[(i+1) * 2 + 0] = (cos + 1.0f) / 2.0f;
            topTexColorCoords[(i+1)* 2 + 1] = (sin + 1.0f) / 2.0f;

            sideVertCoords[i * 6 + 3] = radius * cos;
            sideVertCoords[i * 6 + 4] = 0f;
            sideVertCoords[i * 6 + 5] = radius * sin;
            // Negating x mirrors the bottom rim, so its fan goes round the circle in the opposite
            // direction to the top fan. This reverses its winding for the face that points down.
            bottomVertCoords[(i+1) * 3 + 0] = -sideVertCoords[i * 6 + 3];
            bottomVertCoords[(i+1) * 3 + 1] = sideVertCoords[i * 6 + 4];
            bottomVertCoords[(i+1) * 3 + 2] = sideVertCoords[i * 6 + 5];
            sideNormalCoords[i * 6 + 3] = sideVertCoords[i * 6 + 3];
            sideNormalCoords[i * 6 + 4] = 0f;
            sideNormalCoords[i * 6 + 5] = sideVertCoords[i * 6 + 5];
            bottomNormalCoords[(i+1) * 3 + 0] = 0f;
            bottomNormalCoords[(i+1) * 3 + 1] = -1f;
            bottomNormalCoords[(i+1) * 3 + 2] = 0f;
            sideTexColorCoords[i * 4 + 2] = (float)i / (float)segments;
            sideTexColorCoords[i * 4 + 3] = 1.0f;
            bottomTexColorCoords[(i+1) * 2 + 0] = (cos + 1.0f) / 2.0f;
            bottomTexColorCoords[(i+1) * 2 + 1] = (sin + 1.0f) / 2.0f;
        }

        // The buffers are built once here and are only read by the draw methods afterwards.
        this.sideVertices = this.toFloatBuffer(sideVertCoords);
        this.sideNormals = this.toFloatBuffer(sideNormalCoords);
        this.sideTexCoords = this.toFloatBuffer(sideTexColorCoords);
        this.topVertices = this.toFloatBuffer(topVertCoords);
        this.topNormals = this.toFloatBuffer(topNormalCoords);
        this.topTexCoords = this.toFloatBuffer(topTexColorCoords);
        this.bottomVertices = this.toFloatBuffer(bottomVertCoords);
        this.bottomNormals = this.toFloatBuffer(bottomNormalCoords);
        this.bottomTexCoords = this.toFloatBuffer(bottomTexColorCoords);
    }

    @Override
    public void release(GL10 gl) {
        super.release(gl);
        // sideTexture marks that the three names exist, so they are deleted only once; all three
        // go back to -1, so nothing binds a deleted name.
        if(sideTexture != -1) {
            int textureNames[] = {sideTexture, topTexture, bottomTexture};
            GLES20.glDeleteTextures(3, textureNames, 0);
            sideTexture = -1;
            topTexture = -1;
            bottomTexture = -1;
        }
    }

    /**
     * Draw the side of the cylinder.
     *
     * @param gl The GL Interface
     */
    protected void drawSide(GL10 gl, int shadowDepthTextureId) {
        // A side name of -1 means uploadTexture has not run, had no usable side bitmap, or release
        // has run. In each of these cases nothing is drawn.
        if(sideTexture == -1) {
            return;
        }

        //绑定Texture到OpenGL状态机中
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sideTexture);
        GLES20.glUniform1i(textureLoc, 0);
        //因为shader中Sampler2D是两个，所以需要指定哪个是对应的Texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowDepthTextureId);
        GLES20.glUniform1i(depthTextureLoc, 1);
        GLES20.glEnableVertexAttribArray(shadowPositionLoc);
        GLES20.glVertexAttribPointer(shadowPositionLoc, 3, GLES20.GL_FLOAT, false, 0, sideVertices);
        GLES20.glEnableVertexAttribArray(normalLoc);
        GLES20.glVertexAttribPointer(normalLoc, 3, GLES20.GL_FLOAT, false, 0, sideNormals);
        GLES20.glEnableVertexAttribArray(coordinateLoc);
        GLES20.glVertexAttribPointer(coordinateLoc, 2, GLES20.GL_FLOAT, false, 0, sideTexCoords);
        // The strip needs two vertices per rim point, so 12 segments give 26 vertices and 24
        // triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, segments * 2 + 2);
        GLES20.glDisableVertexAttribArray(shadowPositionLoc);
        GLES20.glDisableVertexAttribArray(normalLoc);
        GLES20.glDisableVertexAttribArray(coordinateLoc);
    }

    /**
     * Draw the top of the cylinder.
     *
     * @param gl The GL interface.
     */
    protected void drawTop(GL10 gl, int shadowDepthTextureId) {
        // The top follows the same rules as drawBottom, but uses the fan at y=height with +y
        // normals.
        if(topTexture == -1) {
            return;
        }

        //绑定Texture到OpenGL状态机中
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(textureLoc, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, topTexture);
        //因为shader中Sampler2D是两个，所以需要指定哪个是对应的Texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        //注意这里需要重新绑定一个depth texture
        GLES20.glUniform1i(depthTextureLoc, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowDepthTextureId);
        GLES20.glEnableVertexAttribArray(shadowPositionLoc);
        GLES20.glVertexAttribPointer(shadowPositionLoc, 3, GLES20.GL_FLOAT, false, 0, topVertices);
        GLES20.glEnableVertexAttribArray(normalLoc);
        GLES20.glVertexAttribPointer(normalLoc, 3, GLES20.GL_FLOAT, false, 0, topNormals);
        GLES20.glEnableVertexAttribArray(coordinateLoc);
        GLES20.glVertexAttribPointer(coordinateLoc, 2, GLES20.GL_FLOAT, false, 0, topTexCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, segments + 2);
        GLES20.glDisableVertexAttribArray(shadowPositionLoc);
        GLES20.glDisableVertexAttribArray(normalLoc);
        GLES20.glDisableVertexAttribArray(coordinateLoc);
    }

    protected void drawBottomDepth(GL10 gl) {
        // Reads positionLoc, which drawUnshadowed looked up on program. Only positions are fed, so
        // normals and texture coordinates play no part here.
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, bottomVertices);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, segments + 2);
        GLES20.glDisableVertexAttribArray(positionLoc);
    }

    protected void drawSideDepth(GL10 gl) {
        GLES20.glEnableVertexAttribArray(positionLoc);
        // The side strip's vertex count, segments * 2 + 2, matches the one drawSide uses.
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, sideVertices);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, segments * 2 + 2);
        GLES20.glDisableVertexAttribArray(positionLoc);
    }

    protected void drawTopDepth(GL10 gl) {
        GLES20.glEnableVertexAttribArray(positionLoc);
        // The top fan is drawn whether or not topTexture exists.
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, topVertices);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, segments + 2);
        GLES20.glDisableVertexAttribArray(positionLoc);
    }
}
