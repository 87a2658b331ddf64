/*
 * Deletes one record after the user confirms in the long-press dialog. It removes the record's
 * image files, deletes its database row, and then drops it from the list and refreshes the
 * adapter.
 */
package app.records;

import android.content.DialogInterface;

import androidx.fragment.app.W;

import com.garrora.step.record.RecordActivity;

import java.io.File;

/**
 * 删除记录监听器
 *
 */
public final class DeleteRecordListener implements DialogInterface.OnClickListener {

    public final RecordLongClickListener owner;
    public final int position;
    public final int recordId;

    public DeleteRecordListener(RecordLongClickListener owner, int position, int recordId) {

        this.owner = owner;
        this.position = position;
        this.recordId = recordId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        RecordActivity act = owner.activity;
        // position was captured when the dialog opened, so it must still index the same item in
        // records.
        final RecordItem item = (RecordItem) act.records.get(position);

        // photo holds ';'-separated entries whose third comma-separated part is a file name. For
        // "a,b,x.jpg" this deletes x.jpg and then x_m.jpg, since the last four characters are
        // replaced by "_m.jpg".
        final String THUMB_DIR = act.getExternalFilesDir("imgTrail").getAbsolutePath();
        if (item.photo != null) {
            String[] images = item.photo.split(";");
            for (int j = 0; j < images.length; j++) {
                String name = images[j].split(",")[2];
                new File(THUMB_DIR + "/" + name).delete();
                name = name.substring(0, name.length() - 4) + "_m.jpg";
                new File(THUMB_DIR + "/" + name).delete();
            }
        }
        // The row is deleted before the in-memory item, and both are keyed by the same record.
        act.dbHelper.database.delete("record", W.j(recordId, "id="), null);
        act.records.remove(position);
        // Without this notify, the list view would keep showing the removed row.
        act.adapter.notifyDataSetChanged();
    }
}
