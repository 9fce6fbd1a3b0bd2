/*
 * Holds two points: the constructor stores the initial point and zeroes a separate offset, the
 * getInit methods return the initial point, and the Spatial getters getX, getY and getZ return the
 * offset instead.
 */
package com.zalbenor.darts.item;

public class Position3D implements Spatial {
	private float initX,initY,initZ;
	private float offsetX, offsetY, offsetZ;
	
	public Position3D(float _initX, float _initY, float _initZ) {
		initX = _initX;
		initY = _initY;
		initZ = _initZ;
		
		offsetX = offsetY = offsetZ = 0;
	}
	
	@Override
	public float getZ() {
		return offsetZ;
	}
	
	public float getInitZ() {
		return initZ;
	}
	
	public float getInitX() {
		return initX;
	}
	
	public float getInitY() {
		return initY;
	}
	
	@Override
	public float getX() {
		return offsetX;
	}

	@Override
	public float getY() {
		return offsetY;
	}
}
