/*
 * Holds one dart's launch pose and its current state, and exposes the position through Spatial.
 * The start coordinates and launch angle are fixed by the full constructor. move places the dart
 * at an offset from that start, while setPosition and the setters write absolute coordinates.
 * reset returns to the start pose, zeroes spin and sway, and rebuilds the direction from the
 * launch angle. The direction is always a unit vector in the x-z plane, built from an angle given
 * in degrees.
 */
package com.zalbenor.darts.item;

/**
 * 飞镖物件。
 **/
public class Dart implements Spatial {
    public enum DartType {
        RED, BLUE
    }
    /**
     * The default (1,0,0) matches a launch angle of 0, so a dart made with the no-arg constructor
     * already has a consistent direction.
     */
    public static class Vector3 {
        public float x = 1, y = 0, z = 0;
    }

    // 飞镖发射时的初始位置，用于重置和计算偏移
    private float startX = 0;
    private float startY = 0;
    private float startZ = 0;

    private float x = 0;
    private float y = 0;
    private float z = 0;

    // 飞镖在发射时，角度是固定的，方向录入即可
    private float launchAngle = 0;
    private float launchPitch = 0;
    // 飞镖的方向
    private Vector3 direction = new Vector3();
    // 飞镖的旋转角度
    private float spin = 0;
    // 飞镖的摆动角度
    private float sway = 0;

    /**
     * Set only by the full constructor; otherwise it stays 0.
     */
    private int index;
  
    private Dartboard.Hit hit = null;
    private DartType type = DartType.RED;

    /**
     * Leaves every coordinate at 0, the type RED and the hit null.
     */
    public Dart() {
    }

    public Dart(int index, float x, float y, float z, float angle, float pitch, DartType type) {
        this.index = index;
        this.x = x;
        this.y = y;
        this.z = z;
        this.startX = x;
        this.startY = y;
        this.startZ = z;
        this.launchAngle = angle;
        this.launchPitch = pitch;
        this.type = type;

        // 只使用水平方向，不考虑俯仰角
        direction.y = 0;
        // Degrees are converted to radians. For example, angle 90 gives x close to 0 and z = 1,
        // and angle 0 gives (1,0,0).
        direction.x = (float) Math.cos(this.launchAngle * Math.PI / 180);
        direction.z = (float) Math.sin(this.launchAngle * Math.PI / 180);
    }

    public int getIndex() {
        return index;
    }

    /**
     * The speed, drag and gravity values are constants, the same for every dart whatever its type.
     */
    public float getMaxSpeed() {
        return 15f;
    }

    public float getDrag() {
        return 0.006f;
    }

    public float getGravity() {
        return -4.9f;
    }

    public float getSpin() {
        return spin;
    }

    public void setSpin(float spin) {
        this.spin = spin;
    }

    public float getSway() {
        return sway;
    }

    public void setSway(float sway) {
        this.sway = sway;
    }

    /**
     * Only angle affects the vector. The same Vector3 object is updated in place, so a reference
     * obtained earlier from getDirection sees the new values.
     */
    public void setDirection(float angle, float pitch) {
        this.direction.y = 0;
        this.direction.x = (float) Math.cos(angle * Math.PI / 180);
        this.direction.z = (float) Math.sin(angle * Math.PI / 180);
    }

    /**
     * Returns the live object, so a caller that changes its fields changes this dart's direction.
     */
    public Vector3 getDirection() {
        return direction;
    }

    /**
     * The offsets are measured from the start position, not the current one: calling move(1,0,0)
     * twice leaves x at startX + 1.
     */
    public void move(float xf, float yf, float zf) {
        this.z = this.startZ + zf;
        this.y = this.startY + yf;
        this.x = this.startX + xf;
    }

    /**
     * 设置飞镖的位置。
     */
    public void setPosition(float x, float y, float z) {
        // The start fields are untouched, so a later move or reset still works from the original
        // launch point.
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getStartZ() {
        return startZ;
    }

    @Override
    public float getX() {
        return this.x;
    }

    public void setX(float x) {
        this.x = x;
    }

    @Override
    public float getY() {
        return this.y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public void setHit(Dartboard.Hit hit) {
        this.hit = hit;
    }

    public Dartboard.Hit getHit() {
        return hit;
    }

    /**
     * Also drops the hit, so it must be set again after each reset.
     */
    public void reset() {
        this.x = this.startX;
        this.y = this.startY;
        this.z = this.startZ;
        this.spin = 0;
        this.sway = 0;
        this.hit = null;

        // Needed because setDirection may have replaced the launch direction since construction.
        setDirection(this.launchAngle, this.launchPitch);
    }

    public DartType getType() {
        return type;
    }
}
