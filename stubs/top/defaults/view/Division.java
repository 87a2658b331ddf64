// Stand-in for the division picker's Division (top.defaults pickerview isn't served here): an area with its shown name and its sub-areas.
package top.defaults.view;

import java.util.List;

public interface Division {
    /** The name the picker shows. */
    String getText();

    /** The areas one level down, or null for none. */
    List<? extends Division> getChildren();
}
