/*
 * Moves a Body along a path through 3D points spread evenly over a duration, and turns the body to
 * face its direction of travel. Every change to the points or the duration rebuilds a sample array
 * and matching knot times. stepBody reads those arrays and interpolates a position for the time
 * with a local Lagrange polynomial. The direction comes from the displacement since the previous
 * call, or from an optional end direction once time passes the duration. Spatials are not moved.
 */
package com.zalbenor.darts.trajectory;

import com.zalbenor.darts.item.Spatial;
import java.util.Vector;

public class PiecewiseTrajectory implements Trajectory
{
	/**
	 * Mutable 3D point. The no-argument form starts at zero, which interpolate needs because it
	 * adds into its output point.
	 */
	public static class SegmentPoint
	{
		private float x;
		private float y;
		private float z;
		public SegmentPoint()
		{
		}
		public SegmentPoint( float x, float y, float z)
		{
			this.x = x;
			this.y = y;
			this.z = z;
		}
		public float getX()
		{
			return this.x;
		}
		public void setX( float x)
		{
			this.x = x;
		}
		public float getY()
		{
			return this.y;
		}
		public void setY( float y)
		{
			this.y = y;
		}
		public float getZ()
		{
			return this.z;
		}
		public void setZ( float z)
		{
			this.z = z;
		}
		
	}
	private Vector<SegmentPoint> segments;
	private float duration;
	/**
	 * Array copy of segments, with one knot time per point at the same index. Both stay null until
	 * there are at least two points and a duration above 0.1.
	 */
	private SegmentPoint[] segmentSamples;
	private float[] knots;
	/**
	 * Optional direction used once time passes the duration. It is stored as given, not
	 * normalised.
	 */
	private EndDirection endDirection;
	
	public PiecewiseTrajectory()
    {
        this.segments = new Vector<SegmentPoint>();
        this.duration = 0;
        this.segmentSamples = null;
        this.knots = null;
        this.endDirection = null;
    }
	
    /**
     * Rebuilds both arrays from the current points and duration. When the guard fails, the
     * previous arrays are left as they were, not cleared.
     */
    protected void rebuildSamples() 
    {
        if ( 1 < this.segments.size() && 0.1 < this.duration) { 
            // copy the segment points into an array
            this.segmentSamples = new SegmentPoint[this.segments.size()];
            this.segments.toArray( this.segmentSamples);

            // and one knot per segment point, evenly spaced over the duration
            this.knots = new float[this.segmentSamples.length];
            for ( int i=0; i < this.knots.length; ++i) 
            {
                // Example: duration 3 and four points give knots 0, 1, 2, 3, so the last point is
                // reached exactly at the duration.
                this.knots[i] = (this.duration/(this.knots.length - 1))* i;
            }
            
        }
    }
    

    public void setDuration( float duration)
    {
        this.duration = duration;
        rebuildSamples();
    }
    public void addSegment( float x, float y, float z)
    {
    	this.segments.add(new SegmentPoint(x, y, z));
        rebuildSamples();
    }
    
    private static class EndDirection
    {
    	public float x;
    	public float y;
    	public float z;
    };
	public void setEndDirection(float x, float y, float z) {
		this.endDirection = new EndDirection();
		this.endDirection.x = x;
		this.endDirection.y = y;
		this.endDirection.z = z;
	}
	@Override
	public boolean advanceDart(float time, Spatial s) 
    {
        return false;
    }
    /**
     * Puts the body at the interpolated point for the time and aims it along its motion. Returns
     * false once the time is past the duration, and from then on the body stays at the last point.
     */
    @Override
    public boolean stepBody(float time, Body body) 
    {
    	SegmentPoint segment = new SegmentPoint();
        boolean running = true;
        float dx, dy, dz, len;
        float ox, oy, oz;
        
        if ( time > this.duration) { time = this.duration; running = false; }
        interpolate( this.knots, this.segmentSamples, time, segment);
        ox = body.getX();
        oy = body.getY();
        oz = body.getZ();
        body.setPosition(segment.getX(), segment.getY(), segment.getZ());
        // Past the duration the position is clamped, so later calls produce no displacement. The
        // end direction is used instead.
        if ( false == running && null != this.endDirection) 
        {
        	body.setDirection(this.endDirection.x, this.endDirection.y, this.endDirection.z);
        }
        else
        {
	        // The displacement from the old position sets the direction. Example: moving from
	        // (0,0,0) to (3,4,0) gives length 5 and direction (0.6, 0.8, 0).
	        dx = body.getX() - ox;
	        dy = body.getY() - oy;
	        dz = body.getZ() - oz;
	        len = (float)Math.sqrt(dx*dx + dy*dy + dz*dz);
	        // For a move below 1e-9, such as two calls at the same time, the body's direction is
	        // left unchanged.
	        if ( 1.e-9 < len)
	        {
	            body.setDirection(dx/len, dy/len, dz/len);
	        }
	        else
	        {
	            System.out.println();
	        }
        }
        
        return running;
    }
    
