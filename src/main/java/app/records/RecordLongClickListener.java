/*
 * Opens a "删除？" confirmation dialog when a record row is long-pressed. It passes the row's
 * position and record id to DeleteRecordListener, which does the deletion if the user confirms.
 */
package app.records;

import android.view.View;
import android.widget.AdapterView;

import com.garrora.step.record.RecordActivity;

import androidx.appcompat.app.AlertDialog;

/**
 * 记录长按点击事件
 *
 */
public final class RecordLongClickListener implements AdapterView.OnItemLongClickListener
{
    public final RecordActivity activity;

    public RecordLongClickListener(RecordActivity parent)
    {
        this.activity = parent;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The id is read through the adapter at press time, together with the position, so both
        // refer to the same row.
        int recordId = ((RecordItem) parent.getAdapter().getItem(position)).recordId;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("删除？");
        builder.setPositiveButton("确定", new DeleteRecordListener(this, position, recordId));
        builder.create().show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
