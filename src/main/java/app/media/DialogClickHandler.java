/*
 * Runs one dialog-button action chosen by kind: open a login or unregister screen, close the map
 * recorder, pick an image, start a sport request, or ask for storage permission. The target's type
 * must fit the kind. The pressed button index is ignored.
 */
package app.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import app.detail.DetailHolder;
import androidx.core.app.ActivityCompat;
import app.share.ShareClickListener;
import app.sport.ui.SportRequestTask;
import app.trail.TrailCollectClickListener;

import com.garrora.step.login.LoginActivity;
import com.garrora.step.login.UnRegisterActivity;
import com.garrora.step.login.WxLoginActivity;
import com.garrora.step.setting.SettingActivity;
import com.garrora.step.share.MapRecorderActivity;
import com.garrora.step.sport.SportApplyActivity;
import com.garrora.step.sport.SportDetailActivity;
import com.garrora.step.sport.SportEditActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public DialogClickHandler(int kind, Object owner) {
        this.kind = kind;
        this.target = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                // Kind 0 accepts any Activity. Kinds 1, 4, 5 and 7 require the specific activity
                // named in their cast.
                Activity activity = (Activity) target;
                Intent intent = new Intent(activity, WxLoginActivity.class);
                activity.startActivity(intent);
                break;
            case 1:
                intent = new Intent();
                activity = (SettingActivity) target;
                // setClass names the component just as the Intent(Context, Class) constructor does
                // in the other cases.
                intent.setClass(activity, UnRegisterActivity.class);
                activity.startActivity(intent);
                break;
            case 2:
                ((MapRecorderActivity) target).finish();
                break;
            case 3:
                // Here the target is a ShareClickListener, and the launch uses the activity it
                // holds.
                activity = ((ShareClickListener) target).activity;
                intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The chosen image comes back to that activity's onActivityResult with request
                // code 2.
                activity.startActivityForResult(intent, 2);
                break;
            case 4:
                SportApplyActivity applyActivity = (SportApplyActivity) target;
                applyActivity.startActivity(new Intent(applyActivity, LoginActivity.class));
                break;
            case 5:
                SportDetailActivity detailActivity = (SportDetailActivity) target;
                detailActivity.startActivity(new Intent(detailActivity, LoginActivity.class));
                break;
            case 6:
                // Kind 6 takes a DetailHolder whose own target must be a SportDetailActivity.
                SportDetailActivity detail = (SportDetailActivity) ((DetailHolder) target).target;
                // The request uses the recordId of the sport currently shown.
                int sportId = detail.sportInfo.recordId;
                SportRequestTask task = new SportRequestTask(detail, sportId, 3);
                // The request runs on a new thread, so the dialog callback returns at once.
                new Thread(task).start();
                break;
            case 7:
                SportEditActivity editActivity = (SportEditActivity) target;
                editActivity.startActivity(new Intent(editActivity, LoginActivity.class));
                break;
            // Every kind above 7 requests READ_EXTERNAL_STORAGE. The answer reaches the activity's
            // onRequestPermissionsResult with request code 0.
            default:
                String[] permissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};
                ActivityCompat.requestPermissions(((TrailCollectClickListener) target).activity, permissions, 0);
        }
    }
}
