package app.map;

import android.view.View;

import androidx.activity.result.b_2;

public final class PermissionResultCallback implements b_2, g0.j_2 {

    public final HomeFragment fragment;

    public PermissionResultCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void j(Object option) {
        // The hint is hidden only when the result is true. A null option would throw while
        // unboxing.
        if ((boolean) option) {
            fragment.permissionHint.setVisibility(View.GONE);
        }
    }
}
