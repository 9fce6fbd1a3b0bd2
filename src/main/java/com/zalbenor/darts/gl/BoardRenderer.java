package com.zalbenor.darts.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.darts.item.Position3D;
import com.zalbenor.darts.item.Spatial;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a box board: four side plates, a front quad for the top and a back quad for the bottom.
 * Board height is laid out along Z, not Y.
 */
public class BoardRenderer implements Renderable {
	private PlateMesh sideOne;
	private PlateMesh sideTwo;
	private PlateMesh sideThree;
	private PlateMesh sideFour;
	private InvertedTiledTextureQuad bottomPlate;
	private TiledTextureQuad topPlate;
	private float width;
	private float height;
	private float depth;

	private Spatial target;
	
	
	public BoardRenderer(float mBoardWidth, float mBoardHeight, float mBoardDepth,
			Bitmap front, Bitmap back, Bitmap side) {
		this.width = mBoardWidth;
		this.height = mBoardHeight;
		this.depth = mBoardDepth;
		this.sideOne = new PlateMesh(mBoardHeight, mBoardDepth, side);
		this.sideTwo = new PlateMesh(mBoardHeight, mBoardDepth, side);
		this.sideThree = new PlateMesh(mBoardWidth, mBoardDepth, side);
		this.sideFour = new PlateMesh(mBoardWidth, mBoardDepth, side);
		this.topPlate = new TiledTextureQuad(mBoardWidth, mBoardHeight, front);
		this.bottomPlate = new InvertedTiledTextureQuad(mBoardWidth, mBoardHeight, back);

	}
	
	@Override
	public void bind(Spatial target) {
        this.target = target;
    }

	@Override
	public void init(GL10 gl) {
		this.sideOne.init(gl);
		this.sideTwo.init(gl);
		this.sideThree.init(gl);
		this.sideFour.init(gl);
		this.topPlate.init(gl);
		this.bottomPlate.init(gl);
	}

	
	@Override
	public void draw(GL10 gl, int shadowTex, float[] proj, float[] lightProj, float[] view,
			float[] lightView, Position camera, Vector<Vertex> lights) {
        float position[] = new float[16];
        Matrix.setIdentityM(position, 0);
        if (target != null) {
        	// Centres the top quad on the target in X and Z. For example, width 2 and height 1
        	// move it by -1 in X and -0.5 in Z.
        	float correctionX = width / 2.0f;
        	float correctionY = height / 2.0f;
            Matrix.translateM(position, 0, 
            		target.getX() - correctionX, 
            		target.getY(), 
            		target.getZ() - correctionY);
        }
        drawBoard(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);
	}

	public void drawBoard(GL10 gl, int shadowTex, float[] proj, float[] lightProj, float[] view,
			float[] position, float[] lightView, Position camera, Vector<Vertex> lights) {
		// Each side is placed from its own identity matrix. This keeps the rotation used for one
		// side from carrying into the next.
		float model[] = new float[16];
		
		Matrix.setIdentityM(model, 0);
        if (target != null) {
            Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
        }		
		// backside
		Matrix.translateM(model, 0, -this.width/2, 0, this.height/2 );			
		// Width-long plates use the offset (-width/2, 0, height/2). Height-long plates use the
		// swapped offset (-height/2, 0, width/2) after a 90-degree turn.
		this.sideThree.renderShadowPass(gl, shadowTex, proj, lightProj, view, model, lightView, camera, lights);

		// frontside
		Matrix.setIdentityM(model, 0);
        if (target != null) {
            Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
        }				
		// The 180-degree turn about Y is applied before the same offset, which puts sideFour on
		// the edge opposite sideThree.
		Matrix.rotateM(model, 0, 180, 0f, 1f, 0f);			
		Matrix.translateM(model, 0, -this.width/2, 0, this.height/2 );			
		this.sideFour.renderShadowPass(gl, shadowTex, proj, lightProj, view, model, lightView, camera, lights);

		// right side
		Matrix.setIdentityM(model, 0);
        if (target != null) {
            Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
        }										
		// Turns of +90 and -90 degrees about Y place the two height-long plates on the remaining
		// edges.
		Matrix.rotateM(model, 0, 90, 0f, 1f, 0f);			
		Matrix.translateM(model, 0, -this.height/2, 0, this.width/2 );					
		this.sideOne.renderShadowPass(gl, shadowTex, proj, lightProj, view, model, lightView, camera, lights);

		// left side
		Matrix.setIdentityM(model, 0);
        if (target != null) {
            Matrix.translateM(model, 0, target.getX(), target.getY(), target.getZ());
        }				
		Matrix.rotateM(model, 0, -90, 0f, 1f, 0f);			
		Matrix.translateM(model, 0, -this.height/2, 0, this.width/2 );					
		this.sideTwo.renderShadowPass(gl, shadowTex, proj, lightProj, view, model, lightView, camera, lights);
		

		// top side

		this.topPlate.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);

		// bottom
		if (target != null && target instanceof Position3D) {
			Position3D pos3d = (Position3D) target;
			// position has already drawn the top quad, so this move only affects the bottom. The
			// back quad drops by getInitZ along Y, and that step must stay after the top draw.
			Matrix.translateM(position, 0, 0, pos3d.getInitZ(), 0);
		}
		this.bottomPlate.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);
	}

	
	@Override
	public void drawShadow(GL10 gl, float[] proj, float[] view) {

	}

	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) { 
		this.sideOne.onSurfaceChanged(gl, width, height); 
		this.sideTwo.onSurfaceChanged(gl, width, height); 
		this.sideThree.onSurfaceChanged(gl, width, height); 
		this.sideFour.onSurfaceChanged(gl, width, height); 
		this.topPlate.onSurfaceChanged(gl, width, height);  
		this.bottomPlate.onSurfaceChanged(gl, width, height); 
	}

	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) { 
		this.sideOne.onSurfaceCreated(gl, config); 
		this.sideTwo.onSurfaceCreated(gl, config); 
		this.sideThree.onSurfaceCreated(gl, config); 
		this.sideFour.onSurfaceCreated(gl, config); 
		this.topPlate.onSurfaceCreated(gl, config);  
		this.bottomPlate.onSurfaceCreated(gl, config); 

	}
}
