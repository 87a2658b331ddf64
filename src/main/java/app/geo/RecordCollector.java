package app.geo;

import java.util.ArrayList;

import app.trail.TrailPoint;

/**
 * Collects the track points decoded from a FIT file: RecordMessageListener adds one point per
 * record message to points and counts every message in messageCount (reset by the caller before
 * each decode).
 */
public final class RecordCollector {
    public static int messageCount;
    public ArrayList<TrailPoint> points = new ArrayList<>();
}
