/*
 * Holds a shooter's start pose, current position and facing vector, and implements Body. The
 * constructor calls setStart and then reset, so position and facing begin equal to the start
 * values. setStart updates only the start fields and baseDirection; the current position and
 * facing change on the next reset. setDirection stores the facing components exactly as given.
 * lookTo is a stored mode, read back through getLookTo.
 */
package com.zalbenor.darts.item;

import com.zalbenor.darts.trajectory.Body;

/**
 * 发射器。
 **/
public class Player implements Body {

    public static enum LookToType {
        FROM_SHOOTER, LOOK_DIRECTION, LOOK_TARGET, LOOK_ARROW
    }
    /**
     * A separate type from Dart.Vector3, so the two cannot be assigned to each other.
     */
    public static class Vector3 {
        public float x = 1, y = 0, z = 0;
    }

    // 玩家的初始坐标
    private float startX;
    private float startY;
    private float startZ;
    // 玩家的坐标。
    private float x;
    private float y;
    private float z;

    // 玩家的初始方向
    private Vector3 baseDirection = new Vector3();
    /**
     * Whole degrees only, so a fractional start angle cannot be stored.
     */
    private int startAngle = 0;

    // 玩家的方向，主要控制玩家的面向。
    private Vector3 lookVector = new Vector3();
    // 重置时恢复为初始角度
    private int savedAngle = 0;
    private LookToType lookTo = LookToType.FROM_SHOOTER;

    public Player(float startX, float startY, float startZ, int startAngle) {
        // This order is required because reset copies the values that setStart has just computed.
        setStart(startX, startY, startZ, startAngle);
        reset();
    }

    @Override
    public float getX() {
        return this.x;
    }

    @Override
    public float getY() {
        return this.y;
    }

    @Override
    public float getZ() {
        return z;
    }

    @Override
    public void setPosition(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setStart(float startX, float startY, float startZ, int startAngle) {
        this.startX = startX;
        this.startY = startY;
        this.startZ = startZ;
        this.startAngle = startAngle;

        // 只使用水平方向，不考虑俯仰角
        this.baseDirection.x = (float) Math.cos(this.startAngle * Math.PI / 180);
        this.baseDirection.y = 0;
        this.baseDirection.z = (float) Math.sin(this.startAngle * Math.PI / 180);
    }

    public void setLookTo(LookToType lookTo) {
        this.lookTo = lookTo;
    }

    public LookToType getLookTo() {
        return lookTo;
    }

    /**
     * Returns the live vector, which reset and setDirection overwrite.
     */
    public Vector3 getLook() {
        return lookVector;
    }

    @Override
    public void setDirection(float dx, float dy, float dz) {
        this.lookVector.x = dx;
        this.lookVector.y = dy;
        this.lookVector.z = dz;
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

    public void reset() {
        this.x = this.startX;
        this.y = this.startY;
        this.z = this.startZ;

        this.savedAngle = this.startAngle;

        // Copying each component keeps lookVector and baseDirection as separate objects, so later
        // setDirection calls leave the start facing unchanged.
        this.lookVector.x = this.baseDirection.x;
        this.lookVector.y = this.baseDirection.y;
        this.lookVector.z = this.baseDirection.z;
    }
}
