package com.zalbenor.darts.gl;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.item.Spatial;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a dart as a stack of parts along the local Y axis. All parts share one model matrix, which
 * is moved step by step between draws.
 */
public class DartRenderer implements Renderable {
	
	private TexturedSphere hilt;    
	private CylinderWithBottom shaft;    
	private Cylinder fletching;    
	private Cylinder barrel;
	private CylinderWithBottom tail;
	private LightingMesh flight;

	private Spatial target;
	
	
	public DartRenderer(Bitmap shaftBitmap, Bitmap hiltBitmap, 
			Bitmap barrelBitmap, Bitmap tailBitmap, int flightColor, float dartRadius) {
		// The shaft and fletching use a fixed radius of 0.002, while the hilt, barrel and tail take
		// dartRadius. The flightColor argument only affects the flight.
		this.shaft = new CylinderWithBottom(0.002f, 0.01f, 9, shaftBitmap, shaftBitmap);
		this.fletching = new Cylinder(0.002f, 0.03f, 9, shaftBitmap, shaftBitmap, shaftBitmap);
		this.hilt = new TexturedSphere(dartRadius, 9, hiltBitmap);
		// barrel
		this.barrel = new Cylinder(dartRadius, 0.04f, 9, barrelBitmap, barrelBitmap, barrelBitmap);
		this.tail = new CylinderWithBottom(dartRadius, 0.10f, 9, tailBitmap, tailBitmap);
		// The flight gets its normal and three profile points before buildBuffers is called. The
		// profile starts at 0.02 from the axis and closes to 0 at height 0.05.
		this.flight = new LightingMesh(0,0,0, flightColor);
		this.flight.setNormal(0, 1.0f, 0);
		this.flight.addPoint(0, 0, 0.02f);
		this.flight.addPoint(0, 0.04f, 0.02f);
		this.flight.addPoint(0, 0.05f, 0.0f);
		this.flight.buildBuffers();
	}
	
	@Override
	public void bind(Spatial target) {
        this.target = target;
    }

	@Override
	public void init(GL10 gl) {
		this.shaft.init(gl);
		this.fletching.init(gl);
		this.hilt.init(gl);
		this.barrel.init(gl);
		this.tail.init(gl);
		this.flight.init(gl);
	}

	
	@Override
	public void draw(GL10 gl, int shadowTex, float[] proj, float[] lightProj, float[] view,
			float[] lightView, Position camera, Vector<Vertex> lights) {
        // A fresh matrix is needed on every call because drawParts moves it in place. Reusing one
        // would pile up the part offsets from frame to frame.
        float position[] = new float[16];
        Matrix.setIdentityM(position, 0);
        if (target != null) {
            Matrix.translateM(position, 0, target.getX(), target.getY(), target.getZ());
            // rotateM multiplies on the right, so the spin about local Z acts on the model first
            // and the tilt about X second. A direction of 90 gives no tilt; a direction of 0 tilts
            // the dart by 90 degrees.
            if (target instanceof Dart) {
            	Dart dart = (Dart) target;
            	Matrix.rotateM(position, 0, 90f - dart.getSway(), 1f, 0f, 0f);            	
            	Matrix.rotateM(position, 0, dart.getSpin(), 0f, 0f, 1f);            	
            }
           
        }
        drawParts(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);
	}
	
	/**
	 * Order matters because each translate is relative to the one before. The fletching and hilt
	 * sit at y -0.03, the barrel at -0.07 and the flights at -0.17. The tail goes back to -0.07,
	 * turned 180 degrees about X. The caller's matrix is left modified.
	 */
	public void drawPartsBasic(GL10 gl, float[] proj, float[] view, float[] position) {	
		this.shaft.drawUnshadowed(gl, proj, view, position);

		Matrix.translateM(position, 0, 0, -0.03f, 0);
		this.fletching.drawUnshadowed(gl, proj, view, position);

		this.hilt.drawUnshadowed(gl, proj, view, position);

		Matrix.translateM(position, 0, 0, -0.04f, 0);
		this.barrel.drawUnshadowed(gl, proj, view, position);
		
		Matrix.translateM(position, 0, 0, -0.10f, 0);
		this.flight.drawUnshadowed(gl, proj, view, position);
		// This draws three flight copies 120 degrees apart. Rotating about Y leaves the Y axis
		// unchanged, so the later +0.10 still moves straight back along it.
		Matrix.rotateM(position, 0, 120f, 0, 1f, 0);
		this.flight.drawUnshadowed(gl, proj, view, position);
		Matrix.rotateM(position, 0, 120f, 0, 1f, 0);
		this.flight.drawUnshadowed(gl, proj, view, position);

		Matrix.translateM(position, 0, 0, 0.10f, 0);
		Matrix.rotateM(position, 0, 180f, 1f, 0f, 0f);
		this.tail.drawUnshadowed(gl, proj, view, position);
	}

	
	public void drawParts(GL10 gl, int shadowTex, float[] proj, float[] lightProj, float[] view,
			float[] position, float[] lightView, Position camera, Vector<Vertex> lights) {

		// Same layout as drawPartsBasic, but with four flight copies at 45, 135, 225 and 315
		// degrees. The position argument is modified in place.
		this.shaft.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);

		Matrix.translateM(position, 0, 0, -0.03f, 0);
		this.fletching.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);

		this.hilt.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);

		Matrix.translateM(position, 0, 0, -0.04f, 0);
		this.barrel.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);

		Matrix.translateM(position, 0, 0, -0.10f, 0);
		Matrix.rotateM(position, 0, 45f, 0, 1f, 0);
		this.flight.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);
		Matrix.rotateM(position, 0, 90f, 0, 1f, 0);
		this.flight.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);
		Matrix.rotateM(position, 0, 90f, 0, 1f, 0);
		this.flight.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);
		Matrix.rotateM(position, 0, 90f, 0, 1f, 0);
		this.flight.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);

		Matrix.translateM(position, 0, 0, 0.10f, 0);
		Matrix.rotateM(position, 0, 180f, 1f, 0f, 0f);
		this.tail.renderShadowPass(gl, shadowTex, proj, lightProj, view, position, lightView, camera, lights);
	}

	
	@Override
	public void drawShadow(GL10 gl, float[] proj, float[] view) {
        float position[] = new float[16];
        Matrix.setIdentityM(position, 0);
        if (target != null) {
            Matrix.translateM(position, 0, target.getX(), target.getY(), target.getZ());
            if (target instanceof Dart) {
            	Dart dart = (Dart) target;
            	Matrix.rotateM(position, 0, 90f - dart.getSway(), 1f, 0f, 0f);            	
            	Matrix.rotateM(position, 0, dart.getSpin(), 0f, 0f, 1f);            	
            }
           
        }
		// proj and view are passed on in the same order.
		drawPartsBasic(gl, proj, view, position);
	}

	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) { 
		this.shaft.onSurfaceChanged(gl, width, height);
		this.fletching.onSurfaceChanged(gl, width, height);
		this.hilt.onSurfaceChanged(gl, width, height);
		this.barrel.onSurfaceChanged(gl, width, height);
		this.tail.onSurfaceChanged(gl, width, height);
		this.flight.onSurfaceChanged(gl, width, height);

	}

	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) { 
		this.shaft.onSurfaceCreated(gl, config);
		this.fletching.onSurfaceCreated(gl, config);
		this.hilt.onSurfaceCreated(gl, config);
		this.barrel.onSurfaceCreated(gl, config);
		this.tail.onSurfaceCreated(gl, config);
		this.flight.onSurfaceCreated(gl, config);
	}
}
