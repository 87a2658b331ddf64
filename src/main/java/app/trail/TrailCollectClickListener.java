/*
 * Click handler for the trail collect screen. Action 0 closes the activity, and any other action
 * starts picking a file to import. Without read-storage permission it first shows a dialog whose
 * allow button goes to DialogClickHandler with code 8. With permission granted it opens a system
 * chooser, and the picked content comes back to the activity under its REQUEST_CODE.
 */
package app.trail;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.garrora.step.trail.TrailCollectActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import app.media.DialogClickHandler;

public final class TrailCollectClickListener implements View.OnClickListener {

  public final int action;
  public final TrailCollectActivity activity;

  public TrailCollectClickListener(final TrailCollectActivity activity, final int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(final View v) {
    switch (action) {
      case 0x00:
        activity.finish();
        break;
      default:
        final TrailCollectActivity runActivity = activity;
        if (ContextCompat.checkSelfPermission(runActivity, "android.permission.READ_EXTERNAL_STORAGE")
            != PackageManager.PERMISSION_GRANTED) {
          final AlertDialog.Builder builder = new AlertDialog.Builder(runActivity);
          builder.setTitle("是否允许访问存储空间？");
          builder.setMessage("导入Fit文件需要此权限！");
          builder.setPositiveButton("允许", new DialogClickHandler(0x08, this));

          // A null listener means the deny button only dismisses the dialog; no picker is opened.
          builder.setNegativeButton("不允许", null);
          builder.create().show();
        } else {
          final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
          // The wildcard type together with CATEGORY_OPENABLE offers any openable content,
          // whatever its MIME type.
          intent.setType("*/*");
          intent.addCategory(Intent.CATEGORY_OPENABLE);
          runActivity.startActivityForResult(
              Intent.createChooser(intent, "选择文件"), runActivity.REQUEST_CODE);
        }
    }
  }
}
