/*
 * Builds a cone-shaped mesh: the side strip joins an apex at (0, height, 0) to a rim of the given
 * radius at y=0, and a triangle fan closes the base at y=0. The constructor fills six direct
 * buffers once through buildGeometry, and uploadTexture later creates GL textures for the side and
 * cap bitmaps. renderShadowPass selects shadowProgram and looks up the locations that drawSide and
 * drawCap then read, so those draws only work inside it. drawUnshadowed feeds positions alone to
 * program, and release deletes both textures and sets their names back to -1.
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

public class CylinderWithBottom extends ShadowMesh {

    private float radius = 1f;			//The radius of the cylinder
    private int segments = 12;			//The number of segments for the side strip and bottom fan
    private float height;				//The height of the cylinder
    protected FloatBuffer sideVertices = null;		//Buffer for the vertices of the side
    protected FloatBuffer sideNormals = null; 		//Buffer for the normals of the side
    protected FloatBuffer sideTexCoords = null;		//Buffer for texture coordinates of the side
    protected FloatBuffer capVertices = null;		//Buffer for the vertices of the bottom
    protected FloatBuffer capNormals = null; 		//Buffer for the normals of the bottom
    protected FloatBuffer capTexCoords = null;		//Buffer for texture coordinates of the bottom
    protected Bitmap sideBitmap = null;				//The bitmap for texturing the side of the cylinder
    protected Bitmap capBitmap = null;				//The bitmap for texturing the bottom of the cylinder
    /**
     * Texture names start at -1, meaning not uploaded. drawSide and drawCap each return without
     * drawing while their name is -1.
     */
    protected int sideTexture = -1;
    protected int capTexture = -1;

    /**
     * Every field buildGeometry reads is set before it runs, and no GL call is made here. A
     * segments value of 0 makes every angle NaN, and a negative value makes the array sizes
     * negative.
     */
    public CylinderWithBottom(float radius, float height, int segments, Bitmap sideBitmap, Bitmap capBitmap) {
        this.radius = radius;
        this.segments = segments;
        this.height = height;
        this.sideBitmap = sideBitmap;
        this.capBitmap = capBitmap;
        this.buildGeometry();
    }


    /**
     * Convenience routine to convert a float array into a FloatBuffer.
     *
     * @param array The input float array
     * @return a new FloatBuffer
     */
    private FloatBuffer toFloatBuffer(float[] array) {
        // GL reads vertex data from direct, native-order memory. The capacity is array.length * 32
        // bytes, and only the first array.length floats are filled.
        ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4 * 8 );
        bb.order( ByteOrder.nativeOrder() );
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(array);
        // The buffer is rewound because glVertexAttribPointer starts reading at the buffer's
        // current position.
        fb.position(0);
        return fb;
    }

    @Override
    protected void uploadTexture() {
        // Nothing is textured without a usable sideBitmap: both texture fields stay -1 and the
        // textured draws are skipped. Otherwise both names are generated and both bitmaps are
        // uploaded; a null or recycled capBitmap keeps capTexture at -1, so the cap is not drawn.
        if(sideBitmap == null || sideBitmap.isRecycled()) {
            return;
        }

        int textureNames[] = new int[2];
        GLES20.glGenTextures(2, textureNames, 0);
        sideTexture = textureNames[0];
        capTexture = (capBitmap == null || capBitmap.isRecycled()) ? -1 : textureNames[1];
        Bitmap textureBitmap[] = {sideBitmap, capBitmap};
        for(int i = 0; i < textureNames.length; i++) {
            if(textureBitmap[i] == null || textureBitmap[i].isRecycled()) {
                continue;
            }
            // The texture must be bound before its filter and wrap settings are set, since they
            // apply to the bound texture.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureNames[i]);
            GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
            // A NEAREST min filter needs no mipmaps, so uploading level 0 alone makes the texture
            // usable.
            GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
            GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
            GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap[i], 0);
        }
    }

    /**
     * Draw the bottom of the cylinder.
     *
     * @param gl The GL interface.
     */
    protected void drawCap(GL10 gl, int shadowDepthTextureId) {
        // With no cap texture the base is skipped in this pass, while drawCapDepth still draws it.
        if(capTexture == -1) {
            return;
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Unit 0 holds the cap texture and unit 1 the shadow depth texture. textureLoc and
        // depthTextureLoc come from renderShadowPass, so this method only works when called from
        // there.
        GLES20.glUniform1i(textureLoc, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, capTexture);
        //因为shader中Sampler2D是两个，所以需要指定哪个是对应的Texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        //注意这里需要重新绑定一个depth texture
        GLES20.glUniform1i(depthTextureLoc, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowDepthTextureId);
        GLES20.glEnableVertexAttribArray(shadowPositionLoc);
        GLES20.glVertexAttribPointer(shadowPositionLoc, 3, GLES20.GL_FLOAT, false, 0, capVertices);
        GLES20.glEnableVertexAttribArray(normalLoc);
        GLES20.glVertexAttribPointer(normalLoc, 3, GLES20.GL_FLOAT, false, 0, capNormals);
        GLES20.glEnableVertexAttribArray(coordinateLoc);
        GLES20.glVertexAttribPointer(coordinateLoc, 2, GLES20.GL_FLOAT, false, 0, capTexCoords);
        // The fan has segments + 2 vertices: the centre plus a closed ring of segments + 1 rim
        // points. With 12 segments that is 14 vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, segments + 2);
        GLES20.glDisableVertexAttribArray(shadowPositionLoc);
        GLES20.glDisableVertexAttribArray(normalLoc);
        GLES20.glDisableVertexAttribArray(coordinateLoc);
    }


    @Override
    public void renderShadowPass(GL10 gl, int shadowDepthTextureId, float[] projMatrix, float[] projLightMatrix,
                                 float[] viewMatrix, float[] modelMatrix, float[] lightMatrix, Position camera, Vector<Vertex> lightSources) {
        // Locations are looked up again on every call and kept in fields that drawSide and drawCap
        // read, so they must be set before those draws.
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
        // Without a usable side bitmap, uploadTexture gives no names at all, so neither the side
        // nor the cap is drawn here.
        this.drawSide(gl, shadowDepthTextureId);
        this.drawCap(gl, shadowDepthTextureId);
        GLES20.glUseProgram(0);
    }

    @Override
    public void drawUnshadowed(GL10 gl, float[] projMatrix, float[] viewMatrix, float[] modelMatrix) {
        // This is a position-only pass: it sets the three matrices and aPosition, then draws the
        // side and cap whatever their texture names.
        GLES20.glUseProgram(this.program);
        projMatrixLoc = GLES20.glGetUniformLocation(this.program, "uProjMatrix");
        viewMatrixLoc = GLES20.glGetUniformLocation(this.program, "uViewMatrix");
        modelMatrixLoc = GLES20.glGetUniformLocation(this.program, "uModelMatrix");
        positionLoc = GLES20.glGetAttribLocation(this.program, "aPosition");
        GLES20.glUniformMatrix4fv(projMatrixLoc, 1, false, projMatrix, 0);
        GLES20.glUniformMatrix4fv(viewMatrixLoc, 1, false, viewMatrix, 0);
        GLES20.glUniformMatrix4fv(modelMatrixLoc, 1, false, modelMatrix, 0);
        this.drawSideDepth(gl, projMatrix, viewMatrix);
        this.drawCapDepth(gl, projMatrix, viewMatrix);
        GLES20.glUseProgram(0);
    }

    protected void buildGeometry() {
        // The strip pairs each of the segments + 1 rim points with one apex vertex, giving 26
        // vertices for 12 segments.
        float sideVertCoords[] = new float[(segments * 2 + 2) * 3];
        float sideTexColorCoords[] = new float[(segments * 2 + 2) * 2];
        float sideNormalCoords[] = new float[(segments * 2 + 2) * 3];
        // The base fan is one centre plus segments + 1 rim points.
        float capVertCoords[] = new float[(segments + 2) * 3];
        float capTexColorCoords[] = new float[(segments + 2) * 2];
        float capNormalCoords[] = new float[(segments + 2) * 3];

        // 下面部分是圆锥的底面，法向量为0, -1, 0
        capVertCoords[0] = 0f;	//Put center of circle at origin
        capVertCoords[1] = 0f;
        capVertCoords[2] = 0f;
        capNormalCoords[0] = 0f;
        capNormalCoords[1] = -1f;
        capNormalCoords[2] = 0f;
        capTexColorCoords[0] = 0.5f;
        capTexColorCoords[1] = 0.5f;

        // i runs up to segments inclusive, so the last rim point repeats the first at angle 2π and
        // closes both the strip and the fan.
        for(int i = 0; i <= segments; i++) {
            float angle = (float)(Math.PI * 2f * (float)i / (float)segments);
            float cos = (float)Math.cos(angle);
            // z component runs opposite to the angle
            float sin = -(float)Math.sin(angle);

            // Every even side vertex is the same apex point, while odd ones walk the rim at y=0.
            // Each strip triangle therefore has a corner at the apex, and 12 segments give 13 apex
            // copies and 13 rim points.
            sideVertCoords[i * 6 + 0] = 0.0f;
            sideVertCoords[i * 6 + 1] = height;
            sideVertCoords[i * 6 + 2] = 0.0f;
            // Each apex copy takes the horizontal direction of the rim point it is paired with, so
            // its normal differs around the apex. These normals have length radius and y=0.
            sideNormalCoords[i * 6 + 0] = radius * cos;
            sideNormalCoords[i * 6 + 1] = 0.0f;
            sideNormalCoords[i * 6 + 2] = radius * sin;
            // u runs from 0 to 1 around the side, with v=0 at the apex and v=1 on the rim. With 12
            // segments, i=6 gives u=0.5.
            sideTexColorCoords[i * 4 + 0] = (float)i / (float)segments;
            sideTexColorCoords[i * 4 + 1] = 0.0f;
            sideVertCoords[i * 6 + 3] = radius * cos;
            sideVertCoords[i * 6 + 4] = 0.0f;
            sideVertCoords[i * 6 + 5] = radius * sin;
            sideNormalCoords[i * 6 + 3] = radius * cos;
            sideNormalCoords[i * 6 + 4] = 0.0f;
            sideNormalCoords[i * 6 + 5] = radius * sin;
            sideTexColorCoords[i * 4 + 2] = (float)i / (float)segments;
            sideTexColorCoords[i * 4 + 3] = 1.0f;
            // The index i*3+3 equals (i+1)*3, so rim points follow the centre slot. Negating x
            // mirrors the rim, so the fan goes round the circle in the opposite direction to the
            // side strip's rim points.
            capVertCoords[i * 3 + 3] = -radius * cos;
            capVertCoords[i * 3 + 4] = 0.0f;
            capVertCoords[i * 3 + 5] = radius * sin;
            capNormalCoords[i * 3 + 3] = 0.0f;
            capNormalCoords[i * 3 + 4] = -1f;
            capNormalCoords[i * 3 + 5] = 0.0f;
            // Maps the unit circle into [0,1]. At angle π, cos=-1 and sin=0 give (0, 0.5).
            capTexColorCoords[i * 2 + 2] = (cos + 1f) / 2.0f;
            capTexColorCoords[i * 2 + 3] = (sin + 1f) / 2.0f;
        }

        // The buffers are built once here and are only read by the draw methods afterwards.
        this.sideVertices = this.toFloatBuffer(sideVertCoords);
        this.sideNormals = this.toFloatBuffer(sideNormalCoords);
        this.sideTexCoords = this.toFloatBuffer(sideTexColorCoords);
        this.capVertices = this.toFloatBuffer(capVertCoords);
        this.capNormals = this.toFloatBuffer(capNormalCoords);
        this.capTexCoords = this.toFloatBuffer(capTexColorCoords);
    }

    @Override
    public void release(GL10 gl) {
        super.release(gl);
        // sideTexture doubles as the marker that names were generated, so the textures are deleted
        // only once; both go back to -1, so nothing binds a deleted name.
        if(sideTexture != -1) {
            int textureNames[] = {sideTexture, capTexture};
            GLES20.glDeleteTextures(2, textureNames, 0);
            sideTexture = -1;
            capTexture = -1;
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
        // triangles that all meet at the apex.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, segments * 2 + 2);
        GLES20.glDisableVertexAttribArray(shadowPositionLoc);
        GLES20.glDisableVertexAttribArray(normalLoc);
        GLES20.glDisableVertexAttribArray(coordinateLoc);
    }

    protected void drawCapDepth(GL10 gl, float[] projMatrix, float[] viewMatrix) {
        // Reads positionLoc from drawUnshadowed's lookup on program. Only positions are fed, and
        // the cap is drawn whether or not capTexture exists.
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, capVertices);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, segments + 2);
        GLES20.glDisableVertexAttribArray(positionLoc);
    }

    protected void drawSideDepth(GL10 gl, float[] projMatrix, float[] viewMatrix) {
        // The strip's vertex count, segments * 2 + 2, matches the one drawSide uses.
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, sideVertices);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, segments * 2 + 2);
        GLES20.glDisableVertexAttribArray(positionLoc);
    }

}
