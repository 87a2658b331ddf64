package app.map;

import org.maplibre.android.maps.s_2;

/**
 * Holds the owner, the map and the kind that MapReadyCallback registers on the map view.
 */
public final class MapListener {
    public final int kind;
    public final Object owner;
    public final s_2 map;

    public MapListener(Object obj, s_2 s_2Var, int kind) {
        this.kind = kind;
        this.owner = obj;
        this.map = s_2Var;
    }
}
