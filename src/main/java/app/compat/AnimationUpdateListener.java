package app.compat;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.garrora.step.widget.CircleProgress;

import indicator.FadeTarget;
import shape.BackgroundDrawable;

/**
 * kind picks the target type and the type of animated value each branch expects.
 */
public final class AnimationUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimationUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int kind = this.kind;
        Object obj = this.target;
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
            case 1:
                // This branch needs an animator that produces Integer values, or the cast fails.
                int progress = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                CircleProgress circleProgress = (CircleProgress) obj;
                circleProgress.setProgress(progress);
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
