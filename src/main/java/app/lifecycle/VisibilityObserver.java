/*
 * Tracks whether a lifecycle is between start and stop by writing the started flag of a shared
 * StateOwner. ON_START sets the flag and ON_STOP clears it, so the flag follows visibility. Every
 * other event leaves the flag as it was.
 */
package app.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import state.StateOwner;

public final class VisibilityObserver implements LifecycleEventObserver {

    public final StateOwner owner;

    public VisibilityObserver(final StateOwner stateOwner) {
        this.owner = stateOwner;
    }

    @Override
    public final void onStateChanged(final LifecycleOwner source, final Lifecycle.Event event) {
        // The flag is written on the owner passed at construction, not on the event's source.
        final StateOwner stateOwner = this.owner;
        if (event == Lifecycle.Event.ON_START) {
            stateOwner.started = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            stateOwner.started = false;
        }
    }
}
