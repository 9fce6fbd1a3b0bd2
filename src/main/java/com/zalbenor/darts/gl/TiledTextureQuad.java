/*
 * Draws an upward-facing textured floor of unit tiles in the y = 0 plane. The constructor passes
 * one unit quad's geometry to the ShadowMesh upload methods and the bitmap to setBitmap, and
 * uploadTexture makes a repeating GL texture from it. renderShadowPass calls the parent's draw
 * once per tile on a shifted copy of the model matrix. The empty drawShadow and drawUnshadowed
 * leave that as the only drawing path.
 */
package com.zalbenor.darts.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class TiledTextureQuad extends ShadowMesh {

	/**
	 * Tile counts along x and z; fractional values round up, since the loops run while the counter
	 * is below them.
	 */
	private float width, height; 
	
	public TiledTextureQuad( float width, float height, Bitmap bitmap ) {
		
		super();
		
		this.width = width;
		this.height = height;
		
		this.uploadIndices( new short[]{
			0, 1, 2,
			1, 3, 2
		} );
		
		// With the indices above, both triangles wind counter-clockwise seen from above, matching
		// the +y normals.
		this.uploadVertices( new float[]{
				0.0f,   0.0f,   0.0f,
				0.0f,   0.0f,   1.0f,
				1.0f,   0.0f,   0.0f,
				1.0f,   0.0f,   1.0f
		} );
		
		this.uploadNormals( new float[]{
				0.0f,   1.0f,   0.0f,
				0.0f,   1.0f,   0.0f,
				0.0f,   1.0f,   0.0f,
				0.0f,   1.0f,   0.0f
		} );
		
		// s follows z, and t falls from 1 to 0 as x goes from 0 to 1, so each tile shows the
		// bitmap once.
		this.uploadTexCoords( new float[]{
				0.0f,   1.0f,
				1.0f,   1.0f,
				0.0f,   0.0f,
				1.0f,   0.0f
		} );
		
		this.setBitmap( bitmap );
		
	}

	/* (non-Javadoc)
	 * @see com.zalbenor.darts.gl.ShadowMesh#uploadTexture()
	 */
	@Override
	protected void uploadTexture() {
		// Skip the upload if the bitmap is missing or recycled.
		int textureIds[] = new int[1];
		
		if ( bitmap != null && ! bitmap.isRecycled() ) {
			
			GLES20.glGenTextures( 1, textureIds, 0 );
			// textureId changes only on this branch, so a null or recycled bitmap leaves its
			// earlier value in place.
			this.textureId = textureIds[0];
			
			GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureIds[0] );
			// Nearest minification uses no mipmaps, so the single level uploaded below makes the
			// texture complete.
			GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
			GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
			GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT );
			GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT );
			GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bitmap, 0 );
			
		}
	}

	/* (non-Javadoc)
	 * @see com.zalbenor.darts.gl.ShadowMesh#renderShadowPass(javax.microedition.khronos.opengles.GL10, int, float[], float[], float[], float[], float[], com.zalbenor.darts.gl.Renderable.Position, java.util.Vector)
	 */
	@Override
	public void renderShadowPass(GL10 gl, int shadowDepthTexture, float[] shadowProjMatrix,
			float[] shadowProjLightMatrix, float[] shadowViewMatrix,
			float[] shadowModelMatrix, float[] shadowLightMatrix, 
			Renderable.Position camera, Vector<Renderable.Vertex> lightLocations)
	{
		float[] translationMatrix = new float[16];
		float x,  y = 0;
		
		// Example: width 3 gives columns at x = 0, 1 and 2; the inner loop counts rows the same
		// way.
		for ( x = 0; x < width; x++ ) {
			// Starts each column from the caller's matrix so that z steps do not carry over
			// between columns.
			System.arraycopy( shadowModelMatrix, 0, translationMatrix, 0, 16 );
			Matrix.translateM( translationMatrix, 0, x, 0, 0 );

			for ( y = 0; y < height; y++ )
			{
				super.renderShadowPass( gl, shadowDepthTexture, shadowProjMatrix,
						shadowProjLightMatrix, shadowViewMatrix, translationMatrix,
						shadowLightMatrix, camera, lightLocations);
				// translateM multiplies on the right, so each one-unit step along z is taken in
				// the model's own axes.
				Matrix.translateM( translationMatrix, 0, 0, 0, 1 );
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.zalbenor.darts.gl.ShadowMesh#drawShadow(javax.microedition.khronos.opengles.GL10, 
	 * float[], float[])
	 */
	@Override
	public void drawShadow(GL10 gl, float[] projMatrix, float[] shadowViewMatrix) {
		// Shadow is drawn with renderShadowPass.
	}

	/* (non-Javadoc)
	 * @see com.zalbenor.darts.gl.ShadowMesh#drawUnshadowed(javax.microedition.khronos.opengles.GL10, float[], float[], float[])
	 */
	@Override
	public void drawUnshadowed(GL10 gl, float[] projMatrix, float[] viewMatrix,
			float[] modelMatrix) {
		// Drawn with renderShadowPass.
	}

}
