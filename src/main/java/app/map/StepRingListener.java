/*
 * Copies every progress value the ring reports, unchanged, into the progress field of the fragment
 * fixed at construction.
 */
package app.map;

import com.garrora.step.widget.CircleProgress;

/**
 * Keeps HomeFragment.progress in step with the step ring while it animates.
 */
public final class StepRingListener implements CircleProgress.OnCircleProgressListener {
    public final HomeFragment fragment;

    public StepRingListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(int progress) {
        this.fragment.progress = progress;
    }
}
