package com.zalbenor.darts.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.darts.item.Spatial;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one cylinder with 30 slices at the bound target's position. No rotation is taken from the
 * target.
 */
public class ShaftRenderer implements Renderable {
	
	private Cylinder board;    

	private Spatial target;
    
	
	public ShaftRenderer(float radius, float thickness,
			Bitmap top, Bitmap bottom, Bitmap side) {
        this.board = new Cylinder(radius, thickness, 30, side, top, bottom);

	}
	
	@Override
	public void bind(Spatial target) {
        this.target = target;
    }


	@Override
	public void init(GL10 gl) {
		this.board.init(gl);
	}

	
	@Override
	public void draw(GL10 gl, int shadowTex, float[] proj, float[] lightProj, float[] view,
			float[] lightView, Position camera, Vector<Vertex> lights) {
        // A new identity matrix is needed per call because drawBoard rotates it in place. A shared
        // matrix would gain another 90 degrees each frame.
        float position[] = new float[16];
        Matrix.setIdentityM(position, 0);
        if (target != null) {
            Matrix.translateM(position, 0, target.getX(), target.getY(), target.getZ());
           
        }
        drawBoard(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);
	}
    
	// draw single board
	public void drawBoardBasic(GL10 gl, float[] proj, float[] view, float[] model) {	
		// Rotates model by 90 degrees about X in place, as drawBoard does. The caller's
		// matrix stays rotated.
		Matrix.rotateM(model, 0, 90, 1f, 0f, 0f);			
		this.board.drawUnshadowed(gl, proj, view, model);
	}

	public void drawBoard(GL10 gl, int shadowTex, float[] proj, float[] lightProj, float[] view,
			float[] position, float[] lightView, Position camera, Vector<Vertex> lights) {

		Matrix.rotateM(position, 0, 90, 1f, 0f, 0f);			
		this.board.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);

	}
	
	@Override
	public void drawShadow(GL10 gl, float[] proj, float[] view) {
		
        float position[] = new float[16];
        Matrix.setIdentityM(position, 0);
        if (target != null) {
            Matrix.translateM(position, 0, target.getX(), target.getY(), target.getZ());
           
        }
		// proj and view are passed on in the same order.
		drawBoardBasic(gl, proj, view, position);
	}


	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) { 
		this.board.onSurfaceChanged(gl, width, height);

	}

	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) { 
		this.board.onSurfaceCreated(gl, config);

	}
}
