/*
 * Read-only x, y, z coordinates, implemented here by Dart.
 */
package com.zalbenor.darts.item;

public interface Spatial {

    float getX();

    float getY();

    float getZ();

}
