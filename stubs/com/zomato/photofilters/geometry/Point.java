// Stand-in for the com.zomato photofilters library (not served here): a tone-curve control point.
package com.zomato.photofilters.geometry;

public class Point {
    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
