/*
 * Handles a dialog button press in one of two ways, chosen by action. When action is 0 it puts a
 * waiting text on the fragment and posts a locationPermReq message with no payload on the default
 * EventBus. Any other value asks for activity recognition if that permission is still missing.
 */
package app.map;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import event.BusMessage;
import org.greenrobot.eventbus.EventBus;

public final class ActivityPermissionDialogListener implements DialogInterface.OnClickListener {

    public final int action;
    public final HomeFragment fragment;

    public ActivityPermissionDialogListener(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (action) {
            case 0:
                fragment.tvSportCategory.setText("请稍后。。。");
                EventBus bus = EventBus.getDefault();
                BusMessage msg = new BusMessage("locationPermReq", null);
                bus.post(msg);
                break;
            default:
                // ACTIVITY_RECOGNITION is a runtime permission only from Android Q (API 29), so
                // older devices skip the request; nothing happens either when it is already
                // granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        && ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                    fragment.permissionLauncher.launch(Manifest.permission.ACTIVITY_RECOGNITION);
                }
                break;
        }
    }
}
