/*
 * Base for the scene's meshes. A subclass fills the index, vertex, normal and texture buffers and
 * a bitmap in its constructor; onSurfaceCreated then compiles both programs and uploads the
 * texture in the current GL context; and each frame drawShadow and draw render the buffers at the
 * bound target's position. The depth that drawShadow writes into the renderer's shadow map is what
 * the lit fragment shader samples as uDepthTex. The buffers stay on the Java side and are handed
 * to GL as client arrays on every draw.
 */
package com.zalbenor.darts.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.zalbenor.darts.item.Spatial;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A mesh drawn by two programs: program writes the light's depth into the shadow map (RGBA
 * packed, ES 2.0 has no depth textures), shadowProgram draws it textured and lit, dimmed where
 * the shadow map holds something nearer the light. The default draws are indexed triangles of
 * the upload* buffers.
 */
public abstract class ShadowMesh implements Renderable {

    /**
     * Fragment shaders use highp where the device supports it and mediump otherwise; the depth
     * packing and unpacking keep more digits with highp.
     */
    private static final String PRECISION =
            "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            "precision highp float;\n" +
            "#else\n" +
            "precision mediump float;\n" +
            "#endif\n";

    /**
     * vPosition carries the clip-space position so the fragment shader can divide by w itself.
     */
    private static final String DEPTH_VERTEX =
            "uniform mat4 uProjMatrix;\n" +
            "uniform mat4 uViewMatrix;\n" +
            "uniform mat4 uModelMatrix;\n" +
            "attribute vec3 aPosition;\n" +
            "varying vec4 vPosition;\n" +
            "void main() {\n" +
            "    vPosition = uProjMatrix * uViewMatrix * uModelMatrix * vec4(aPosition, 1.0);\n" +
            "    gl_Position = vPosition;\n" +
            "}\n";

    /**
     * Maps z/w from -1..1 to a depth d in 0..1 and splits d into base-255 digits. It takes the
     * fract of d times 1, 255, 65025 and 16581375, then subtracts from each channel the next one
     * over 255 so each keeps only its own digit, with alpha keeping the last. For d = 0.5 every
     * fract is 0.5, giving red, green and blue of 0.498 and alpha 0.5, which LIT_FRAGMENT's dot
     * decodes back to 0.5000.
     */
    private static final String DEPTH_FRAGMENT = PRECISION +
            "varying vec4 vPosition;\n" +
            "void main() {\n" +
            "    vec4 depth = fract((vPosition.z / vPosition.w * 0.5 + 0.5)\n" +
            "            * vec4(1.0, 255.0, 65025.0, 16581375.0));\n" +
            "    gl_FragColor = depth - depth.yzww * vec4(1.0 / 255.0, 1.0 / 255.0, 1.0 / 255.0, 0.0);\n" +
            "}\n";

    /**
     * Computes Blinn-Phong terms per vertex. Diffuse is the cosine between the normal and the
     * light direction, and specular is the halfway cosine raised to the power 10, both clamped at
     * 0. The model matrix is applied to normals with w 0, so the translation that atTarget adds
     * leaves them unchanged; vLightPosition sends the same world point through the light's
     * matrices.
     */
    private static final String LIT_VERTEX =
            "uniform mat4 uProjMatrix;\n" +
            "uniform mat4 uViewMatrix;\n" +
            "uniform mat4 uModelMatrix;\n" +
            "uniform mat4 uProjLightMatrix;\n" +
            "uniform mat4 uLightMatrix;\n" +
            "uniform vec3 uLightLocation;\n" +
            "uniform vec3 uCamera;\n" +
            "attribute vec3 aPosition;\n" +
            "attribute vec3 aNormal;\n" +
            "attribute vec2 aCoordinate;\n" +
            "varying vec2 vCoordinate;\n" +
            "varying vec4 vLightPosition;\n" +
            "varying float vDiffuse;\n" +
            "varying float vSpecular;\n" +
            "void main() {\n" +
            "    vec4 world = uModelMatrix * vec4(aPosition, 1.0);\n" +
            "    gl_Position = uProjMatrix * uViewMatrix * world;\n" +
            "    vLightPosition = uProjLightMatrix * uLightMatrix * world;\n" +
            "    vec3 normal = normalize((uModelMatrix * vec4(aNormal, 0.0)).xyz);\n" +
            "    vec3 light = normalize(uLightLocation - world.xyz);\n" +
            "    vec3 halfway = normalize(light + normalize(uCamera - world.xyz));\n" +
            "    vDiffuse = max(dot(normal, light), 0.0);\n" +
            "    vSpecular = pow(max(dot(normal, halfway), 0.0), 10.0);\n" +
            "    vCoordinate = aCoordinate;\n" +
            "}\n";