    /**
     * Sets p to the curve value at time t through the points placed at the knots. Returns false,
     * leaving p untouched, only when knots is empty.
     */
    protected boolean interpolate( float[] knots, SegmentPoint[] segments, float t, SegmentPoint p)
    {
        boolean retv = true;
        int i, left, right;
        float a;
        int dup;
        float sx, sy, sz;

        if ( 1 > knots.length) 
        {
            retv = false;
        }
        else if ( 1 == knots.length)
        {
            p.setX(segments[0].getX());
            p.setY(segments[0].getY());
            p.setZ(segments[0].getZ());
        }
        else if ( 2 == knots.length) 
        {
            if ( 1.e-19 > Math.abs( knots[0] - knots[1])) 
            {
                p.setX((segments[0].getX() + segments[1].getX())/2);
                p.setY((segments[0].getY() + segments[1].getY())/2);
                p.setZ((segments[0].getZ() + segments[1].getZ())/2);
            }
            else
            {
                // Straight line through both points. Example: knots 0 and 2, x values 10 and 20
                // and t 0.5 give (10*(-1.5) - 20*0.5)/(-2) = 12.5.
                p.setX((segments[0].getX()*(t - knots[1]) - segments[1].getX()*(t - knots[0]))/(knots[0] - knots[1]));
                p.setY((segments[0].getY()*(t - knots[1]) - segments[1].getY()*(t - knots[0]))/(knots[0] - knots[1]));
                p.setZ((segments[0].getZ()*(t - knots[1]) - segments[1].getZ()*(t - knots[0]))/(knots[0] - knots[1]));
            }
        } 
        else 
        {
            // Lagrange interpolation restricted to the knots around t, which keeps
            // the polynomial order low.
            
            // locate the closest knots, ensure that the knot range is valid 
            for ( i = 0; i < knots.length && knots[i] < t; ++i); 
            // i is the first knot not before t. The window reaches four knots below it and three
            // above, clamped to the array. Example: ten knots and t between knots 5 and 6 give i
            // 6, left 2 and right 9.
            left = i - 4; if ( 0 > left) left = 0;
            right = i + 3; if ( right > knots.length - 1) right = knots.length - 1;
            
            // iterate over the segments with the lagrange interpolating polynomials to 
            // determine coordinates
            sx = sy = sz = 0;
            dup = 0;
            for ( i = left; i <= right; ++i) 
            {
                int k;
                
                // a builds the Lagrange weight of point i over the window, the product of (t -
                // knots[k]) / (knots[i] - knots[k]) for every other k.
                for ( a = 1, k = left; k <= right; ++k)
                {
                    if ( k != i) 
                    {
                        // A knot equal to knot i zeroes the weight. If t lies on that knot, point
                        // i is instead added to a separate sum, once for each matching knot.
                        if ( 1.e-19 > Math.abs( knots[i] - knots[k]))
                        {
                            a = 0;
                            if ( 1.e-19 > Math.abs( t - knots[k]))
                            {
                                sx += segments[i].getX();
                                sy += segments[i].getY();
                                sz += segments[i].getZ();
                                dup++;
                            }
                        }
                        else
                        {
                            a = a * (t - knots[k])/(knots[i] - knots[k]);   
                        }
                    }
                }
                // Each point is added to p scaled by its weight, so p must start at zero.
                p.setX(p.getX() + segments[i].getX() * a);
                p.setY(p.getY() + segments[i].getY() * a);
                p.setZ(p.getZ() + segments[i].getZ() * a);
            }
            // Points dropped for coinciding knots at t are averaged and added on top.
            if ( 0 < dup) 
            {
                p.setX(p.getX() + sx/dup);
                p.setY(p.getY() + sy/dup);
                p.setZ(p.getZ() + sz/dup);
            }
        } 
        
        
        return retv;
    }


}
