package app.map;

import android.app.Activity;
import android.graphics.PointF;

import java.io.File;
import java.util.List;

import app.coord.CoordConverter;
import app.media.MediaUtils;
import app.records.GeoPoint;
import app.trail.TrailSummary;

import com.garrora.step.record.RecordShowActivity;
import com.garrora.step.trail.TrailTShowActivity;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;

/**
 * Holds the owner, the map and the kind that MapReadyCallback registers on the map view.
 * A tap on a photo or video marker opens it: kind 0 the recording's photos (TrailRecordFragment,
 * files in imgTrailTemp), 1 a saved walk's photos (RecordShowActivity, imgTrail), 2 a trail's
 * photos (TrailTShowActivity, imgTrailRemote).
 */
public final class MapListener implements MapLibreMap.OnMapClickListener {
    /** How near a tap must be to a marker, in pixels. */
    private static final float TOUCH_RADIUS = 60.0f;

    public final int kind;
    public final Object owner;
    public final MapLibreMap map;

    public MapListener(Object obj, MapLibreMap map, int kind) {
        this.kind = kind;
        this.owner = obj;
        this.map = map;
    }

    @Override
    public boolean onMapClick(LatLng point) {
        Activity activity;
        List markers;
        String dir;
        switch (this.kind) {
            case 0: {
                TrailRecordFragment fragment = (TrailRecordFragment) this.owner;
                activity = fragment.getActivity();
                if (activity == null) {
                    return false;
                }
                markers = fragment.photos;
                dir = MediaUtils.getImgTrailTempDir(activity);
                break;
            }
            case 1: {
                RecordShowActivity show = (RecordShowActivity) this.owner;
                activity = show;
                markers = show.pendingMarkers;
                dir = MediaUtils.getImgTrailDir(show);
                break;
            }
            default: {
                TrailTShowActivity trail = (TrailTShowActivity) this.owner;
                activity = trail;
                markers = trail.photoList;
                dir = trail.getExternalFilesDir("imgTrailRemote").getAbsolutePath();
                break;
            }
        }
        TrailSummary hit = nearest(point, markers);
        if (hit == null) {
            return false;
        }
        String path = dir + "/" + hit.name;
        // A trail's video that isn't stored here plays from the server.
        if (this.kind == 2 && hit.name.endsWith(".mp4") && !new File(path).exists()) {
            path = MediaUtils.imgTrailUrl + "/" + hit.name;
        }
        if (hit.name.endsWith(".mp4")) {
            MediaUtils.showVideoDialog(activity, activity, path, null);
        } else {
            MediaUtils.showMarkerImageDialog(activity, activity, path);
        }
        return true;
    }

    /** The marker drawn nearest the tapped point, if within the touch radius. */
    private TrailSummary nearest(LatLng point, List markers) {
        if (markers == null || markers.isEmpty()) {
            return null;
        }
        PointF tap = this.map.getProjection().toScreenLocation(point);
        TrailSummary best = null;
        float bestDistance = TOUCH_RADIUS;
        for (int i = 0; i < markers.size(); i++) {
            TrailSummary marker = (TrailSummary) markers.get(i);
            if (marker.name == null) {
                continue;
            }
            // Saved and trail photos are drawn at their converted position, the recording's at
            // the raw fix.
            LatLng at = new LatLng(marker.latitude, marker.longitude);
            if (this.kind != 0) {
                GeoPoint converted = CoordConverter.fromLatLng(marker.latitude, marker.longitude);
                at = new LatLng(converted.latitude, converted.longitude);
            }
            PointF screen = this.map.getProjection().toScreenLocation(at);
            float d = (float) Math.hypot(screen.x - tap.x, screen.y - tap.y);
            if (d <= bestDistance) {
                bestDistance = d;
                best = marker;
            }
        }
        return best;
    }
}
