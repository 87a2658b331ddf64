/*
 * Plain holder for one timed, positioned point with a name and a mark.
 */
package app.trail;

public final class TrailSummary {
    public long time;
    public double latitude;
    public double longitude;
    public double altitude;
    public String name;
    public String mark;
}
