/*
 * Moves a Body along one 3D curve while aiming it at a second curve, with each curve's points
 * spread evenly over a shared duration. Every setter resamples both curves into arrays with knot
 * times. stepBody interpolates both curves at the same time with a local Lagrange polynomial. It
 * puts the body on the first curve's point and points it toward the second curve's point. Spatials
 * are not moved.
 */
package com.zalbenor.darts.trajectory;

import com.zalbenor.darts.item.Spatial;
import java.util.Vector;

public class SplineTrajectory implements Trajectory
{
    /**
     * Mutable 3D point. A new one starts at zero, which interpolate needs because it adds into its
     * output.
     */
    public static class ControlPoint 
    {
        
        private float x, y, z;
    	public ControlPoint()
    	{
    	}
    	public ControlPoint( float x, float y, float z)
    	{
    		this.x = x;
    		this.y = y;
    		this.z = z;
    	}
    	public float getX() { return x; }
    	public void setX(float x) { this.x = x; }
    	public float getY() { return y; }
    	public void setY(float y) { this.y = y; }
    	public float getZ() { return z; }
    	public void setZ(float z) { this.z = z; }
    	
    };
    private Vector<ControlPoint> firstPoints;
    private Vector<ControlPoint> secondPoints;
    private float duration;
    /**
     * Array copies made by sampleCurve. Each stays null while its curve has fewer than two points
     * or the duration is 0.1 or less.
     */
    private ControlPoint[] firstSamples;
    private ControlPoint[] secondSamples;
    /**
     * Every sampleCurve call overwrites knots, so setDuration keeps the first curve's knots in
     * firstKnots; knots then holds the second curve's.
     */
    private float[] firstKnots;
    private float[] knots;
    
    public SplineTrajectory()
    {
        this.firstPoints = new Vector<ControlPoint>();
        this.secondPoints = new Vector<ControlPoint>();
        this.duration = 0;
        this.firstSamples = null;
        this.secondSamples = null;
        this.knots = null;
    }
    /**
     * The first curve must be sampled and its knots saved before the second call overwrites knots.
     */
    public void setDuration( float duration)
    {
        this.duration = duration;
        this.firstSamples = sampleCurve( this.firstPoints);
        this.firstKnots = this.knots;
        this.secondSamples = sampleCurve( this.secondPoints);
    }
    public void addFirstPoint( float x, float y, float z)
    {
        this.firstPoints.add( new ControlPoint(x, y, z));
        // Both curves are sampled again, so samples and knots keep step with the points.
        this.setDuration( this.duration);
    }
    public void addSecondPoint( float x, float y, float z)
    {
        this.secondPoints.add(  new ControlPoint(x, y, z));
        this.setDuration( this.duration);
    }
    @Override
    public boolean advanceDart(float time, Spatial s) 
    {
        return false;
    }
    /**
     * Returns false once the time is past the duration. After that, both curves are read at their
     * last points.
     */
    @Override
    public boolean stepBody(float time, Body body) 
    {
    	ControlPoint bottom = new ControlPoint();
    	ControlPoint top = new ControlPoint();
        boolean running = true;
        float dx, dy, dz, len;
        
        
        if ( time > this.duration) { time = this.duration; running = false; }
        this.interpolate( this.firstKnots, this.firstSamples, time, bottom);
        // Each curve uses its own knots, so the two curves may have different point counts and
        // still both span the duration.
        this.interpolate( this.knots, this.secondSamples, time, top);
        body.setPosition(bottom.getX(), bottom.getY(), bottom.getZ());
        // Direction runs from the position point to the aiming point. Example: bottom (1,0,0) and
        // top (1,0,2) give length 2 and direction (0,0,1).
        dx = top.getX() - bottom.getX();
        dy = top.getY() - bottom.getY();
        dz = top.getZ() - bottom.getZ();
        len = (float)Math.sqrt(dx*dx + dy*dy + dz*dz);
        // When the two points lie within 1e-9 of each other, the body keeps its previous
        // direction.
        if ( 1.e-9 < len)
        {
            body.setDirection(dx/len, dy/len, dz/len);
        }
        else
        {
            System.out.println();
        }
        
        return running;
    }
    
