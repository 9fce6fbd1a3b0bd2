/*
 * Builds and draws a textured UV sphere of the given radius, centred on the origin. buildSphere
 * runs once from the constructor and fills three parallel lists with one buffer per latitude band:
 * positions, normals (the same values) and texture coordinates. Each band is a triangle strip of
 * slices + 1 upper/lower vertex pairs. renderShadowPass binds the mesh texture and the shadow
 * depth map, sets the matrix, camera and light uniforms, and draws every band with all three
 * attributes, but only once textureId is not -1. drawUnshadowed draws the same strips with
 * positions alone.
 */
package com.zalbenor.darts.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class TexturedSphere extends ShadowMesh {

	/**
	 * Scales every generated vertex; the constructor replaces this default before buildSphere
	 * runs.
	 */
	private float radius                  = 1.0f;
	/**
	 * Longitude steps per band and the divisor of the latitude step; it also fixes the band count
	 * and the strip length.
	 */
	private int   slices                  = 12;
	
	/**
	 * Parallel lists indexed by band; the draw loops read indices 0 through slices, so each list
	 * must hold slices + 1 entries.
	 */
	private Vector<FloatBuffer> positionBuffers = new Vector<FloatBuffer>();
	private Vector<FloatBuffer> normalBuffers = new Vector<FloatBuffer>();
	private Vector<FloatBuffer> texCoordBuffers = new Vector<FloatBuffer>();
	
	/**
	 * Assigns the bitmap field directly rather than through setBitmap, then builds every band's
	 * buffers before returning.
	 */
	public TexturedSphere( float radius, int slices, Bitmap bitmap ) {
		
		this.radius = radius;
		this.slices = slices;
		this.bitmap = bitmap;
		
		this.buildSphere();
	
	}
	
	// Wraps an array in a direct, native-order float buffer.
	private FloatBuffer toFloatBuffer( float[] a ) {
		// GL reads client-side arrays through these buffers, so they must be direct and use the
		// platform byte order.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect( a.length * 4 * 8 );
		byteBuffer.order( ByteOrder.nativeOrder() );
		FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put( a );
		// Rewinds after put so that GL reads from the first float.
		floatBuffer.position( 0 );
		return floatBuffer;
	}
	
	
	@Override
	public void renderShadowPass(
			GL10 gl, int shadowMap, float[] shadowProjMatrix, 
			float[] shadowProjLightMatrix, float[] shadowViewMatrix,
			float[] shadowModelMatrix, float[] shadowLightMatrix, 
			Renderable.Position camera, Vector<Renderable.Vertex> lightLocations
			)
	{
		// Skips the whole pass while no texture id has been assigned.
		if ( textureId != -1 ) {
		
			// Bind shader. ---------------------------------------------------------------------
			GLES20.glUseProgram( shadowProgram );

			// Locate matrices. -----------------------------------------------------------------
			
			// Get location handles.
			shadowProjMatrixLoc            = GLES20.glGetUniformLocation( shadowProgram, "uProjMatrix" );
			shadowProjLightMatrixLoc       = GLES20.glGetUniformLocation( shadowProgram, "uProjLightMatrix" );
			shadowViewMatrixLoc            = GLES20.glGetUniformLocation( shadowProgram, "uViewMatrix" );
			shadowLightMatrixLoc           = GLES20.glGetUniformLocation( shadowProgram, "uLightMatrix" );
			shadowModelMatrixLoc           = GLES20.glGetUniformLocation( shadowProgram, "uModelMatrix" );
			lightLocation           = GLES20.glGetUniformLocation( shadowProgram, "uLightLocation" );
			cameraLocation     = GLES20.glGetUniformLocation( shadowProgram, "uCamera" );
			// uTexture and uDepthTex are samplers; the values set below are texture unit numbers,
			// not texture ids.
			textureLoc                     = GLES20.glGetUniformLocation( shadowProgram, "uTexture" );
			depthTextureLoc                = GLES20.glGetUniformLocation( shadowProgram, "uDepthTex" );

			// Locate per-vertex attributes.
			shadowPositionLoc              = GLES20.glGetAttribLocation( shadowProgram, "aPosition" );
			normalLoc                      = GLES20.glGetAttribLocation( shadowProgram, "aNormal" );
			coordinateLoc                  = GLES20.glGetAttribLocation( shadowProgram, "aCoordinate" );
	
			// Set matrices.
			GLES20.glUniformMatrix4fv( shadowProjMatrixLoc, 1, false, shadowProjMatrix, 0 );
			GLES20.glUniformMatrix4fv( shadowProjLightMatrixLoc, 1, false, shadowProjLightMatrix, 0 );
			GLES20.glUniformMatrix4fv( shadowViewMatrixLoc, 1, false, shadowViewMatrix, 0 );
			GLES20.glUniformMatrix4fv( shadowLightMatrixLoc, 1, false, shadowLightMatrix, 0 );
			GLES20.glUniformMatrix4fv( shadowModelMatrixLoc, 1, false, shadowModelMatrix, 0 );
			
			// Set camera location.
			GLES20.glUniform3f( cameraLocation, camera.coords[0], camera.coords[1], camera.coords[2] );
			// Set light locations.
			for ( int i = 0; i < lightLocations.size(); i++ ) {
				Renderable.Vertex location = lightLocations.get( i );
				GLES20.glUniform3f( lightLocation, location.coords[0], location.coords[1], location.coords[2] );
			}

			// Set up textures. ---------------------------------------------------------------

			// Bind diffuse light texture to channel 0.
			GLES20.glActiveTexture    ( GLES20.GL_TEXTURE0 );
			// Unit 0 holds the mesh bitmap; glUniform1i applies to shadowProgram because it is the
			// current program.
			GLES20.glUniform1i        ( textureLoc, 0 );
			GLES20.glBindTexture      ( GLES20.GL_TEXTURE_2D, textureId );

			// Bind depth texture to channel 1.
			GLES20.glActiveTexture    ( GLES20.GL_TEXTURE1 );
			GLES20.glUniform1i        ( depthTextureLoc, 1 );
			// The depth map arrives as shadowMap, a texture name, and is read from unit 1.
			GLES20.glBindTexture      ( GLES20.GL_TEXTURE_2D, shadowMap );

			// Set per-vertex data.-----------------------------------------------------------
			for ( int i = 0; i <= slices; i++ ) {

				GLES20.glEnableVertexAttribArray( shadowPositionLoc );
				// Each band has its own buffers, so the pointers are set again before each strip
				// is drawn. The count slices*2 + 2 is one upper and one lower vertex for each of
				// the slices + 1 longitudes.
				GLES20.glVertexAttribPointer( shadowPositionLoc, 3, GLES20.GL_FLOAT, false, 0, positionBuffers.get( i ) );
				GLES20.glEnableVertexAttribArray( normalLoc );
				GLES20.glVertexAttribPointer( normalLoc, 3, GLES20.GL_FLOAT, false, 0, normalBuffers.get( i ) );
				GLES20.glEnableVertexAttribArray( coordinateLoc );
				GLES20.glVertexAttribPointer( coordinateLoc, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffers.get( i ) );

				// Render triangles.
				GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, slices*2 + 2 );
				GLES20.glDisableVertexAttribArray( shadowPositionLoc );
				GLES20.glDisableVertexAttribArray( normalLoc );
				GLES20.glDisableVertexAttribArray( coordinateLoc );
			}

			// Unbinds the program; the textures stay bound on units 0 and 1, with unit 1 left
			// active.
			GLES20.glUseProgram( 0 );
		}
	}
	
	@Override
	public void drawUnshadowed(GL10 gl, float[] projMatrix,
			float[] viewMatrix, float[] modelMatrix)
	{
		// Bind shader. ------------------------
		GLES20.glUseProgram( program );
		
		// Locate matrices. -----------------------------------------------------------------

		// Get location handles.
		projMatrixLoc                  = GLES20.glGetUniformLocation( program, "uProjMatrix" );
		viewMatrixLoc                  = GLES20.glGetUniformLocation( program, "uViewMatrix" );
		modelMatrixLoc                 = GLES20.glGetUniformLocation( program, "uModelMatrix" );
		// Only aPosition is fed on this path; no normal, texture coordinate or sampler is set.
		positionLoc                    = GLES20.glGetAttribLocation( program, "aPosition" );

		// Set matrices.    -----------------------------------------------------------------
		GLES20.glUniformMatrix4fv( projMatrixLoc, 1, false, projMatrix, 0 );
		GLES20.glUniformMatrix4fv( viewMatrixLoc, 1, false, viewMatrix, 0 );
		GLES20.glUniformMatrix4fv( modelMatrixLoc, 1, false, modelMatrix, 0 );

		// Set per-vertex data.-----------------------------------------------------------
		for ( int i = 0; i <= slices; i++ ) {
			
			GLES20.glEnableVertexAttribArray( positionLoc );
			GLES20.glVertexAttribPointer( positionLoc, 3, GLES20.GL_FLOAT, false, 0, positionBuffers.get( i ) );

			// Render triangles.
			GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, slices*2 + 2 );
			GLES20.glDisableVertexAttribArray( positionLoc );
		}
		
		GLES20.glUseProgram( 0 );
	}

	/**
	 * Build the sphere's triangle-strip buffers.
	 */
	protected void buildSphere()
	{		
		float[] positions;
		float[] texCoords;

		// Sphere vertex locations and texture coordinates.
		for (int i = 0; i <= slices; i++) {
			// Latitude starts at +pi/2 (north pole) and drops by pi/slices per band. lat1 is the
			// band's upper edge and lat2 its lower edge; with slices = 12 and i = 0 they are 90
			// and 75 degrees.
			float lat1 = (float) (.5*Math.PI - Math.PI*(i + 0)/slices);
			float lat2 = (float) (.5*Math.PI - Math.PI*(i + 1)/slices);

			// Six position floats per longitude (upper vertex, then lower) and four texture
			// floats; with slices = 12 that is 78 and 52.
			positions = new float[6 * (slices + 1)];
			texCoords = new float[4 * (slices + 1)];

			for (int j = 0; j <= slices; j++) {
				// j = slices gives 2π, the same point as j = 0 but with s = 1, so the strip closes
				// and the texture spans the full 0 to 1 around the band.
				float angle = (float) (2*Math.PI*j/slices);

				positions[6*j + 0] = (float) (Math.cos(lat1)*Math.cos(angle)) * radius;
				positions[6*j + 1] = (float) Math.sin(lat1) * radius;
				// Negating z makes an increasing angle move from +x toward −z; at j = 0 the vertex
				// is (r·cos lat, r·sin lat, 0).
				positions[6*j + 2] = radius * (float) -(Math.cos(lat1)*Math.sin(angle));
				texCoords[4*j + 0] = (float) j/slices;
				// t = i/slices is 0 at the north-pole edge of the first band and grows going
				// south.
				texCoords[4*j + 1] = (float) i/slices;

				// The second vertex of each pair lies on the band's lower edge, so the strip
				// zigzags between the two latitudes.
				positions[6*j + 3] = (float) (Math.cos(lat2)*Math.cos(angle)) * radius;
				positions[6*j + 4] = (float) Math.sin(lat2) * radius;
				positions[6*j + 5] = radius * (float) -(Math.cos(lat2)*Math.sin(angle));
				texCoords[4*j + 2] = (float) j/slices;
				texCoords[4*j + 3] = (float) (i + 1)/slices;
			}

			positionBuffers.add( toFloatBuffer( positions ) );
			// Positions double as normals because each point of an origin-centred sphere lies
			// along its outward normal, scaled by radius.
			normalBuffers.add( toFloatBuffer( positions ) );
			texCoordBuffers.add( toFloatBuffer( texCoords ) );
		}
	}
}
