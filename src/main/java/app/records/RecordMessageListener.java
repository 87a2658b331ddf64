package app.records;

import com.garmin.fit.DeveloperFieldDescription;
import com.garmin.fit.DeveloperFieldDescriptionListener;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.DeviceInfoMesgListener;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.UserProfileMesg;
import com.garmin.fit.UserProfileMesgListener;

import android.util.Log;

import app.geo.RecordCollector;
import app.trail.TrailPoint;

/**
 * 记录消息监听器
 *
 */
public final class RecordMessageListener implements RecordMesgListener, UserProfileMesgListener, DeviceInfoMesgListener,
        DeveloperFieldDescriptionListener
{

    public final RecordCollector parent;

    public RecordMessageListener(RecordCollector parent)
    {
        this.parent = parent;
    }

    /**
     * A developer field description of the file: logs its app id, app version and field number.
     */
    @Override
    public final void onDescription(DeveloperFieldDescription description)
    {
        Log.d("ContentValues", "New Developer Field Description");
        Log.d("ContentValues", "   App Id: " + description.getApplicationId());
        Log.d("ContentValues", "  App Version: " + description.getApplicationVersion());
        Log.d("ContentValues", "   Field Num: " + description.getFieldDefinitionNumber());
    }

    @Override
    public final void onMesg(UserProfileMesg message)
    {
        logUserProfile();
    }

    @Override
    public final void onMesg(DeviceInfoMesg message)
    {
        logDeviceInfo();
    }

    public static void logUserProfile()
    {
        Log.d("ContentValues", "User profile:");
    }

    public static void logDeviceInfo()
    {
        Log.d("ContentValues", "Device info:");
    }

    @Override
    public final void onMesg(RecordMesg message)
    {
        // Static counter, shared by every listener instance.
        RecordCollector.messageCount++;
        // A record without a position (e.g. before the first fix) adds no point.
        if (message.getPositionLat() == null || message.getPositionLong() == null)
        {
            return;
        }
        TrailPoint point = new TrailPoint();
        // FIT positions are in semicircles (2^31 per 180 degrees), so 375809638 becomes 31.5.
        point.latitude = message.getPositionLat() * (180.0d / 2147483648.0d);
        point.longitude = message.getPositionLong() * (180.0d / 2147483648.0d);
        // The altitude is the enhanced one when the file has it (as the app's own files do), else
        // the plain one, else 0.
        Float altitude = message.getEnhancedAltitude() != null ? message.getEnhancedAltitude() : message.getAltitude();
        point.altitude = altitude == null ? 0 : altitude.floatValue();

        // The record's time, in milliseconds since 1970.
        point.timestamp = message.getTimestamp() == null ? 0L : message.getTimestamp().getDate().getTime();
        Float speed = message.getSpeed() != null ? message.getSpeed() : message.getEnhancedSpeed();
        point.speed = speed == null ? 0f : speed;
        parent.points.add(point);
    }
}
