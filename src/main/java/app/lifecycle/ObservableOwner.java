/*
 * A LifecycleOwner that can also hand out a StateOwner through getOwner.
 */
package app.lifecycle;

import androidx.lifecycle.LifecycleOwner;

import state.StateOwner;

public interface ObservableOwner extends LifecycleOwner {
    StateOwner getOwner();
}