    /**
     * Turns the light-space position into shadow-map coordinates and a depth in 0..1 and compares
     * them with the decoded map; the 0.002 bias keeps a surface from shadowing itself. Lit
     * fragments get 0.4 + 0.6 × diffuse of the texture colour plus 0.3 × specular in white;
     * shadowed fragments keep only the 0.4 ambient. For example, diffuse 0.5 gives 0.7 of the
     * texture colour when lit and 0.4 when shadowed, and texture alpha passes through unchanged.
     */
    private static final String LIT_FRAGMENT = PRECISION +
            "uniform sampler2D uTexture;\n" +
            "uniform sampler2D uDepthTex;\n" +
            "varying vec2 vCoordinate;\n" +
            "varying vec4 vLightPosition;\n" +
            "varying float vDiffuse;\n" +
            "varying float vSpecular;\n" +
            "void main() {\n" +
            "    vec3 p = vLightPosition.xyz / vLightPosition.w * 0.5 + 0.5;\n" +
            "    float depth = dot(texture2D(uDepthTex, p.xy),\n" +
            "            vec4(1.0, 1.0 / 255.0, 1.0 / 65025.0, 1.0 / 16581375.0));\n" +
            // Only what the light's frustum sees can be in shadow.
            "    bool seen = vLightPosition.w > 0.0\n" +
            "            && all(greaterThan(p.xy, vec2(0.0))) && all(lessThan(p.xy, vec2(1.0)));\n" +
            "    float lit = seen && p.z - 0.002 > depth ? 0.0 : 1.0;\n" +
            "    vec4 color = texture2D(uTexture, vCoordinate);\n" +
            "    gl_FragColor = vec4(color.rgb * (0.4 + 0.6 * vDiffuse * lit)\n" +
            "            + vec3(0.3 * vSpecular * lit), color.a);\n" +
            "}\n";

    /**
     * Despite its name this is the depth program used by drawUnshadowed; the four fields below
     * hold its locations.
     */
    protected int program;
    protected int projMatrixLoc;
    protected int viewMatrixLoc;
    protected int modelMatrixLoc;
    protected int positionLoc;

    /**
     * The lit program used by renderShadowPass; the fields down to coordinateLoc hold its
     * locations.
     */
    protected int shadowProgram;
    protected int shadowProjMatrixLoc;
    protected int shadowProjLightMatrixLoc;
    protected int shadowViewMatrixLoc;
    protected int shadowLightMatrixLoc;
    protected int shadowModelMatrixLoc;
    protected int lightLocation;
    protected int cameraLocation;
    protected int textureLoc;
    protected int depthTextureLoc;
    protected int shadowPositionLoc;
    protected int normalLoc;
    protected int coordinateLoc;

    protected Bitmap bitmap;
    /**
     * -1 means no texture was uploaded. renderShadowPass then draws nothing while drawUnshadowed
     * still draws, so an untextured mesh casts shadows without being seen.
     */
    protected int textureId = -1;

    /**
     * Lit sources, replaceable through setShaderSources; the depth sources are fixed.
     */
    private String vertexSource = LIT_VERTEX;
    private String fragmentSource = LIT_FRAGMENT;
    private ShortBuffer indices;
    private FloatBuffer vertices;
    private FloatBuffer normals;
    private FloatBuffer texCoords;
    /**
     * The object whose position atTarget translates to; when it is null the mesh is drawn at the
     * origin.
     */
    private Spatial target;

