package com.zalbenor.darts.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A flat fan of triangles from the origin through the control points. It is drawn twice: once as
 * given with the set normal, and once in reverse order with the negated normal, so the sheet is
 * lit from either side.
 */
public class LightingMesh extends ShadowMesh {
	
	// Control points.
	protected Vector<Float> points = new Vector<Float>();
	
	// Geometric data:
	protected FloatBuffer vertices   = null;		// Boundary vertices.
	protected FloatBuffer normals    = null;		// Per-vertex normals.
	protected FloatBuffer mirroredVertices = null; 		// Vertices in opposite order.
	protected FloatBuffer negatedNormals = null;		// Negated per-vertex normals.
	
	protected int vertexCount = 0;					// Vertex count passed to the draw calls.
	
	// Normal shared by all vertices.
	protected float normalX, normalY, normalZ;
	
	// Colors for fragment shader.
	protected String[] fragmentColors = {
		"   vec4 color=vec4(0.5, 0.1, 0.1, 1.0);",
		"   vec4 color=vec4(0.1, 0.1, 0.5, 1.0);",
		"   vec4 color=vec4(0.1, 0.5, 0.1, 1.0);"
	};
	
	// Origin of mesh.
	protected float originX, originY, originZ;
	
	/**
	 * The vertex shader moves the normal by transforming both position and position+normal and
	 * subtracting, so the model matrix's translation cancels out. Diffuse and specular are divided
	 * by the squared light distance: a light 2 units away gives a quarter of the light it gives at
	 * 1 unit.
	 */
	public LightingMesh(float x, float y, float z, int color) {
		super();
		
		originX = x;
		originY = y;
		originZ = z;
		
		/********
		 * Vertex shader. Transforms points and computes shading from a single point light.
		 */
		String vertexShader =
			// Input, constant across the pass
			"uniform mat4 uProjMatrix;" +			// Projection matrix
			"uniform mat4 uViewMatrix;" +			// View matrix
			"uniform mat4 uModelMatrix;" +			
			"uniform vec3 uLightLocation;" +          // Location of the light
			"uniform vec3 uCamera;" +
							
			// Input, changes for every vertex
			"attribute vec3 aPosition;" +				// Vertex position
			"attribute vec3 aNormal;" +					// Vertex normal

			// Outputs
			"varying vec2 vCoordinate;" +
			"varying vec4 ambient;" +
			"varying vec4 diffuse;" +
			"varying vec4 specular;" +
			
			"void pointLight(" +
			    "     in vec3 normal," +
			    "     inout vec4 ambient," +
			    "     inout vec4 diffuse," +
			    "     inout vec4 specular," +
			    "     in vec3 lightLocation," +
			    "     in vec4 lightAmbient," +
			    "     in vec4 lightDiffuse," +
			    "     in vec4 lightSpecular" +
			    " ) {" +
				"    ambient=lightAmbient; " +      
			    "    vec3 normalTarget=aPosition+normal; " +   
			    "    vec3 newNormal=(uModelMatrix*vec4(normalTarget,1)).xyz-(uModelMatrix*vec4(aPosition,1)).xyz;" +
			    "    newNormal=normalize(newNormal); " +
			    "    vec3 eye= uCamera-(uModelMatrix*vec4(aPosition,1)).xyz; " +
			    "    vec3 vp= lightLocation-(uModelMatrix*vec4(aPosition,1)).xyz; " +
			    "    float distance= dot(vp,vp); " +
			    "    eye=normalize(eye);" +
			    "    vp=normalize(vp);" +
			    "    vec3 halfVector=vp+eye; " +
			    "    halfVector=normalize(halfVector);" +
			    "    float shininess=10.0; " +
			    "    float nDotViewPosition=max(0.0,dot(newNormal,vp)); " +
			    "    diffuse=lightDiffuse*nDotViewPosition/distance; " +
			    "    float nDotViewHalfVector=dot(newNormal,halfVector); " +
			    "    float powerFactor=max(0.0,pow(nDotViewHalfVector,shininess)); " +
			    "    specular=lightSpecular*powerFactor/distance; " +
			"} " +

			"void main(){" +
			"    gl_Position=uProjMatrix*uViewMatrix*uModelMatrix*vec4(aPosition,1);" +
			"    vec4 ambientTemp, diffuseTemp, specularTemp; " +
			"    pointLight"+
			"("+
			"normalize(aNormal),"+
			"ambientTemp, "+
			"diffuseTemp, "+
			"specularTemp, "+
			"uLightLocation, "+
			"vec4(0.4,0.4,0.4,1.0), "+
			"vec4(0.7,0.7,0.7,1.0), "+
			"vec4(0.3,0.3,0.3,1.0)"+
			"); "+
			"    ambient=ambientTemp; " +
			"    diffuse=diffuseTemp; " +
			"    specular=specularTemp; " +
			"}";
		
		/********
		 * Fragment shader; colour chosen by the color index.
		 */
		String fragShader =
			"precision highp float;" +

			// Interpolated values
			"varying vec4 ambient;" +
			"varying vec4 diffuse;" +
			"varying vec4 specular;" +
				
			"void main(){" +
			fragmentColors[color % fragmentColors.length] +
			"   gl_FragColor = color*ambient+color*diffuse+color*specular;" +
			"}";
		
		// Set shader sources.
		setShaderSources(
				vertexShader,
				fragShader
				);
	}
	
