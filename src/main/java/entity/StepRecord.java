/*
 * Holds one reading in public fields with no behaviour; its two times use different clocks and
 * units.
 */
package entity;

/**
 * One step-sensor reading: the counter's steps, the wall-clock time it was saved (milliseconds)
 * and the sensor event's timestamp (nanoseconds since boot).
 */
public class StepRecord {
    public int steps;
    public long time;
    public long timestamp;
}
