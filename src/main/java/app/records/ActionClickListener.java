/*
 * Handles a dialog button press, choosing its work by an action code fixed at construction.
 * Actions 1 and default hand a SportRecord to a TaskRunnable on a new thread. Action 0 renames a
 * record: it updates the activity's label, its database row, its in-memory item and the result it
 * will return.
 */
package app.records;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.garrora.step.record.RecordShowActivity;

import app.sport.ui.ListCallback;
import app.sport.ui.ApplyListFragment;
import app.sport.ui.SportRecord;
import app.sport.ui.JudgeListFragment;
import app.db.RecordDao;
import app.media.AppPreferences;
import app.task.TaskRunnable;

/**
 * 动作按钮点击事件
 *
 */
public final class ActionClickListener implements DialogInterface.OnClickListener
{
    /**
     * Selects the branch in onClick: 0 renames, 1 runs task 8, and any other value runs task 10.
     */
    public final int action;
    /**
     * Cast according to the action: a RecordShowActivity for 0, otherwise a ListCallback whose
     * owner is the fragment.
     */
    public final Object owner;
    /**
     * An EditText holding the new name for action 0, and the SportRecord passed to the task
     * otherwise.
     */
    public final Object extra;

    public ActionClickListener(Object list, int action, Object extra)
    {
        this.action = action;
        this.owner = list;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (this.action)
        {
            case 1:
                // Action 1: owner is a ListCallback for an ApplyListFragment, and task 8 runs off the UI
                // thread.
                ApplyListFragment page = (ApplyListFragment) ((ListCallback) this.owner).owner;
                new Thread(new TaskRunnable(page, 8, (SportRecord) extra)).start();
                break;
            // default appears before case 0, but a switch matches by label, so action 0 still
            // reaches the rename branch; every branch ends in break, so none falls through.
            default:
                JudgeListFragment fragment = (JudgeListFragment) ((ListCallback) this.owner).owner;
                // userInfo is filled lazily so that task 10 finds it set.
                if (fragment.userInfo == null)
                {
                    fragment.userInfo = AppPreferences.getInstance(fragment.getContext());
                }
                new Thread(new TaskRunnable(fragment, 10, (SportRecord) extra)).start();
                break;
            case 0:
                // Concatenating with "" turns the Editable into a String, giving the text "null"
                // if getText returns null.
                String nameString = "" + ((EditText) extra).getText();
                RecordShowActivity act = (RecordShowActivity) owner;
                act.nameTextView.setText(nameString);
                // The DAO is opened for this single update and closed right after, so no
                // connection outlives the click.
                RecordDao dbHelper = new RecordDao(act.activityContext, 21);
                dbHelper.open();
                int recordId = act.recordId;
                ContentValues content = new ContentValues();
                content.put("name", nameString);
                // Only the row whose id equals the activity's recordId is renamed.
                dbHelper.database.update("record", content, "id=?", new String[]{String.valueOf(recordId)});
                dbHelper.close();
                act.recordItem.name = nameString;
                Intent data = new Intent();
                data.putExtra("name", nameString);
                // Result code 1, with the new name under "name", is returned to the activity that
                // started this one.
                act.setResult(1, data);
                break;
        }
    }
}
