/*
 * Holds the client through which the on-device step recording is subscribed, plus mondayStart for
 * the start of the current week.
 */
package fit;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;

/**
 * Google Fit's on-device step recording, as MainActivity subscribes to it.
 */
public class FitnessRecorder {
    /* The LocalRecordingClient the subscription goes through, once MainActivity has made one. */
    public com.google.android.gms.fitness.LocalRecordingClient client;

    /**
     * This week's Monday at 00:00 local time, in ms; on a Monday that is today's start.
     */
    public static long mondayStart() {
        // previousOrSame keeps a Monday and otherwise moves back, so a Sunday goes back six days
        // and a Tuesday one.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // The day starts at midnight in the device's current zone, so changing zones changes the
        // result.
        return monday.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