	/**
	 * GLES20 attribute pointers read client-side data from a direct buffer in native byte order.
	 * The position is reset to 0 because put leaves it at the end, and GL reads from the current
	 * position.
	 */
	private FloatBuffer toFloatBuffer( float[] a ) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect( a.length * 4 * 8 );
		byteBuffer.order( ByteOrder.nativeOrder() );
		FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put( a );
		floatBuffer.position( 0 );
		return floatBuffer;
	}
	
	/**
	 * Coordinates are stored flattened as x, y, z triples. They reach the GPU only on the next
	 * buildBuffers call.
	 */
	public void addPoint( float x, float y, float z ) {
		points.add( x );
		points.add( y );
		points.add( z );
	}
	
	/**
	 * Only the projection, view and model matrices, the camera and the light location are used
	 * here; shadowMap and the light matrices are not read. Program 0 is left bound on return.
	 */
	@Override
	public void renderShadowPass(
			GL10 gl, int shadowMap, float[] shadowProjMatrix, 
			float[] shadowProjLightMatrix, float[] shadowViewMatrix,
			float[] shadowModelMatrix, float[] shadowLightMatrix, 
			Renderable.Position camera, Vector<Renderable.Vertex> lightLocations
			)
	{
		// Bind shader. ---------------------------------------------------------------------
		GLES20.glUseProgram( shadowProgram );
		
		// Locate matrices. -----------------------------------------------------------------

		// Get location handles.
		shadowProjMatrixLoc            = GLES20.glGetUniformLocation( shadowProgram, "uProjMatrix" );
		shadowViewMatrixLoc            = GLES20.glGetUniformLocation( shadowProgram, "uViewMatrix" );
		shadowModelMatrixLoc           = GLES20.glGetUniformLocation( shadowProgram, "uModelMatrix" );
		cameraLocation                 = GLES20.glGetUniformLocation( shadowProgram, "uCamera" );
		lightLocation                  = GLES20.glGetUniformLocation( shadowProgram, "uLightLocation" );

		// Locate per-vertex attributes.
		shadowPositionLoc              = GLES20.glGetAttribLocation( shadowProgram, "aPosition" );
		normalLoc                      = GLES20.glGetAttribLocation( shadowProgram, "aNormal" );

		// Set matrices.    -----------------------------------------------------------------
		GLES20.glUniformMatrix4fv( shadowProjMatrixLoc, 1, false, shadowProjMatrix, 0 );
		GLES20.glUniformMatrix4fv( shadowViewMatrixLoc, 1, false, shadowViewMatrix, 0 );
		GLES20.glUniformMatrix4fv( shadowModelMatrixLoc, 1, false, shadowModelMatrix, 0 );

		// Set camera location.
		GLES20.glUniform3f( cameraLocation, camera.coords[0], camera.coords[1], camera.coords[2] );

		// Set light locations. -------------------------------------------------------------
		for ( int i = 0; i < lightLocations.size(); i++ ) {
			Renderable.Vertex location = lightLocations.get( i );
			GLES20.glUniform3f( lightLocation, location.coords[0], location.coords[1], location.coords[2] );
		}

		// Set per-vertex data.-----------------------------------------------------------
		GLES20.glEnableVertexAttribArray( shadowPositionLoc );
		GLES20.glVertexAttribPointer( shadowPositionLoc, 3, GLES20.GL_FLOAT, false, 0, vertices );
		GLES20.glEnableVertexAttribArray( normalLoc );
		GLES20.glVertexAttribPointer( normalLoc, 3, GLES20.GL_FLOAT, false, 0, normals );

		// Render triangles.
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_FAN, 0, vertexCount );
		GLES20.glDisableVertexAttribArray( shadowPositionLoc );

		// Render the reversed vertices with negated normals as well.
		GLES20.glEnableVertexAttribArray( shadowPositionLoc );
		// Same vertex count as the first draw. The reversed order flips the fan's winding, and the
		// negated normals turn the lighting to the other side.
		GLES20.glVertexAttribPointer( shadowPositionLoc, 3, GLES20.GL_FLOAT, false, 0, mirroredVertices );
		GLES20.glEnableVertexAttribArray( normalLoc );
		GLES20.glVertexAttribPointer( normalLoc, 3, GLES20.GL_FLOAT, false, 0, negatedNormals );

		// Render triangles.
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_FAN, 0, vertexCount );
		GLES20.glDisableVertexAttribArray( shadowPositionLoc );

		GLES20.glDisableVertexAttribArray( normalLoc );
		GLES20.glUseProgram( 0 );
	}
	
	/**
	 * Position-only draw of both fans; no normals are supplied on this path.
	 */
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
		positionLoc                    = GLES20.glGetAttribLocation( program, "aPosition" );

		// Set matrices.    -----------------------------------------------------------------
		GLES20.glUniformMatrix4fv( projMatrixLoc, 1, false, projMatrix, 0 );
		GLES20.glUniformMatrix4fv( viewMatrixLoc, 1, false, viewMatrix, 0 );
		GLES20.glUniformMatrix4fv( modelMatrixLoc, 1, false, modelMatrix, 0 );

		// Set per-vertex data.-----------------------------------------------------------
		GLES20.glEnableVertexAttribArray( positionLoc );
		GLES20.glVertexAttribPointer( positionLoc, 3, GLES20.GL_FLOAT, false, 0, vertices );
		
		// Render triangles.
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_FAN, 0, vertexCount );
		GLES20.glDisableVertexAttribArray( positionLoc );

		// Render the reversed vertices as well.
		GLES20.glEnableVertexAttribArray( positionLoc );
		GLES20.glVertexAttribPointer( positionLoc, 3, GLES20.GL_FLOAT, false, 0, mirroredVertices );
		
		// Render triangles.
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_FAN, 0, vertexCount );
		GLES20.glDisableVertexAttribArray( positionLoc );

		
		GLES20.glUseProgram( 0 );
	}

	/**
	 * Must run after all addPoint and setNormal calls. The normal is copied into the arrays
	 * here, so later changes have no effect until this is called again.
	 */
	public void buildBuffers() {

		// Each array holds the origin triple plus one triple per point, so 3 points give 12
		// floats.
		float[] vertices = new float[points.size()+3];		// Vertices.
		float[] normals = new float[points.size()+3];		// Normals.
		float[] mirroredVertices = new float[points.size()+3];		// Vertices in opposite order.
		float[] negatedNormals = new float[points.size()+3];		// Negated normals.
		
		vertexCount = vertices.length / 3;
		
		vertices[0]   = originX;
		vertices[1]   = originY;
		vertices[2]   = originZ;

		normals[0]    = normalX;
		normals[1]    = normalY;
		normals[2]    = normalZ;
		mirroredVertices[0]   = originX;
		mirroredVertices[1]   = originY;
		mirroredVertices[2]   = originZ;
		negatedNormals[0]     = -normalX;
		negatedNormals[1]     = -normalY;
		negatedNormals[2]     = -normalZ;
		
		// mirror walks the points from the last one down while i walks up. With 3 points the pairs
		// are (0,2), (1,1) and (2,0).
		for ( int i = 0, mirror = (points.size()/3)-1; i < points.size()/3; i++, mirror-- ) {
			
			// Slot i+1 is used because slot 0 holds the origin.
			vertices[3 * (i+1) + 0] = points.get( 3*i + 0 );
			vertices[3 * (i+1) + 1] = points.get( 3*i + 1 );
			vertices[3 * (i+1) + 2] = points.get( 3*i + 2 );
			
			mirroredVertices[3 * (i+1) + 0] = points.get( 3*mirror + 0 );
			mirroredVertices[3 * (i+1) + 1] = points.get( 3*mirror + 1 );
			mirroredVertices[3 * (i+1) + 2] = points.get( 3*mirror + 2 );
			
			// Every vertex gets the same normal, the one from setNormal.
			normals[3 * (i+1) + 0]   = normalX;
			normals[3 * (i+1) + 1]   = normalY;
			normals[3 * (i+1) + 2]   = normalZ;
			
			negatedNormals[3 * (i+1) + 0]   = -normalX;
			negatedNormals[3 * (i+1) + 1]   = -normalY;
			negatedNormals[3 * (i+1) + 2]   = -normalZ;
			
		}
		

		// Convert geometric data into buffers.
		this.vertices         = toFloatBuffer( vertices );
		this.normals          = toFloatBuffer( normals );
		this.mirroredVertices = toFloatBuffer( mirroredVertices );
		this.negatedNormals   = toFloatBuffer( negatedNormals );
	}
	
	/**
	 * Sets the single normal shared by every vertex. Only buildBuffers reads it.
	 */
	public void setNormal( float normalX, float normalY, float normalZ ) {
		this.normalX = normalX;
		this.normalY = normalY;
		this.normalZ = normalZ;
	}
	
	
}
