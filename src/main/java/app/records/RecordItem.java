/*
 * A single stored record, with every value kept as text except the id. parseDate turns the date
 * text into a Date, and toString builds the list's detail line from the distance, duration and
 * date.
 */
package app.records;

import androidx.fragment.app.W;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.media.MediaUtils;

/**
 * 记录项目
 *
 */
public final class RecordItem
{
    public String photo;
    public String stepCount;
    public String date;
    public String path;
    public String duration;
    public String endPoint;
    public String name;
    public String startPoint;
    public String remark;
    public int recordId = 0;
    public String distance;

    public final Date parseDate()
    {
        try
        {
            // The pattern ends in a space, so the date text must end with a space as well; a parse
            // failure is logged and null is returned.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").parse(this.date);
        } catch (ParseException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final String toString()
    {
        // distance and duration must hold numeric text, because Float.parseFloat throws on
        // anything else.
        String s = "距离:" + MediaUtils.formatDistance(Float.parseFloat(this.distance));
        s = s + "   ";
        int value = (int) Float.parseFloat(this.duration);
        // Durations are shown in seconds, minutes or hours: 3725 becomes "1时2分5秒", 45 becomes
        // "45秒", and 60 to 3599 seconds show minutes and seconds.
        s = s + ("时长:" + (value >= 3600 ? value / 3600 + "时" + value % 3600 / 60 + "分" + value % 60 + "秒" : value >= 60 ? W.l(new StringBuilder().append(value / 60).append("分"), value % 60, "秒") : value + "秒"));
        s = s + "   ";
        return s + "日期:" + this.date;
    }
}
