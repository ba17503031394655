// Stand-in for a photo filter library (not served here): a tone-curve control point.
package c.e.a.a;

public class a_2 {
    public final float x;
    public final float y;

    public a_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
