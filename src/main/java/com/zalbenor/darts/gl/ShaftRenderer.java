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
	
	private Cylinder shaft;    

	private Spatial target;
    
	
	public ShaftRenderer(float mShaftRadius, float mShaftLength,
			Bitmap top, Bitmap side, Bitmap low) {
        this.shaft = new Cylinder(mShaftRadius, mShaftLength, 30, low, top, side);

	}
	
	@Override
	public void bind(Spatial target) {
        this.target = target;
    }


	@Override
	public void init(GL10 gl) {
		this.shaft.init(gl);
	}

	
	@Override
	public void draw(GL10 gl, int l, float[] base, float[] look, float[] pers,
			float[] light, Position mUseType, Vector<Vertex> mVertexList) {
        // A new identity matrix is needed per call because drawShaft rotates it in place. A shared
        // matrix would gain another 90 degrees each frame.
        float position[] = new float[16];
        Matrix.setIdentityM(position, 0);
        if (target != null) {
            Matrix.translateM(position, 0, target.getX(), target.getY(), target.getZ());
           
        }
        drawShaft(gl, l, base, look, pers, position, light, mUseType, mVertexList);
	}
    
	// draw single shaft/pole
	public void drawShaftBasic(GL10 gl, float[] look, float[] projection, float[] gamepiece) {	
		// Rotates gamepiece by 90 degrees about X in place, as drawShaft does. The caller's
		// matrix stays rotated.
		Matrix.rotateM(gamepiece, 0, 90, 1f, 0f, 0f);			
		this.shaft.drawUnshadowed(gl, look, projection, gamepiece);
	}

	public void drawShaft(GL10 gl, int l, float[] base, float[] look, float[] pers,
			float[] position, float[] light, Position mUseType, Vector<Vertex> mVertexList) {

		Matrix.rotateM(position, 0, 90, 1f, 0f, 0f);			
		this.shaft.renderShadowPass(gl, l, base, look, pers, position, light, mUseType, mVertexList);

	}
	
	@Override
	public void drawShadow(GL10 gl, float[] base, float[] look) {
		
        float position[] = new float[16];
        Matrix.setIdentityM(position, 0);
        if (target != null) {
            Matrix.translateM(position, 0, target.getX(), target.getY(), target.getZ());
           
        }
		// base acts as the view matrix here and look as the projection.
		drawShaftBasic(gl, base, look, position);
	}


	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) { 
		this.shaft.onSurfaceChanged(gl, width, height);

	}

	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) { 
		this.shaft.onSurfaceCreated(gl, config);

	}
}
