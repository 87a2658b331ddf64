/*
 * Static interpolator instances shared by motion timings, plus linear interpolation helpers for
 * floats, ints and clamped ranges.
 */
package motion;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public abstract class MotionUtils{
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final p0.a_2 accelerateDecelerateInterpolator =
            new p0.a_2();
    public static final p0.a_2 accelerateInterpolator =
            new p0.a_2(p0.a_2.c);
    public static final p0.a_2 decelerateInterpolator =
            new p0.a_2(p0.a_2.e);
    public static float lerp(float a, float b, float t) {
        // A t outside 0 to 1 extrapolates; a=2, b=6, t=0.25 gives 2 + 0.25 * 4 = 3.
        return a + t * (b - a);
    }
    public static int lerpInt(int start, float fraction, int end) {
        // The offset is rounded, not the result: start 10, end 20, fraction 0.26 gives 10 +
        // round(2.6) = 13.
        return (start + Math.round(fraction * (end - start)));
    }
    public static float lerpRange(float start, float end, float first,float last,float actual)
    {
        // Clamps outside first to last and maps linearly inside: start 0, end 100, first 2, last
        // 4, actual 3 gives 50. If first equals last, every actual hits a clamp, so it never
        // divides by zero.
        return actual <= first ? start : (actual >= last ? end : lerp(start,end,(actual-first)/(last-first)));
    }
    public static final DecelerateInterpolator decelerateInterpolatorDefault =
            new DecelerateInterpolator();
}
