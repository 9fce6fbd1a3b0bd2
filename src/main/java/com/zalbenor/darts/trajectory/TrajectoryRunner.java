/*
 * Binds one trajectory to either a Body or a Spatial, chosen by the constructor, and forwards each
 * advance time to the matching trajectory method, returning its result.
 */
package com.zalbenor.darts.trajectory;

import com.zalbenor.darts.item.Spatial;

public class TrajectoryRunner 
{
    private Trajectory trajectory;
    private Body body;
    private Spatial dart;
    
    public TrajectoryRunner( Trajectory t, Body b)
    {
        this.trajectory = t;
        this.body = b;
        this.dart = null;
    }
    
    public TrajectoryRunner( Trajectory t, Spatial d)
    {
        this.trajectory = t;
        this.dart = d;
        this.body = null;
    }
    
    public boolean advance( float time) 
    {
    	// The Spatial constructor leaves body null, so advanceDart runs in that case.
    	if ( null != this.body) {
    		return this.trajectory.stepBody( time, this.body);
    	} else {
    		return this.trajectory.advanceDart(time, this.dart);
    	}
    }
}
