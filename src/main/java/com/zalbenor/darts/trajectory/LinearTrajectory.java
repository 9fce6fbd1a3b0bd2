/*
 * Moves a pair of values in a straight line from a start pair to an end pair over a set duration,
 * and writes them into a Dart's spin and sway. Any other Spatial is left unchanged. Bodies are
 * never moved, because stepBody returns false at once.
 */
package com.zalbenor.darts.trajectory;

import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.item.Spatial;

public class LinearTrajectory implements Trajectory
{
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private float duration;
    
    public LinearTrajectory()
    {
        this.duration = 0;
    }
    public void setStart( float x, float y)
    {
        this.startX = x;
        this.startY = y;
    }
    public void setEnd( float x, float y)
    {
        this.endX = x;
        this.endY = y;
    }
    public void setDuration( float duration)
    {
        this.duration = duration;
    }
    @Override
    public boolean stepBody(float time, Body body) {
        return false;
    }
    @Override
    public boolean advanceDart(float time, Spatial s) 
    {
        boolean running = true;
        float x, y;
        
        if ( time > this.duration) { time = this.duration; running = false; }
        
        // Example: start 0, end 10, duration 2 and time 0.5 give 0 + 10/2*0.5 = 2.5. Past the
        // duration the time is clamped, so the end value holds and false is returned.
        x = startX + (endX - startX)/duration * time;
        y = startY + (endY - startY)/duration * time;
        if ( s instanceof Dart) {
            Dart dart = (Dart)s;
            dart.setSpin(x);
            dart.setSway(y);
        }
        return running; 
    }
	
}
