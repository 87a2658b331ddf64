package app.services;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Checks a group of runtime permissions for a screen and asks the user for the missing ones.
 */
public final class PermissionChecker {
    public static final PermissionChecker instance = new PermissionChecker();

    /** The request code of the permission dialog that check opens. */
    public static final int REQUEST_CODE = 100;

    private PermissionChecker() {
    }

    /**
     * Returns 0 when every permission is granted; otherwise asks for the missing ones (the answer
     * comes to the activity's onRequestPermissionsResult) and returns how many were missing.
     */
    public int check(Activity activity, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
        return missing.size();
    }
}
