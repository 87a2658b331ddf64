/*
 * A single delegate stands in for several Android callbacks: pull-to-refresh, popup-menu clicks,
 * area selection, and map-registry puts, plus starting network work. Each callback casts the
 * shared target field to the one object type it expects, so one instance only serves the role its
 * target was set up for. Work that may block goes to new threads or OkHttp, with this delegate or
 * the context passed along, and methods return without waiting for it.
 */
package app.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.W;

import com.garrora.step.fragment.SportActivity;
import com.garrora.step.record.RecordShowActivity;
import com.garrora.step.share.MapRecorderActivity;
import com.garrora.step.share.UploadActivity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.widget.PopupMenu;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import app.map.SearchTask;

import okhttp3.Request;


import app.media.DialogClickHandler;
import app.media.MediaUtils;

import app.sync.LoginTask;
import app.sync.StepRecordWorker;

import util.SmsCodeTask;

import top.defaults.view.Division;

import app.region.AreaNode;

import app.trail.TrailPoint;

import app.map.MapSnapshotCallback;


import androidx.appcompat.app.AlertDialog;

import app.policy.UploadQuota;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import fit.FitFileWriter;


import app.camera.listeners.CameraController;

import app.stats.SelectListener;

/**
 * The kind field is only ever set here. It changes nothing in the shown methods except what the
 * one-argument constructor stores in target.
 */
