/*
 * Scores a throw from its aim point and places a scored Hit back on the board face. hitTest
 * classifies a throw by the aim's planar distance from the board centre and its angle, getHitPoint
 * maps a value and multiplier to a radius and angle at the board's z, and both index the shared
 * SEGMENT_ORDER.
 */
package com.zalbenor.darts.item;

public class Dartboard implements Spatial {
    public static int[] SEGMENT_ORDER = new int[]{20,1,18,4,13,6,10,15,2,17,3,19,7,16,8,11,14,9,12,5};

    private float boardRadius = 0.2265f;
    private float wireThickness = 0.038f;


    private float z,y,x;
    @Override
    public float getZ(){return z;}
    public float getHeight(){return z; }
    public float getBoardRadius(){ return boardRadius;}
    public float getWireThickness(){ return wireThickness;}

    @Override
    public float getX() { return x; }
    @Override
    public float getY() { return y; }

    public static class Hit {
        public int value;
        public int multiplier;

        public Hit(int value, int multiplier) {
            this.value = value;
            this.multiplier = multiplier;
        }
    }

    public static class Position3 {
        public float x;
        public float y;
        public float z;

        public Position3(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    public Dartboard(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Returns null for a value outside 25, 50 and SEGMENT_ORDER, such as hitTest's miss Hit(0,1),
     * or for a segment multiplier other than 1 to 3.
     */
    public Position3 getHitPoint(Hit hit) {
        if (hit.value == 50) {
            return new Position3(x,y,z);
        }

        if (hit.value == 25) {
            if (hit.multiplier == 1) {
                // 0.011125 lies between the single-bull bounds 0.00635 and 0.0159 that hitTest
                // uses.
                return new Position3(x,y+0.011125f, z);
            } else {
                return new Position3(x,y,z);
            }
        }

        int segmentIndex=-1;

        for (int i = 0; i<SEGMENT_ORDER.length; i++) {
            if (hit.value==SEGMENT_ORDER[i]) {
                segmentIndex=i;
                break;
            }
        }

        if (segmentIndex<0) {
            return null;
        }

        double radius;

        // Each radius lies inside hitTest's band for that multiplier; for example, 0.1105 is
        // between 0.1025 and 0.1185.
        switch (hit.multiplier) {
            case 3: //triple
                radius=0.1105f;
                break;
            case 2: // double
                radius=0.1755f;
                break;
            case 1: // single
                radius=0.143f;
                break;
            default:
                return null;
        }

        // Index 0 (value 20) points straight up, and each step turns 2*pi/20 clockwise, so index 5
        // (value 6) lands at angle 0 on the +x side.
        double angle=Math.PI/2d-Math.PI/ SEGMENT_ORDER.length *2d* segmentIndex;

        return new Position3((float) (x+radius*Math.cos(angle)),(float) (y+radius*Math.sin(angle)),z);

    }

    public Hit hitTest(float xAim, float yAim, float zAim) {
        float xDiff=xAim-x;
        float yDiff=yAim-y;
        float zDiff=zAim-z;

        if (Math.sqrt(xDiff * xDiff + yDiff * yDiff)
                > 0.1835f) {
            return new Hit(0,1); // treat as miss
        }

        double dist=Math.sqrt(xDiff * xDiff + yDiff * yDiff);

        if (dist<0.00635f) {
            return new Hit(25,2);
        }

        if (dist<0.0159f) {
            return new Hit(25,1);
        }

        int multiplier;
        // Bands run single below 0.1025, triple to 0.1185, single to 0.1675 and double to 0.1835;
        // a distance exactly on a boundary falls to single.
        if (dist>0.1675f) {
            multiplier=2;
        } else if (dist<0.1185f) {
            if (dist>0.1025f) {
                multiplier = 3;
            } else {
                multiplier=1; // inside the triple ring, treat as single
            }
        } else {
            multiplier=1;
        }

        double angleSlice=Math.PI/ SEGMENT_ORDER.length;
        // Aiming straight up, atan2 gives pi/2, the angle becomes pi/20, and the index 0.5
        // truncates to 0, giving value 20; wrapping negative angles keeps the index within 0 to
        // 19.
        double angle=-Math.PI/2d+angleSlice+Math.atan2(yDiff,xDiff);

        if (angle<0) {
            angle+=2d*Math.PI;
        }

        return new Hit(SEGMENT_ORDER[(int)((angle)/(2d*angleSlice))],multiplier);
    }

}
