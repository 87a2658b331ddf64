/*
 * Dialog button handler for the avatar. Action 0 opens a chooser for image content, and any other
 * action asks for storage read permission.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import com.garrora.step.setting.UserInfoActivity;

public final class UserInfoDialogListener implements DialogInterface.OnClickListener {
    public final UserInfoActivity activity;
    public final int action;

    public UserInfoDialogListener(UserInfoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (action) {
            case 0:
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/*");
                intent = Intent.createChooser(intent, "选择头像");
                // The result comes back to the activity under REQUEST_PICK_IMAGE, where it has to
                // be matched.
                activity.startActivityForResult(intent, activity.REQUEST_PICK_IMAGE);
                break;
            default:
                // The permission result comes back under request code 0.
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 0);
        }
    }
}
