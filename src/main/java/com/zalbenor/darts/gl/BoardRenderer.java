/*
 * Positions and draws six meshes that make up a room around a bound target, each through its
 * shadow-mapped render pass. draw builds one matrix that places the floor corner at the target,
 * offset by half the width and half the height. drawRoom gives each wall its own matrix, rebuilt
 * from identity, moved to the target, turned about Y and shifted to its edge. Floor and ceiling
 * share the first matrix, and the ceiling is lifted only when the target is a Position3D. init and
 * the two surface callbacks are passed on to all six meshes.
 */
package com.zalbenor.darts.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.darts.item.Position3D;
import com.zalbenor.darts.item.Spatial;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a box room: four wall plates, a floor quad and a ceiling quad.
 * Room height is laid out along Z, not Y.
 */
public class BoardRenderer implements Renderable {
	private PlateMesh rightWall;
	private PlateMesh leftWall;
	private PlateMesh backWall;
	private PlateMesh frontWall;
	private InvertedTiledTextureQuad ceiling;
	private TiledTextureQuad floor;
	/**
	 * Size along X; half of it centres the floor and shifts the walls from the target.
	 */
	private float width;
	private float height;
	private float depth;

	/**
	 * When null, no target translation is applied, so the room is laid out around the origin with
	 * only the fixed wall offsets.
	 */
	private Spatial target;
	
	
	public BoardRenderer(float width, float height, float depth,
			Bitmap floorBitmap, Bitmap ceilingBitmap, Bitmap wallBitmap) {
		this.width = width;
		this.height = height;
		this.depth = depth;
		// Right and left plates take height as their first size, and back and front take width, so
		// each plate spans the room edge it is placed on.
		this.rightWall = new PlateMesh(height, depth, wallBitmap);
		this.leftWall = new PlateMesh(height, depth, wallBitmap);
		this.backWall = new PlateMesh(width, depth, wallBitmap);
		this.frontWall = new PlateMesh(width, depth, wallBitmap);
		this.floor = new TiledTextureQuad(width, height, floorBitmap);
		this.ceiling = new InvertedTiledTextureQuad(width, height, ceilingBitmap);

	}
	
	@Override
	public void bind(Spatial target) {
        this.target = target;
    }

	@Override
	public void init(GL10 gl) {
		this.rightWall.init(gl);
		this.leftWall.init(gl);
		this.backWall.init(gl);
		this.frontWall.init(gl);
		this.floor.init(gl);
		this.ceiling.init(gl);
	}

	
	@Override
	public void draw(GL10 gl, int shadowTex, float[] proj, float[] lightProj, float[] view,
			float[] lightView, Position camera, Vector<Vertex> lights) {
        // A new matrix per call, because drawRoom may translate it further for the ceiling; one
        // reused across frames would keep lifting the ceiling.
        float position[] = new float[16];
        Matrix.setIdentityM(position, 0);
        if (target != null) {
        	// Centres the floor on the target in X and Z. For example, width 2 and height 1
        	// move it by -1 in X and -0.5 in Z.
        	float correctionX = width / 2.0f;
        	float correctionZ = height / 2.0f;
            Matrix.translateM(position, 0, 
            		target.getX() - correctionX, 
            		target.getY(), 
            		target.getZ() - correctionZ);
        }
        drawRoom(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);
	}

	/**
	 * position places only the floor and ceiling, and may be changed in place. The walls ignore it
	 * and use the local model matrix.
	 */
	public void drawRoom(GL10 gl, int shadowTex, float[] proj, float[] lightProj, float[] view,
			float[] position, float[] lightView, Position camera, Vector<Vertex> lights) {
		float model[] = new float[16];
		
		// Each wall starts again from identity, so the turn and offset of the previous wall don't
		// carry over.
		Matrix.setIdentityM(model, 0);
        if (target != null) {
            Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
        }		
		// backside
		Matrix.translateM(model, 0, -this.width/2, 0, this.height/2 );			
		this.backWall.renderShadowPass(gl, shadowTex, proj, lightProj, view, model, lightView, camera, lights);

		// frontside
		Matrix.setIdentityM(model, 0);
        if (target != null) {
            Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
        }				
		// The 180-degree turn about Y is applied before the same offset, which puts frontWall on
		// the edge opposite backWall.
		Matrix.rotateM(model, 0, 180, 0f, 1f, 0f);			
		Matrix.translateM(model, 0, -this.width/2, 0, this.height/2 );			
		this.frontWall.renderShadowPass(gl, shadowTex, proj, lightProj, view, model, lightView, camera, lights);

		// right side
		Matrix.setIdentityM(model, 0);
        if (target != null) {
            Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
        }										
		// Because the 90-degree Y turn comes first, the local offset (-height/2, 0, width/2) lands
		// at (width/2, 0, height/2) from the target, on the +X edge.
		Matrix.rotateM(model, 0, 90, 0f, 1f, 0f);			
		Matrix.translateM(model, 0, -this.height/2, 0, this.width/2 );					
		this.rightWall.renderShadowPass(gl, shadowTex, proj, lightProj, view, model, lightView, camera, lights);

		// left side
		Matrix.setIdentityM(model, 0);
        if (target != null) {
            Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
        }				
		// The -90 turn maps the same local offset to (-width/2, 0, -height/2), which puts this
		// plate on the -X edge opposite the right wall.
		Matrix.rotateM(model, 0, -90, 0f, 1f, 0f);			
		Matrix.translateM(model, 0, -this.height/2, 0, this.width/2 );					
		this.leftWall.renderShadowPass(gl, shadowTex, proj, lightProj, view, model, lightView, camera, lights);
		

		// floor

		this.floor.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);

		// ceiling
		if (target != null && target instanceof Position3D) {
			Position3D pos3d = (Position3D) target;
			// position has already drawn the floor, so this move only affects the ceiling. The
			// ceiling is raised by getInitZ along Y, and that step must stay after the floor draw.
			Matrix.translateM(position, 0, 0, pos3d.getInitZ(), 0);
		}
		this.ceiling.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);
	}

	
	@Override
	public void drawShadow(GL10 gl, float[] proj, float[] view) {

	}

	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) { 
		// The new surface size is passed to each of the six meshes, in the same order that init
		// uses.
		this.rightWall.onSurfaceChanged(gl, width, height); 
		this.leftWall.onSurfaceChanged(gl, width, height); 
		this.backWall.onSurfaceChanged(gl, width, height); 
		this.frontWall.onSurfaceChanged(gl, width, height); 
		this.floor.onSurfaceChanged(gl, width, height);  
		this.ceiling.onSurfaceChanged(gl, width, height); 
	}

	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) { 
		this.rightWall.onSurfaceCreated(gl, config); 
		this.leftWall.onSurfaceCreated(gl, config); 
		this.backWall.onSurfaceCreated(gl, config); 
		this.frontWall.onSurfaceCreated(gl, config); 
		this.floor.onSurfaceCreated(gl, config);  
		this.ceiling.onSurfaceCreated(gl, config); 

	}
}
