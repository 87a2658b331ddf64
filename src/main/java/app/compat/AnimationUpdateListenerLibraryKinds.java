// Kinds of AnimationUpdateListener that copy library internals (material BottomSheetBehavior, TextInputLayout,
// a fade drawable) and that no app code creates, moved here unchanged from app/compat/AnimationUpdateListener.java.
// Not part of the build.
package app.compat.librarykinds;

import android.animation.ValueAnimator;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.garrora.step.widget.CircleProgress;
import indicator.FadeTarget;
import shape.BackgroundDrawable;

/**
 * Applies one animator update to a target chosen by kind; the target must be of the class its
 * branch casts to.
 */
final class AnimationUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    /**
     * Every branch unboxes getAnimatedValue as a Float, so an animator producing another value
     * type throws ClassCastException.
     */
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int kind = this.kind;
        Object obj = this.target;
        // Only kinds 0 and 2 have their own branches; every other kind, including 1, takes the
        // fade path in default.
        switch (kind){
            case 0:
                // The animator for this branch must produce Float values.
                float fraction = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) obj;
                BackgroundDrawable background = bottomSheetBehavior.i;
                // With no background drawable, the update is ignored.
                if (background != null) {
                    background.setInterpolation(fraction);
                    return;
                }
                return;
            case 2:
                ((TextInputLayout) obj).O0.k(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            default:
                // A 0..1 fraction is scaled to 0..255. The cast truncates, so 0.5 gives 127.
                int alpha = (int) (((Float) valueAnimator.getAnimatedValue()).floatValue() * 255.0f);
                FadeTarget fadeTarget = (FadeTarget) obj;
                fadeTarget.foreground.setAlpha(alpha);
                // Both layers get the same alpha, then the view is redrawn to show it.
                fadeTarget.background.setAlpha(alpha);
                fadeTarget.view.invalidate();
                return;
        }
    }
}
