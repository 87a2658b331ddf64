// Stand-in for MapLibre's GeoJsonSource (the map SDK's native renderer can't run on a JVM): holds the GeoJSON last set and gives its features back.
package org.maplibre.android.style.sources;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.geojson.Feature;

public final class GeoJsonSource extends Source {
    private String geoJson;

    public GeoJsonSource(String id, Feature feature) {
        super(id);
        this.geoJson = feature.toJson();
    }

    /** Replaces the source's data with this feature. */
    public void a(Feature feature) {
        this.geoJson = feature.toJson();
    }

    /** The features that were last set, read back from their GeoJSON. */
    public List<Feature> querySourceFeatures() {
        List<Feature> features = new ArrayList<>();
        features.add(Feature.fromJson(this.geoJson));
        return features;
    }
}
