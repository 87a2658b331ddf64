/*
 * Callback for a tap or long press on a list row, given its position.
 */
package app.trail;

public interface ItemListener {
    void onItemClick(final int index);

    void onItemLongClick(final int index);
}
