// Stand-in for MapLibre's Source (the map SDK's native renderer can't run on a JVM): a style source's id.
package org.maplibre.android.style.sources;

public abstract class Source {
    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
