package app.map;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;

import event.BusMessage;

/**
 * action 0 shows a waiting text and posts a location-permission request on the bus. Any other
 * action asks for activity recognition.
 */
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
                fragment.sportTitle.setText("请稍后。。。");
                I4.e_2 bus = I4.e_2.b();
                BusMessage msg = new BusMessage("locationPermReq", null);
                bus.e(msg);
                break;
            default:
                // Activity recognition is a runtime permission only from API 29. Below that level
                // nothing is requested.
                if (Build.VERSION.SDK_INT >= 29
                        && R.g.a(fragment.L(), Manifest.permission.ACTIVITY_RECOGNITION) != 0) {
                    fragment.permissionLauncher.a(Manifest.permission.ACTIVITY_RECOGNITION);
                }
                break;
        }
    }
}
