/*
 * An immutable pair of a millisecond timestamp and its text. toString returns only the label, so
 * list displays show the text.
 */
package app.callback;

public final class TimeLabel {
    public final long timestamp;
    public final String label;

    public TimeLabel(long timeMs, String label) {
        this.timestamp = timeMs;
        this.label = label;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