public final class TaggedDelegate
        implements SwipeRefreshLayout.OnRefreshListener,
        CameraController,
        PopupMenu.OnMenuItemClickListener,
        SelectListener {
  // selects which behaviour the shared methods take
  public final int kind;

  /**
   * This is public and mutable, and each method casts it differently. put needs a HashMap,
   * fetchData needs null or an OkHttpClient, onSelect needs an UploadActivity, onMenuItemClick
   * needs a RecordShowActivity, and onRefresh needs a SportActivity. Any other object throws
   * ClassCastException.
   */
  public Object target;

  public TaggedDelegate(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * Kind 25 leaves target null. Every other kind gets a map, and only that map can be filled
   * through put.
   */
  public TaggedDelegate(int kind) {
    this.kind = kind;
    switch (kind) {
      case 25:
        break;
      default:
        // The initial capacity of 3 is only a sizing hint, and the map still grows past three
        // keys.
        this.target = new HashMap(3);
        break;
    }
  }

  public void fetchData(Context context, String name) {

        // The client is made lazily on first use and kept in target, so later calls reuse it. A
        // delegate whose target is already a HashMap fails at the cast below.
        if (target == null) {
            target = new OkHttpClient();
        }
        Request.Builder builder = new Request.Builder();

        // For example, the name "a.png" requests iconUrl + "/a.png". The name is not encoded, so
        // it must already be valid in a URL path.
        builder.url(MediaUtils.iconUrl + "/" + name);
        Request requestBody = builder.build();
        OkHttpClient client = (OkHttpClient) target;
        // The request and client go through W.p, and the result's enqueue gets a StepRecordWorker
        // built from the context and the same name. The response is handled off this call.
        W.p(client, client, requestBody).enqueue(new StepRecordWorker(context, 0, name));

  }

  public void startBackgroundTask(Activity activity, Context context, String phone, String type) {
      // SmsCodeTask receives this delegate along with the phone and type, and runs on a fresh
      // thread each call. Calling it twice starts two tasks.
      new Thread(new SmsCodeTask(this, phone, type, activity, context)).start();

  }

  public void startDeviceTask(Activity activity, Context context, String username, String password) {
      // ANDROID_ID is read on the calling thread before LoginTask starts on its own thread with it
      // and the credentials.
      String android_id = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
      Thread thread = new Thread(new LoginTask(this, username, password,
              android_id, activity, context));
      thread.start();

  }

  @Override
  public void onSelect(Division division) {
    // The division must be an AreaNode with at least two parent levels, or the casts and
    // parent.parent access fail. The text shows grandparent, parent and selected names, so areas A
    // above B above C display as "A B C".
    UploadActivity uploadActivity = (UploadActivity) this.target;
    uploadActivity.trailPoint.title = division.getText();
    uploadActivity.trailPoint.cover = ((AreaNode) division).parent.getText();
    uploadActivity.trailPoint.author = ((AreaNode) division).parent.parent.getText();
    uploadActivity.locationView.setText( uploadActivity.trailPoint.author + " " + uploadActivity.trailPoint.cover + " " + uploadActivity.trailPoint.title);
  }

  /**
   * A Class key that is already present has its factory replaced. With kind 25 the target is null
   * and this throws NullPointerException.
   */
  public void put(Class node, Object factory) {
    ((HashMap) target).put(node, factory);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    RecordShowActivity recordShowActivity = (RecordShowActivity) this.target;
    int itemId = item.getItemId();
    // The upload branch checks three things in order: login, then the point count (over 131072
    // points shows the size message), then the daily quota. Only when all pass does UploadActivity
    // open with request code 1.
    if (itemId == 2131296556) {
      if (!recordShowActivity.prefs.loggedIn) {
        RecordShowActivity context = recordShowActivity.activityContext;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage("未登录，先登录账号？");

        dialogBuilder.setPositiveButton("确定", new DialogClickHandler(0, context));
        dialogBuilder.create().show();
      } else if (recordShowActivity.listPoint.size() > 131072) {
        Toast.makeText(
                recordShowActivity.getApplicationContext(), "上传失败，文件需小于2M!", Toast.LENGTH_SHORT)
            .show();
      } else {
        if (!UploadQuota.canUpload(recordShowActivity.activityContext)) {
          Toast.makeText(
                  recordShowActivity.getApplicationContext(), "不可频繁上传,请明天再试!", Toast.LENGTH_SHORT)
              .show();
          return true;
        }
        Intent intent = new Intent(recordShowActivity, UploadActivity.class);
        intent.putExtra("record_id", recordShowActivity.recordId);
        recordShowActivity.startActivityForResult(intent, 1);
      }
    } else if (itemId == 2131296813) {
      org.maplibre.android.maps.MapLibreMap camera = recordShowActivity.mapCamera;
      // While the map is not ready, mapCamera is null and the click does nothing.
      if (camera != null) {
        camera.i(new MapSnapshotCallback(25, recordShowActivity));
      }
    } else if (itemId == 2131296497) {
      // Without storage permission the request goes out with code 2, and the user must choose the
      // item again after granting it.
      if (ContextCompat.checkSelfPermission(recordShowActivity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(
            recordShowActivity,
            new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
            2);
        Toast.makeText(recordShowActivity.activityContext, "请先授权存储权限", Toast.LENGTH_SHORT).show();
        return true;
      } else {
        // The file is named by the record's start time in milliseconds. A record at 1700000000000
        // gives tempDir/1700000000000.fit.
        String path =
            MediaUtils.getImgTrailTempDir(
                    recordShowActivity.activityContext)
                + "/"
                + recordShowActivity.recordItem.parseDate().getTime() + ".fit";
        // An existing file is reused as it is, so a record is only converted once.
        if (!new File(path).exists()) {
          if (path.endsWith(".fit")) {
            // stepCount is parsed with Long.parseLong, so a non-numeric value throws
            // NumberFormatException here.
            FitFileWriter.write(path,
                    recordShowActivity.listPoint, Long.parseLong(recordShowActivity.recordItem.stepCount));
          } else {
            ArrayList arrayList = recordShowActivity.listPoint;
            File file = new File(path);
            if (file.exists()) {
              file.delete();
            }
            try {
              FileOutputStream fos = new FileOutputStream(path);
              DataOutputStream dos = new DataOutputStream(fos);

              for (int i = 0; i < arrayList.size(); i++) {
                long unixTime = ((TrailPoint) arrayList.get(i)).timestamp / 1000L;

                int altitude = (int) (((TrailPoint) arrayList.get(i)).altitude * 1000);
                dos.writeDouble(((TrailPoint) arrayList.get(i)).latitude);
                dos.writeDouble(((TrailPoint) arrayList.get(i)).longitude);

                // low 32 bits of the seconds, then the altitude in thousandths
                byte[] timeBytes = {
                        (byte) (unixTime >> 24 & 0xffL),
                        (byte) (unixTime >> 16 & 0xffL),
                        (byte) (unixTime >> 8 & 0xffL),
                        (byte) (unixTime & 0xffL),
                        (byte) (altitude >> 24 & 0xff),
                        (byte) (altitude >> 16 & 0xff),
                        (byte) (altitude >> 8 & 0xff),
                        (byte) (altitude & 0xff),
                };
                ByteBuffer byteBuffer = ByteBuffer.allocate(8);
                byteBuffer.put(timeBytes, 0, 8);
                ((Buffer) byteBuffer).flip(); // need flip

                dos.writeLong(byteBuffer.getLong());
              }
              dos.flush();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }

        Context context = recordShowActivity.activityContext;
        File imageFile = new File(path);
        // If writing produced no file, nothing is shared and no message appears.
        if (imageFile.exists()) {
          Intent intent = new Intent("android.intent.action.SEND");
          Uri contentUri = FileProvider.getUriForFile(context, "com.garrora.step.fileprovider", imageFile);
          intent.putExtra("android.intent.extra.STREAM", contentUri);
          intent.setType("text/plain");
          // The read grant lets the chosen receiving app open the content URI without storage
          // permission of its own.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

          Intent chooser = Intent.createChooser(intent, "分享文件");
          context.startActivity(chooser);
        }

      }
    } else if (itemId == 2131296815) {
      Intent intent = new Intent(recordShowActivity.activityContext, MapRecorderActivity.class);

      intent.putExtra("record_id", recordShowActivity.recordId);
      recordShowActivity.startActivity(intent);
    }
    // Every item id, including unknown ones, is reported as handled.
    return true;
  }

  @Override
  public void onRefresh() {
    SportActivity sportActivity = (SportActivity) this.target;
    // A missing city is taken from the stored selection. If neither is set, the spinner is stopped
    // and the user is asked to pick a city.
    if (sportActivity.city == null) {
      sportActivity.city = sportActivity.prefs.city;
    }

    if (sportActivity.city != null) {

      long currentTimeMillis = System.currentTimeMillis();
      // The search starts with the current time in milliseconds and runs on a new thread. This
      // method does not stop the refresh spinner on this path.
      Thread thread = new Thread(new SearchTask(sportActivity,
              sportActivity.city, 0, currentTimeMillis, 1));
      thread.start();

    } else {
      sportActivity.refreshLayout.setRefreshing(false);
      Toast.makeText(sportActivity.self, "请先选择所在城市!", Toast.LENGTH_SHORT).show();
    }
  }

}
