/*
 * Draws one fin mesh at a bound target, both for the shadow pass through drawShadow and for the
 * lit pass through draw. Both paths build the same matrix. They move to the target, apply a
 * Cabinet's pitch about X and then its yaw about Y, and finally turn the mesh 90 degrees about X
 * and 180 about Y. With no target bound, only the two fixed turns apply.
 */
package com.zalbenor.darts.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.darts.item.Cabinet;
import com.zalbenor.darts.item.Spatial;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FinRenderer implements Renderable {
	
	private FinMesh fin;

	private Spatial target;
    
	
	public FinRenderer(float mFinWidth, float mFinHeight, float mFinDepth,
			Bitmap left, Bitmap right) {
		// The mesh is built from the width, the height and the left bitmap.
		this.fin = new FinMesh(mFinWidth, mFinHeight, left);
	}

	@Override
	public void bind(Spatial target) {
        this.target = target;
    }

	@Override
	public void init(GL10 gl) {
		this.fin.init(gl);
	}

	
	@Override
	public void draw(GL10 gl, int shadowTex, float[] proj, float[] lightProj, float[] view,
			float[] lightView, Position camera, Vector<Vertex> lights) {
        // A new matrix per call, because drawFin rotates it in place; one shared across frames
        // would gain extra turns every frame.
        float position[] = new float[16];
        Matrix.setIdentityM(position, 0);
        if (target != null) {
            Matrix.translateM(position, 0, target.getX(), target.getY(), target.getZ());
            if (target instanceof Cabinet) {
            	Cabinet cabinet = (Cabinet) target;
    			// Pitch is applied before yaw, so the yaw turns about the Y axis after it has been
    			// tilted by the pitch.
    			Matrix.rotateM(position, 0, cabinet.getPitch(), 1f, 0f, 0f);			
    			Matrix.rotateM(position, 0, cabinet.getYaw(), 0f, 1f, 0f);
            }
    
        }
        drawFin(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);
	}

	public void drawFinBasic(GL10 gl, float[] proj, float[] view, float[] model) {	
		// Turns 90 degrees about X, then 180 about Y; both rotations stay in model after
		// return. The fin is only drawn after both are applied.
		Matrix.rotateM(model, 0, 90, 1f, 0f, 0f);			
		Matrix.rotateM(model, 0, 180, 0f, 1f, 0f);	
		this.fin.drawUnshadowed(gl, proj, view, model);
	}
    
	
	public void drawFin(GL10 gl, int shadowTex, float[] proj, float[] lightProj, float[] view,
			float[] position, float[] lightView, Position camera, Vector<Vertex> lights) {

		// These are the same two turns, in the same order, as in drawFinBasic, so the lit fin
		// lines up with the fin drawn for the shadow.
		Matrix.rotateM(position, 0, 90, 1f, 0f, 0f);			
		Matrix.rotateM(position, 0, 180, 0f, 1f, 0f);	
		this.fin.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);
	}


	@Override
	public void drawShadow(GL10 gl, float[] proj, float[] view) {
        float position[] = new float[16];
        Matrix.setIdentityM(position, 0);
         
        if (target != null) {
            Matrix.translateM(position, 0, target.getX(), target.getY(), target.getZ());
            if (target instanceof Cabinet) {
            	Cabinet cabinet = (Cabinet) target;
    			Matrix.rotateM(position, 0, cabinet.getPitch(), 1f, 0f, 0f);			
    			Matrix.rotateM(position, 0, cabinet.getYaw(), 0f, 1f, 0f);
            }           
        }
		// proj and view are passed on in the same order.
		drawFinBasic(gl, proj, view, position);
	}

	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) { 
		this.fin.onSurfaceChanged(gl, width, height);

	}

	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) { 
		this.fin.onSurfaceCreated(gl, config);
	}
}
