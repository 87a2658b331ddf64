// Lines moved out of RecordMessageListener unchanged: logAppInfo read a FIT developer field
// description through the FIT SDK's internal message fields (the application id's 16 bytes made
// into a UUID, the version, the field number), which DeveloperFieldDescription's own getters
// give; the listener's onDescription uses those. Nothing calls it; the file stays out of the build.
package app.records;

import app.dispatch2.FitMessage;
import app.dispatch2.MessageListener;
import app.dispatch2.FieldDefinition;
import app.dispatch2.FieldSet;
import app.dispatch2.MessageDefinition;
import app.dispatch2.ProfileType;
import app.dispatch2.FieldValueResolver;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

import app.store.DataHolder;

final class RecordMessageListenerLibraryKinds
{
    /**
     * Logs a developer field description: app id, app version and field number. message.content
     * must be a ProfileType and message.meta a FieldSet, or the casts throw.
     */
    public static void logAppInfo(DataHolder message)
    {
        Log.d("ContentValues", "New Developer Field Description");
        char[] chars = "   App Id: ".toCharArray();
        StringBuilder sb = new StringBuilder(new String(chars));
        byte[] bytes = null;
        Byte[] tmp = null;
        UUID uuid = null;
        MessageDefinition profileType = (ProfileType) message.content;
        FieldDefinition fieldDefinition = profileType.getField(1);
        if (fieldDefinition == null)
        {
            tmp = null;
        } else
        {
            FieldValueResolver fieldValueResolver = fieldDefinition.getSubField(65535);
            // tmp stays null when field 1 is missing or its resolver does not match, and the app
            // id then logs as "null".
            if (fieldValueResolver == null || fieldValueResolver.matches(profileType))
            {
                fieldValueResolver = fieldDefinition.getSubField(65535);
                tmp = new Byte[((ArrayList) fieldDefinition.values).size()];
                for (int i = 0; i < ((ArrayList) fieldDefinition.values).size(); i++)
                {
                    Object raw = fieldDefinition.getValue(i, fieldValueResolver);
                    // Each non-null value is narrowed to one byte, so 300 becomes 44.
                    tmp[i] = raw == null ? null : Byte.valueOf(((Number) raw).byteValue());
                }
            }
        }
        if (tmp != null)
        {
            int length = tmp.length;
            // 16 字节组成 UUID
            if (length == 16)
            {
                bytes = new byte[tmp.length];
                for (int i = 0; i < tmp.length; ++i)
                {
                    // Null entries become -1 so all 16 bytes are filled.
                    if (tmp[i] != null)
                        bytes[i] = (byte) tmp[i];
                    else
                        bytes[i] = (byte) -1;
                }
                // ByteBuffer reads big-endian: bytes 0-7 form the high half and 8-15 the low half.
                // Any other length leaves uuid null.
                ByteBuffer bb = ByteBuffer.wrap(bytes);
                long high = bb.getLong();
                long low = bb.getLong();
                uuid = new UUID(high, low);
            }
        }
        Log.d("ContentValues", sb.append(uuid).toString());
        sb = new StringBuilder(new String("  App Version: ".toCharArray()));
        Long longV = profileType.getFieldLongValue(4, 65535);
        // Logs 65535 when field 4 is absent.
        long l4 = 65535L;
        if (longV != null)
            l4 =longV;
        Log.d("ContentValues", sb.append(l4).toString());
        sb = new StringBuilder(new String("   Field Num: ".toCharArray()));
        Short shortV = ((FieldSet) message.meta).getShortValue(1);
        // Logs 255 when meta has no value for field 1.
        int value = 255;
        if (shortV != null)
            value = shortV.shortValue();
        Log.d("ContentValues", sb.append(value).toString());
    }

}
