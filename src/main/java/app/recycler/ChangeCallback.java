/*
 * Abstract hook whose onChanged subclasses implement to react to changes.
 */
package app.recycler;

public abstract class ChangeCallback {
    public abstract void onChanged();
}
