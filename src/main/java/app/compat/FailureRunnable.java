/*
 * Runs on the UI thread after a failed network request. Every kind, not only 22, takes the same
 * path, which treats target as a SearchTask whose target is a HomeFragment.
 */
package app.compat;

import android.widget.Toast;

import app.map.HomeFragment;
import app.map.SearchTask;

/**
 * Runs on the UI thread when a request failed on the network. kind 22: the trail search of
 * HomeFragment (target is the SearchTask) stops its loading state and says so.
 */
public final class FailureRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public FailureRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 22:
            default:
                HomeFragment fragment = (HomeFragment) ((SearchTask) this.target).target;
                fragment.setLoading(false);
                // The loading state is cleared even when the fragment is detached; only the toast
                // needs a context.
                if (fragment.getContext() != null) {
                    Toast.makeText(fragment.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
