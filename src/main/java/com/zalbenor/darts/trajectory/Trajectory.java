/*
 * Two entry points a runner calls with a time: one moves a Body, the other a Spatial.
 */
package com.zalbenor.darts.trajectory;

import com.zalbenor.darts.item.Spatial;

public interface Trajectory
{

    public boolean stepBody( float time, Body b);
    public boolean advanceDart( float time, Spatial s);

}