    /** Replaces shadowProgram's sources; they are compiled in onSurfaceCreated. */
    public void setShaderSources(String vertex, String fragment) {
        // Replacement sources must declare the same uniform and attribute names, because
        // onSurfaceCreated looks them up by name; an absent uniform gets location -1, which
        // glUniform calls ignore.
        vertexSource = vertex;
        fragmentSource = fragment;
    }

    public void uploadIndices(short[] values) {
        // Direct, native-order memory so GL can read it as a client array, with the position reset
        // to 0 after the put so reads start at the first index. indices.capacity() later serves as
        // the element count, for example 6 for a quad.
        indices = ByteBuffer.allocateDirect(values.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indices.put(values).position(0);
    }

    public void uploadVertices(float[] values) {
        vertices = toFloatBuffer(values);
    }

    public void uploadNormals(float[] values) {
        normals = toFloatBuffer(values);
    }

    public void uploadTexCoords(float[] values) {
        texCoords = toFloatBuffer(values);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private static FloatBuffer toFloatBuffer(float[] values) {
        // Four bytes per float, direct and native-order like the index buffer.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    protected void uploadTexture() {
        // Clamped edges are the default; PlateMesh overrides this to repeat.
        uploadTexture(GLES20.GL_CLAMP_TO_EDGE);
    }

    /** Uploads bitmap, if any, into a new textureId with the given wrap mode. */
    protected void uploadTexture(int wrap) {
        if (bitmap == null) {
            return;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // No mipmaps are built, so the minifying filter must be a non-mipmap one or the texture
        // would be incomplete.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
        // Uploads into whatever texture is bound on the currently active unit.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    private static int link(String vertex, String fragment) {
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertex);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragment);
        int linked = GLES20.glCreateProgram();
        GLES20.glAttachShader(linked, vertexShader);
        GLES20.glAttachShader(linked, fragmentShader);
        GLES20.glLinkProgram(linked);
        // Attached shaders are only marked for deletion here; GL frees them together with the
        // program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return linked;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void init(GL10 gl) {
        // Same as a surface creation; onSurfaceCreated does not use the config.
        onSurfaceCreated(gl, null);
    }

    /** Builds both programs and the texture in the current context. */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Every call makes new programs and looks up new locations, as needed after the context is
        // lost; release deletes the current ones.
        program = link(DEPTH_VERTEX, DEPTH_FRAGMENT);
        projMatrixLoc = GLES20.glGetUniformLocation(program, "uProjMatrix");
        viewMatrixLoc = GLES20.glGetUniformLocation(program, "uViewMatrix");
        modelMatrixLoc = GLES20.glGetUniformLocation(program, "uModelMatrix");
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");

        shadowProgram = link(vertexSource, fragmentSource);
        shadowProjMatrixLoc = GLES20.glGetUniformLocation(shadowProgram, "uProjMatrix");
        shadowProjLightMatrixLoc = GLES20.glGetUniformLocation(shadowProgram, "uProjLightMatrix");
        shadowViewMatrixLoc = GLES20.glGetUniformLocation(shadowProgram, "uViewMatrix");
        shadowLightMatrixLoc = GLES20.glGetUniformLocation(shadowProgram, "uLightMatrix");
        shadowModelMatrixLoc = GLES20.glGetUniformLocation(shadowProgram, "uModelMatrix");
        lightLocation = GLES20.glGetUniformLocation(shadowProgram, "uLightLocation");
        cameraLocation = GLES20.glGetUniformLocation(shadowProgram, "uCamera");
        textureLoc = GLES20.glGetUniformLocation(shadowProgram, "uTexture");
        depthTextureLoc = GLES20.glGetUniformLocation(shadowProgram, "uDepthTex");
        shadowPositionLoc = GLES20.glGetAttribLocation(shadowProgram, "aPosition");
        normalLoc = GLES20.glGetAttribLocation(shadowProgram, "aNormal");
        coordinateLoc = GLES20.glGetAttribLocation(shadowProgram, "aCoordinate");

        // Also creates textureId, or leaves it at -1 when no bitmap is set.
        uploadTexture();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    public void release(GL10 gl) {
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteProgram(shadowProgram);
        if (textureId != -1) {
            // Reset to -1 so a later lit draw is skipped instead of using a deleted id.
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }

    /** Lit draw: the texture on unit 0, the shadow map on unit 1. Nothing without a texture. */
    public void renderShadowPass(GL10 gl, int shadowTex, float[] proj, float[] projLight,
            float[] view, float[] model, float[] lightView,
            Renderable.Position camera, Vector<Renderable.Vertex> lights) {
        if (textureId == -1) {
            return;
        }
        GLES20.glUseProgram(shadowProgram);
        GLES20.glUniformMatrix4fv(shadowProjMatrixLoc, 1, false, proj, 0);
        GLES20.glUniformMatrix4fv(shadowProjLightMatrixLoc, 1, false, projLight, 0);
        GLES20.glUniformMatrix4fv(shadowViewMatrixLoc, 1, false, view, 0);
        GLES20.glUniformMatrix4fv(shadowLightMatrixLoc, 1, false, lightView, 0);
        GLES20.glUniformMatrix4fv(shadowModelMatrixLoc, 1, false, model, 0);
        GLES20.glUniform3f(cameraLocation, camera.coords[0], camera.coords[1], camera.coords[2]);
        // uLightLocation is a single vec3, so each pass of this loop replaces it and the shader
        // uses the last light in lights; an empty list keeps the program's earlier value.
        for (Renderable.Vertex light : lights) {
            GLES20.glUniform3f(lightLocation, light.coords[0], light.coords[1], light.coords[2]);
        }
        // The mesh texture goes on unit 0 and the shadow map on unit 1, and the sampler uniforms
        // name those units; GL_TEXTURE1 stays active afterwards.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(textureLoc, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glUniform1i(depthTextureLoc, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowTex);

        GLES20.glEnableVertexAttribArray(shadowPositionLoc);
        GLES20.glVertexAttribPointer(shadowPositionLoc, 3, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(normalLoc);
        GLES20.glVertexAttribPointer(normalLoc, 3, GLES20.GL_FLOAT, false, 0, normals);
        GLES20.glEnableVertexAttribArray(coordinateLoc);
        GLES20.glVertexAttribPointer(coordinateLoc, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        // Client-side arrays: GL reads vertices, normals, texCoords and indices straight from the
        // buffers during this call.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_SHORT, indices);
        // Disabled again so the next program does not read this mesh's arrays.
        GLES20.glDisableVertexAttribArray(shadowPositionLoc);
        GLES20.glDisableVertexAttribArray(normalLoc);
        GLES20.glDisableVertexAttribArray(coordinateLoc);
        GLES20.glUseProgram(0);
    }

    /** Depth draw: positions only. */
    public void drawUnshadowed(GL10 gl, float[] proj, float[] view, float[] model) {
        // Run while the shadow framebuffer is bound, this writes the packed depth produced by
        // DEPTH_FRAGMENT.
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(projMatrixLoc, 1, false, proj, 0);
        GLES20.glUniformMatrix4fv(viewMatrixLoc, 1, false, view, 0);
        GLES20.glUniformMatrix4fv(modelMatrixLoc, 1, false, model, 0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_SHORT, indices);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glUseProgram(0);
    }

    @Override
    public void bind(Spatial target) {
        this.target = target;
    }

    @Override
    public void draw(GL10 gl, int shadowTex, float[] proj, float[] lightProj, float[] view,
            float[] lightView, Position camera, Vector<Vertex> lights) {
        renderShadowPass(gl, shadowTex, proj, lightProj, view, atTarget(), lightView, camera, lights);
    }

    @Override
    public void drawShadow(GL10 gl, float[] proj, float[] view) {
        drawUnshadowed(gl, proj, view, atTarget());
    }

    private float[] atTarget() {
        // A new matrix on each call, holding only the target's translation; no rotation is applied
        // here.
        float[] model = new float[16];
        Matrix.setIdentityM(model, 0);
        if (target != null) {
            Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
        }
        return model;
    }
}
