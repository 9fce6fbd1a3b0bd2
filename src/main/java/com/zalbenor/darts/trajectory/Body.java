/*
 * Receives a position and a unit direction, and reports its current position.
 */
package com.zalbenor.darts.trajectory;

public interface Body
{

    public void setPosition( float x, float y, float z);
    public void setDirection( float x, float y, float z);
    public float getX();
    public float getY();
    public float getZ();
    
}
