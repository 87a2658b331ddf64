/*
 * Builds the FIT messages in the order the encoder writes them: file id, timer start, one record
 * per point with a running distance, and timer stop. Lap, session and activity summaries follow;
 * they reuse the first and last points' times, the elapsed seconds and the total metres. All of
 * this comes from one pass over the points, so the summaries are written only after the loop. A
 * FitRuntimeException anywhere deletes the partial file and yields null.
 */
package fit;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;

import java.io.File;
import java.util.Date;
import java.util.List;

import app.geo.GeoUtils;
import app.trail.TrailPoint;

/**
 * Writes a walk as a Garmin FIT activity file: one record message per track point (time,
 * position, altitude, speed and the distance walked so far), framed by timer start and stop
 * events, then one lap and one session with the totals and the walk's step count.
 */
public final class FitFileWriter {
    /** Degrees to FIT semicircles: 2^31 / 180. */
    private static final double SEMICIRCLES = 2147483648.0d / 180.0d;

    private FitFileWriter() {
    }

    /**
     * Encodes points (TrailPoint, timestamps in ms) into a FIT file at path and returns the file;
     * null when there are no points or the file can't be written.
     */
    public static File write(String path, List points, long steps) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        File file = new File(path);
        TrailPoint first = (TrailPoint) points.get(0);
        TrailPoint last = (TrailPoint) points.get(points.size() - 1);
        DateTime start = new DateTime(new Date(first.timestamp));
        DateTime end = new DateTime(new Date(last.timestamp));
        // Elapsed time is in seconds from the first to the last point's ms timestamps. Points at
        // 1000 and 61000 ms give 60.0, and a single point gives 0.
        float elapsed = (last.timestamp - first.timestamp) / 1000.0f;
        FileEncoder encoder = null;
        try {
            encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);

            FileIdMesg fileId = new FileIdMesg();
            fileId.setType(com.garmin.fit.File.ACTIVITY);
            fileId.setManufacturer(Manufacturer.DEVELOPMENT);
            fileId.setProduct(0);
            fileId.setSerialNumber(1L);
            // The creation time is taken from the first point, so it is the walk's start rather
            // than when the file was written.
            fileId.setTimeCreated(start);
            encoder.write(fileId);

            EventMesg startEvent = new EventMesg();
            startEvent.setTimestamp(start);
            startEvent.setEvent(Event.TIMER);
            startEvent.setEventType(EventType.START);
            encoder.write(startEvent);

            // meters is cumulative, so each record carries the distance from the start, and the
            // first record always has 0.
            double meters = 0.0d;
            TrailPoint previous = null;
            for (Object item : points) {
                TrailPoint point = (TrailPoint) item;
                if (previous != null) {
                    // Each hop adds the great-circle distance between consecutive points,
                    // converted from km to m, so a 0.05 km hop adds 50 m.
                    meters += GeoUtils.haversineKm(previous.latitude, previous.longitude, point.latitude, point.longitude) * 1000.0d;
                }
                RecordMesg record = new RecordMesg();
                record.setTimestamp(new DateTime(new Date(point.timestamp)));
                // Degrees become semicircles by multiplying and rounding: 45 degrees gives
                // 1073741824.
                record.setPositionLat((int) Math.round(point.latitude * SEMICIRCLES));
                record.setPositionLong((int) Math.round(point.longitude * SEMICIRCLES));
                record.setEnhancedAltitude((float) point.altitude);
                record.setSpeed(point.speed);
                record.setDistance((float) meters);
                encoder.write(record);
                previous = point;
            }

            EventMesg stopEvent = new EventMesg();
            stopEvent.setTimestamp(end);
            stopEvent.setEvent(Event.TIMER);
            stopEvent.setEventType(EventType.STOP_ALL);
            encoder.write(stopEvent);

            LapMesg lap = new LapMesg();
            lap.setMessageIndex(0);
            lap.setTimestamp(end);
            lap.setStartTime(start);
            lap.setStartPositionLat((int) Math.round(first.latitude * SEMICIRCLES));
            lap.setStartPositionLong((int) Math.round(first.longitude * SEMICIRCLES));
            lap.setTotalElapsedTime(elapsed);
            // Timer time is set to the elapsed time because no pauses are written between the
            // start and stop events.
            lap.setTotalTimerTime(elapsed);
            lap.setTotalDistance((float) meters);
            // The walk's step count goes into total strides, here and in the session.
            lap.setTotalStrides(steps);
            encoder.write(lap);

            SessionMesg session = new SessionMesg();
            session.setMessageIndex(0);
            session.setTimestamp(end);
            session.setStartTime(start);
            session.setSport(Sport.WALKING);
            session.setTotalElapsedTime(elapsed);
            session.setTotalTimerTime(elapsed);
            session.setTotalDistance((float) meters);
            session.setTotalStrides(steps);
            // The session points at lap index 0 and counts one lap, matching the single lap
            // message written above.
            session.setFirstLapIndex(0);
            session.setNumLaps(1);
            encoder.write(session);

            ActivityMesg activity = new ActivityMesg();
            activity.setTimestamp(end);
            activity.setTotalTimerTime(elapsed);
            activity.setNumSessions(1);
            activity.setType(com.garmin.fit.Activity.MANUAL);
            activity.setEvent(Event.ACTIVITY);
            activity.setEventType(EventType.STOP);
            encoder.write(activity);

            // close finishes the file, and the file is returned only after that.
            encoder.close();
            return file;
        } catch (FitRuntimeException e) {
            e.printStackTrace();
            // The partly written file is deleted before null is returned.
            file.delete();
            return null;
        }
    }
}
