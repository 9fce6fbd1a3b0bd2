/*
 * Holds a cabinet's placement and size, fixed at construction because there are no setters. getX,
 * getY and getZ act as its Spatial position for renderers, and OpenGLRender builds the cabinet's
 * renderer from width, height and depth.
 */
package com.zalbenor.darts.item;

/**
 * The cabinet panel beside the board: a box at (x, y, z) of the given size, turned by yaw about
 * the vertical axis and tilted by pitch, both in degrees.
 */
public class Cabinet implements Spatial {
    private float x, y, z;
    private float width, height, depth;
    private float yaw, pitch;

    public Cabinet(float x, float y, float z, float width, float height, float depth, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    @Override
    public float getX() { return x; }
    @Override
    public float getY() { return y; }
    @Override
    public float getZ() { return z; }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getDepth() { return depth; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
}
