/*
 * Builds a per-property animation description, either from an animator resource or from a list of
 * ObjectAnimators. Each animator's property name keys its PropertyValuesHolder array in
 * propertyValues and a MotionTiming in timings. That timing holds the delay, duration, mapped
 * interpolator and repeat settings. fromResource inflates the resource, takes a set's direct
 * children or wraps a single animator, and returns null when loading fails. equals and hashCode
 * look only at timings.
 */
package motion;

import G.l_2;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

public final class MotionSpec {
    /**
     * Property name to MotionTiming.
     */
    public final l_2 timings = new l_2();
    /**
     * Property name to the animator's PropertyValuesHolder array from getValues.
     */
    public final l_2 propertyValues = new l_2();
    public static MotionSpec fromResource(Context context, int id) {
        try {
            // Any error while inflating or converting, such as a missing resource, is caught below
            // and turns into a logged null.
            Animator animator = AnimatorInflater.loadAnimator(context, id);
            if (animator instanceof AnimatorSet) {
                // Only the set's direct children are taken; a nested AnimatorSet fails the
                // ObjectAnimator check in fromAnimators, and that exception is caught here too.
                return fromAnimators(((AnimatorSet) animator).getChildAnimations());
            } else if (animator != null) {
                ArrayList<Animator> animatorList = new ArrayList<>();
                animatorList.add(animator);
                return fromAnimators(animatorList);
            } else {
                return null;
            }
        } catch (Exception e) {
            // The id is printed in hex, the usual notation for resource ids.
            Log.w("MotionSpec", "Can't load animation resource ID #0x" + Integer.toHexString(id), e);
            return null;
        }
    }
    public static MotionSpec fromAnimators(ArrayList<Animator> animatorList) {
        MotionSpec spec = new MotionSpec();
        int count = animatorList.size();
        for(int i=0;i<count;i++)
        {
            Animator animator = animatorList.get(i);
            // A single animator of any other type makes the whole list fail with
            // IllegalArgumentException.
            if (!(animator instanceof ObjectAnimator)) {
                throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
            }
            ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            spec.propertyValues.put(objectAnimator.getPropertyName(),
                    objectAnimator.getValues());
            // Map platform interpolators onto the matching curves; null falls back to the default one.
            TimeInterpolator interpolator = objectAnimator.getInterpolator();
            if (interpolator instanceof AccelerateDecelerateInterpolator || interpolator == null) {
                interpolator = MotionUtils.accelerateDecelerateInterpolator;
            } else if (interpolator instanceof AccelerateInterpolator) {
                interpolator = MotionUtils.accelerateInterpolator;
            } else if (interpolator instanceof DecelerateInterpolator) {
                interpolator = MotionUtils.decelerateInterpolator;
            }
            // Repeat count and mode start at 0 and 1 but are then overwritten with the animator's
            // own values, which therefore win.
            MotionTiming timing = new MotionTiming();
            timing.repeatCount = 0;
            timing.repeatMode = 1;
            timing.delay = objectAnimator.getStartDelay();
            timing.duration = objectAnimator.getDuration();
            timing.interpolator = interpolator;
            timing.repeatCount = objectAnimator.getRepeatCount();
            timing.repeatMode = objectAnimator.getRepeatMode();
            spec.timings.put(objectAnimator.getPropertyName(),
                    timing);
        }
        return spec;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof MotionSpec)) {
            return false;
        } else {
            MotionSpec objSpec = (MotionSpec) obj;
            // Specs with equal timings count as equal even when propertyValues differ, and
            // hashCode uses the same field to stay consistent.
            return timings.equals(objSpec.timings);
        }
    }
    @Override
    public int hashCode() {
        return timings.hashCode();
    }
    @Override
    public String toString() {
        // Includes the identity hash, so two instances with equal timings still print differently.
        return "\n" + this.getClass().getName()
                + "{"
                + Integer.toHexString(System.identityHashCode(this))
                + " timings: "
                + this.timings
                + "}\n";
    }
}