    /**
     * Sets p to the curve value at time t through points placed at the knots. Returns false,
     * leaving p unchanged, only when knots is empty.
     */
    protected boolean interpolate( float[] knots, ControlPoint[] points, float t, ControlPoint p)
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
            p.setX(points[0].getX());
            p.setY(points[0].getY());
            p.setZ(points[0].getZ());
        }
        else if ( 2 == knots.length) 
        {
            // Coinciding knots give the midpoint. Otherwise the two-point Lagrange form gives a
            // straight line through both points.
            if ( 1.e-19 > Math.abs( knots[0] - knots[1])) 
            {
                p.setX((points[0].getX() + points[1].getX())/2);
                p.setY((points[0].getY() + points[1].getY())/2);
                p.setZ((points[0].getZ() + points[1].getZ())/2);
            }
            else
            {
                p.setX((points[0].getX()*(t - knots[1]) - points[1].getX()*(t - knots[0]))/(knots[0] - knots[1]));
                p.setY((points[0].getY()*(t - knots[1]) - points[1].getY()*(t - knots[0]))/(knots[0] - knots[1]));
                p.setZ((points[0].getZ()*(t - knots[1]) - points[1].getZ()*(t - knots[0]))/(knots[0] - knots[1]));
            }
        } 
        else 
        {
            // Lagrange interpolation restricted to the knots around t, which keeps
            // the polynomial order low.
            
            // locate the closest knots, ensure that the knot range is valid 
            for ( i = 0; i < knots.length && knots[i] < t; ++i); 
            // The window spans up to eight knots around t: i is the first knot not before t, left
            // is four below it and right three above, both clamped. Example: t 0 gives i 0, left 0
            // and right 3.
            left = i - 4; if ( 0 > left) left = 0;
            right = i + 3; if ( right > knots.length - 1) right = knots.length - 1;
            
            // iterate over the points with the lagrange interpolating polynomials to 
            // determine coordinates
            sx = sy = sz = 0;
            dup = 0;
            for ( i = left; i <= right; ++i) 
            {
                int k;
                
                // a is the basis weight of point i: 1 at its own knot and 0 at the window's other
                // knots.
                for ( a = 1, k = left; k <= right; ++k)
                {
                    if ( k != i) 
                    {
                        if ( 1.e-19 > Math.abs( knots[i] - knots[k]))
                        {
                            // A duplicate knot zeroes the weight. If t lies on it, point i goes
                            // into a separate sum counted by dup.
                            a = 0;
                            if ( 1.e-19 > Math.abs( t - knots[k]))
                            {
                                sx += points[i].getX();
                                sy += points[i].getY();
                                sz += points[i].getZ();
                                dup++;
                            }
                        }
                        else
                        {
                            a = a * (t - knots[k])/(knots[i] - knots[k]);   
                        }
                    }
                }
                p.setX(p.getX() + points[i].getX() * a);
                p.setY(p.getY() + points[i].getY() * a);
                p.setZ(p.getZ() + points[i].getZ() * a);
            }
            // The duplicate points at t are averaged and added to the weighted sum.
            if ( 0 < dup) 
            {
                p.setX(p.getX() + sx/dup);
                p.setY(p.getY() + sy/dup);
                p.setZ(p.getZ() + sz/dup);
            }
        } 
        
        
        return retv;
    }
    /**
     * Returns the points as an array, or null when there are fewer than two or the duration is 0.1
     * or less. On success it replaces knots with evenly spaced times; on null it leaves knots
     * untouched.
     */
    protected ControlPoint[] sampleCurve( Vector<ControlPoint> points) 
    {
        ControlPoint[] retv = null;

        if ( 1 < points.size() && 0.1 < this.duration) { 
            // copy the control points into an array
            retv = new ControlPoint[points.size()];
            points.toArray( retv);

            // and one knot per control point, evenly spaced over the duration
            this.knots = new float[retv.length];
            for ( int i=0; i < this.knots.length; ++i) 
            {
                // Example: duration 2 and five points give knots 0, 0.5, 1, 1.5, 2.
                this.knots[i] = (this.duration/(this.knots.length - 1))* i;
            }
            
        }

        return retv;
    }

}
