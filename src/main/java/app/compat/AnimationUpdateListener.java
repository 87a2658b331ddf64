/*
 * Forwards ValueAnimator frames to a target chosen by a kind code. Only kind 1 is handled: each
 * animated integer becomes the progress of a CircleProgress. Any other kind ignores updates.
 */
package app.compat;

import android.animation.ValueAnimator;

import com.garrora.step.widget.CircleProgress;

public final class AnimationUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimationUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (kind){
            case 1:
                // The animator must produce Integer values, for example one made with ofInt, or
                // this cast throws ClassCastException.
                int progress = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                CircleProgress circleProgress = (CircleProgress) this.target;
                circleProgress.setProgress(progress);
                return;
        }
    }
}
