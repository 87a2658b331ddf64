/*
 * A plain holder for a record's id, timestamp and title.
 */
package app.records;

public final class RecordMeta {

    public long id;
    public long timestamp;
    public String title;
}
