/*
 * Click handler for the about screen. Actions 0 and 1 open ProtoActivity with the action passed as
 * the "activity" extra, and any other action closes the screen.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import com.garrora.step.setting.AboutUsActivity;
import com.garrora.step.setting.ProtoActivity;

public final class AboutUsClickListener implements View.OnClickListener {
    public final AboutUsActivity activity;
    public final int action;

    public AboutUsClickListener(AboutUsActivity activity,int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action){
            case 0:
                final Intent intent = new Intent();
                // The intent is built from the activity's stored context, but it is launched
                // through the activity itself.
                intent.setClass(activity.activity, ProtoActivity.class);
                intent.putExtra("activity", 0);
                activity.startActivity(intent);
                return;
            case 1:
                final Intent si = new Intent();
                si.setClass(activity.activity, ProtoActivity.class);
                si.putExtra("activity", 1);
                activity.startActivity(si);
                return;
            // Every action other than 0 or 1 lands here.
            default:
                activity.finish();
        }
    }
}
