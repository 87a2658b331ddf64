package app.records;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.garrora.step.record.RecordShowActivity;

import app.pages.ActionHolder;
import app.pages.ListPage;
import app.pages.PageItem;
import app.pages.ProfilePage;
import app.store.DataHolder;
import app.util.UserInfoHelper;
import app.work.ItemTask;

/**
 * 动作按钮点击事件
 *
 */
public final class ActionClickListener implements DialogInterface.OnClickListener
{
    public final int action;
    public final Object owner;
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
        // default sits between the cases but only handles actions other than 0 and 1; case 0 still
        // matches directly.
        switch (this.action)
        {
            case 1:
                // Action 1: owner is an ActionHolder for a ListPage, and task 8 runs off the UI
                // thread.
                ListPage page = (ListPage) ((ActionHolder) this.owner).owner;
                new Thread(new ItemTask(page, 8, (PageItem) extra)).start();
                break;
            default:
                ProfilePage fragment = (ProfilePage) ((ActionHolder) this.owner).owner;
                // userInfo is filled once, before task 10 starts.
                if (fragment.userInfo == null)
                {
                    fragment.userInfo = UserInfoHelper.getInstance(fragment.i());
                }
                new Thread(new ItemTask(fragment, 10, (PageItem) extra)).start();
                break;
            case 0:
                // Action 0: owner is the RecordShowActivity and extra the EditText holding the new
                // name.
                String nameString = "" + ((EditText) extra).getText();
                RecordShowActivity act = (RecordShowActivity) owner;
                act.nameText.setText(nameString);
                DataHolder dbHelper = new DataHolder(act.activityContext, 21);
                dbHelper.open();
                // The row is matched by id through a bound argument; the helper is then closed.
                int recordId = act.recordId;
                ContentValues content = new ContentValues();
                content.put("name", nameString);
                ((SQLiteDatabase) dbHelper.content).update("record", content, "id=?", new String[]{String.valueOf(recordId)});
                dbHelper.close();
                act.recordInfo.name = nameString;
                Intent data = new Intent();
                data.putExtra("name", nameString);
                // Result code 1 with the "name" extra hands the new name back to the caller.
                act.setResult(1, data);
                break;
        }
    }
}
