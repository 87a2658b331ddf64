/*
 * Checks the GeoUtils helpers. encodePath writes a track as semicolon-separated points and
 * parsePoints reads them back. findTrailPoint reads one comma-separated start record.
 * calculateTotalDistance measures a track, and smoothTrack changes a track's points in place. Each
 * test builds its points with the point helper, so only position, altitude and time differ between
 * points.
 */
package app.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import app.trail.TrailPoint;

/** The track text of the record table ("pathline", "stratpoint") and the distance and smoothing rules. */
public class GeoUtilsTest {

    /**
     * Speed, accuracy and heading are fixed, so a value of 4 read back for accuracy proves that
     * the field was written. A 0 proves that it was left out.
     */
    private static TrailPoint point(double lat, double lon, double alt, long time) {
        TrailPoint p = new TrailPoint();
        p.latitude = lat;
        p.longitude = lon;
        p.altitude = alt;
        p.timestamp = time;
        p.speed = 1.5f;
        p.accuracy = 4f;
        p.heading = 90f;
        return p;
    }

    @Test
    public void pathTextDecodesToThePointsItWasWrittenFrom() {
        ArrayList<TrailPoint> track = new ArrayList<>(Arrays.asList(point(30.5, 120.25, 101.5, 1700000000000L),
                point(30.501, 120.251, 99, 1700000003000L)));
        // With true, encodePath keeps the extra fields, so the second point comes back with its
        // longitude, millisecond timestamp and accuracy intact.
        ArrayList<TrailPoint> raw = GeoUtils.parsePoints(GeoUtils.encodePath(track, true));
        assertEquals(2, raw.size());
        assertEquals(120.251, raw.get(1).longitude, 0);
        assertEquals(1700000003000L, raw.get(1).timestamp);
        assertEquals(4f, raw.get(1).accuracy, 0);

        // With false, each point is written as latitude, longitude, altitude and time only. The
        // first segment reads exactly "30.5,120.25,101.5,1700000000000", and accuracy reads back
        // as 0.
        String smoothed = GeoUtils.encodePath(track, false);
        assertEquals("30.5,120.25,101.5,1700000000000", smoothed.split(";")[0]);
        assertEquals(0f, GeoUtils.parsePoints(smoothed).get(0).accuracy, 0);

        // null input gives an empty list rather than throwing.
        assertTrue(GeoUtils.parsePoints(null).isEmpty());
        // The segment "30.1" has only one value and is skipped, so only "30.2,120.2" becomes a
        // point.
        assertEquals(1, GeoUtils.parsePoints("30.1;30.2,120.2").size());
    }

    @Test
    public void startPointTextKeepsMissingAddressPartsNull() {
        // Fields by position: latitude, longitude, source id, timestamp, two numbers, three
        // address parts and the remark. The literal text "null" becomes a null field.
        TrailPoint start = GeoUtils.findTrailPoint("30.0,120.0,gps,1700000000000,1.0,5.0,null,null,null,西湖");
        assertEquals("gps", start.id);
        assertEquals(1700000000000L, start.timestamp);
        assertNull(start.author);
        assertEquals("西湖", start.remark);
        // An empty record yields null instead of a point.
        assertNull(GeoUtils.findTrailPoint(""));
    }

    @Test
    public void distanceIsInMetresAndSmoothingPullsAStrayPointBetweenItsNeighbours() {
        ArrayList<TrailPoint> track = new ArrayList<>(Arrays.asList(point(30.0, 120.0, 100, 0),
                point(30.001, 120.0, 100, 0)));
        // 0.001° of latitude is about 111.2 m, so the result is in metres. A single point gives 0.
        assertEquals(111.2, GeoUtils.calculateTotalDistance(track), 0.1);
        assertEquals(0, GeoUtils.calculateTotalDistance(track.subList(0, 1)), 0);

        track.add(point(30.002, 120.0, 100, 0));
        // Three evenly spaced points on one meridian: the middle point already lies between its
        // neighbours, so smoothing leaves it at 30.001.
        GeoUtils.smoothTrack(track);
        assertEquals(30.001, track.get(1).latitude, 1e-12);
        // The middle point is pushed 0.005° east and 30 m up. After smoothing it sits back at its
        // neighbours' shared 120.0 and 100.
        track.get(1).longitude = 120.005;
        track.get(1).altitude = 130;
        GeoUtils.smoothTrack(track);
        assertEquals(120.0, track.get(1).longitude, 1e-12);
        assertEquals(100, track.get(1).altitude, 1e-12);
    }
}
