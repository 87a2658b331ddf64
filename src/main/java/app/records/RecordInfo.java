/*
 * A plain holder for a record's name, start and end times, and note, kept as text.
 */
package app.records;

/**
 * 记录详情
 *
 */
public final class RecordInfo
{
    public String name;
    public String endTime;
    public String startTime;
    public String note;
}
