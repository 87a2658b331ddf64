/*
 * Plain holder; StepHistoryReader.applyHistory turns time into a day index for storage.
 */
package model;

/**
 * One day of step history: the day's start (ms) and the steps counted that day.
 */
public class DaySteps {
    public long time;
    public int steps;
}
