package app.geo;

import java.util.ArrayList;
import java.util.List;

import app.trail.TrailPoint;

import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.geojson.Point;

/**
 * Geometry and track helpers shared by the recording, record and trail screens.
 *
 * A recorded track (the record table's "pathline") is stored as text: one point per entry,
 * entries separated by ';', each entry "latitude,longitude,altitude,timestamp" followed, for a
 * raw recording, by ",speed,accuracy,heading".
 */
public final class GeoUtils {
    /** Mean earth radius in kilometres. */
    private static final double EARTH_RADIUS_KM = 6371.0088d;

    private GeoUtils() {
    }

    /**
     * The settings every track map shares: the map stays north-up and flat, so the rotate and tilt
     * gestures are off.
     */
    public static void configureMap(MapLibreMap map) {
        map.b.d(false);
        map.b.f(false);
    }

    /** Great-circle (haversine) distance between two positions, in kilometres. */
    public static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2.0d) * Math.sin(dLat / 2.0d)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2.0d) * Math.sin(dLon / 2.0d);
        return 2.0d * EARTH_RADIUS_KM * Math.asin(Math.min(1.0d, Math.sqrt(a)));
    }

    /** The same great-circle distance, in kilometres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        return haversineKm(lat1, lon1, lat2, lon2);
    }

    /** Length of the path through the points, in metres; 0 for fewer than two points. */
    public static double calculateTotalDistance(List points) {
        double km = 0.0d;
        for (int i = 1; i < points.size(); i++) {
            TrailPoint a = (TrailPoint) points.get(i - 1);
            TrailPoint b = (TrailPoint) points.get(i);
            km += haversineKm(a.latitude, a.longitude, b.latitude, b.longitude);
        }
        return km * 1000.0d;
    }

    /**
     * Encodes the points as track text (see the class comment). withMotion adds speed, accuracy
     * and heading to each point, as a raw recording keeps them; a smoothed track leaves them out.
     */
    public static String encodePath(List points, boolean withMotion) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < points.size(); i++) {
            TrailPoint p = (TrailPoint) points.get(i);
            if (i > 0) {
                sb.append(';');
            }
            sb.append(p.latitude).append(',').append(p.longitude).append(',').append(p.altitude).append(',').append(p.timestamp);
            if (withMotion) {
                sb.append(',').append(p.speed).append(',').append(p.accuracy).append(',').append(p.heading);
            }
        }
        return sb.toString();
    }

    /**
     * Decodes track text written by encodePath. Empty or null text gives an empty list; an entry
     * without latitude and longitude is skipped.
     */
    public static ArrayList<TrailPoint> parsePoints(String text) {
        ArrayList<TrailPoint> points = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return points;
        }
        for (String entry : text.split(";")) {
            String[] f = entry.split(",");
            if (f.length < 2 || f[0].trim().isEmpty()) {
                continue;
            }
            TrailPoint p = new TrailPoint();
            p.latitude = Double.parseDouble(f[0].trim());
            p.longitude = Double.parseDouble(f[1].trim());
            if (f.length > 2) {
                p.altitude = Double.parseDouble(f[2].trim());
            }
            if (f.length > 3) {
                p.timestamp = Long.parseLong(f[3].trim());
            }
            if (f.length > 6) {
                p.speed = Float.parseFloat(f[4].trim());
                p.accuracy = Float.parseFloat(f[5].trim());
                p.heading = Float.parseFloat(f[6].trim());
            }
            points.add(p);
        }
        return points;
    }

    /**
     * Parses a record's start point ("stratpoint"): latitude, longitude, id, timestamp, speed,
     * heading, author, cover, title, remark, comma-joined; "null" fields stay null. Null for
     * missing text.
     */
    public static TrailPoint findTrailPoint(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] f = text.split(",", -1);
        TrailPoint p = new TrailPoint();
        p.latitude = Double.parseDouble(f[0].trim());
        p.longitude = Double.parseDouble(f[1].trim());
        p.id = field(f, 2);
        String ts = field(f, 3);
        p.timestamp = ts == null ? 0L : Long.parseLong(ts.trim());
        String speed = field(f, 4);
        p.speed = speed == null ? 0.0f : Float.parseFloat(speed.trim());
        String heading = field(f, 5);
        p.heading = heading == null ? 0.0f : Float.parseFloat(heading.trim());
        p.author = field(f, 6);
        p.cover = field(f, 7);
        p.title = field(f, 8);
        p.remark = field(f, 9);
        return p;
    }

    private static String field(String[] f, int i) {
        if (i >= f.length || f[i].isEmpty() || "null".equals(f[i])) {
            return null;
        }
        return f[i];
    }

    /**
     * Smooths the track in place with the rule the recording uses: for three neighbours A, B, C,
     * when 2|AC| < |AB| + |BC| (B sticks out), B moves to the middle of A and C.
     */
    public static void smoothTrack(List points) {
        for (int i = 1; i + 1 < points.size(); i++) {
            TrailPoint a = (TrailPoint) points.get(i - 1);
            TrailPoint b = (TrailPoint) points.get(i);
            TrailPoint c = (TrailPoint) points.get(i + 1);
            double ac = haversineKm(a.latitude, a.longitude, c.latitude, c.longitude) * 2.0d;
            double abc = haversineKm(a.latitude, a.longitude, b.latitude, b.longitude)
                    + haversineKm(b.latitude, b.longitude, c.latitude, c.longitude);
            if (ac < abc) {
                b.latitude = (a.latitude + c.latitude) / 2.0d;
                b.longitude = (a.longitude + c.longitude) / 2.0d;
                b.altitude = (a.altitude + c.altitude) / 2.0d;
            }
        }
    }

    /** The points as GeoJSON points (longitude, latitude), in order. */
    public static ArrayList<Point> toPoints(List points) {
        ArrayList<Point> out = new ArrayList<>(points.size());
        for (int i = 0; i < points.size(); i++) {
            TrailPoint p = (TrailPoint) points.get(i);
            out.add(Point.fromLngLat(p.longitude, p.latitude));
        }
        return out;
    }

    /** Empties a point list that is no longer needed. */
    public static void recycle(List points) {
        if (points != null) {
            points.clear();
        }
    }
}
