/*
 * Serves the share-list screen's buttons: mode 0 closes it, and any other mode opens ShareActivity
 * for the same record with the style currently selected. The record_id extra is copied from the
 * list screen's own intent, or -1 when absent. styleIndex, which StyleTabListener keeps current,
 * is passed as typeSel.
 */
package app.share;

import android.content.Intent;
import android.view.View;

import com.garrora.step.share.ShareActivity;
import com.garrora.step.share.ShareListActivity;

public final class ShareStartClickListener implements View.OnClickListener {
    public final int mode;
    public final ShareListActivity activity;

    public ShareStartClickListener(ShareListActivity shareListActivity, int mode) {
        this.mode = mode;
        this.activity = shareListActivity;
    }

    @Override
    public final void onClick(View view) {
        int currentMode = this.mode;
        ShareListActivity shareListActivity = this.activity;
        switch (currentMode) {
            case 0:
                shareListActivity.finish();
                return;
            default:
                Intent intent = new Intent(shareListActivity.host, ShareActivity.class);
                intent.putExtra("record_id", shareListActivity.getIntent().getIntExtra("record_id", -1));
                intent.putExtra("typeSel", shareListActivity.styleIndex);
                shareListActivity.startActivity(intent);
                return;
        }
    }
}
