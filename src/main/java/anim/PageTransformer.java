/*
 * Scales and fades each page linearly with its distance from the centred position, clamped at one
 * page away.
 */
package anim;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Page animations of a ViewPager2; kind decides the effect. Kind 7 (the share styles): the pages
 * beside the current one shrink to 85% and fade to half, growing back as they come in.
 */
public final class PageTransformer implements ViewPager2.PageTransformer {
    public static final float MIN_SCALE = 0.85f;
    public static final float MIN_ALPHA = 0.5f;
    public final int kind;

    public PageTransformer(int kind) {
        this.kind = kind;
    }

    @Override
    public void transformPage(View page, float position) {
        // Example: position -0.5 gives distance 0.5, scale 0.925 and alpha 0.75; anything one page
        // or more away stays at 0.85 and 0.5.
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
