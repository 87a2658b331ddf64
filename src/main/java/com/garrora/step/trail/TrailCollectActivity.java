/*
 * Shows the trails stored in the local database and lets an external file be opened from a picker
 * result. onCreate wires the back and open-file buttons, the refresh listener and the item
 * listener. It opens the database through dbHelper, reads the stored records into trails, closes
 * it, and binds that list to a TrailAdapter in mode 1. onActivityResult takes a result returned
 * under REQUEST_CODE and works out a display name from a content or file URI. It rejects names
 * without a ".fit" ending and passes the URI to TrailTShowActivity.
 */
package com.garrora.step.trail;

import app.callback.SwitchHolder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.detail.DetailHolder;

import app.listener.TrailAdapterListener;

import app.trail.TrailAdapter;
import app.trail.TrailCollectClickListener;

import com.garrora.step.R;

/**
 * 已收藏轨迹的显示类。
 */
public class TrailCollectActivity extends AppCompatActivity {
    public SwitchHolder dbHelper;

    /**
     * Replaced in onCreate by the list that getStoredRecords returns; the adapter is built over
     * that replacement, not the empty list made first.
     */
    public ArrayList trails;
    public TrailCollectActivity activity;

    // 选择文件请求码
    public final int REQUEST_CODE = 1;

    public RecyclerView recyclerView;
    public TrailAdapter adapter;
    public SwipeRefreshLayout refreshLayout;

    /**
     * 创建活动。
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trail_collect);
        this.activity = this;
        trails = new ArrayList<>();
        findViewById(R.id.collect_back).setOnClickListener(new TrailCollectClickListener(this, 0));
        findViewById(R.id.open_file).setOnClickListener(new TrailCollectClickListener(this, 1));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new DetailHolder(13, this));
        dbHelper = new SwitchHolder(activity);
        // The records are read only between opening and closing, so the read has to stay between
        // these two calls.
        dbHelper.updateWritableDatabase();
        trails = dbHelper.getStoredRecords();
        dbHelper.closeDatabase();

        // Built only after trails holds the stored records; this screen passes mode 1, while the
        // share and search screens pass 0.
        adapter = new TrailAdapter(1, trails);
        recyclerView.setAdapter(adapter);
        adapter.itemListener = new TrailAdapterListener(13, this);

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK with no intent ends here without a message.
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            String fileName = null;
            if ("content".equals(uri.getScheme())) {
                // For a content URI the display name is queried; the finally block closes the
                // cursor even when getColumnIndexOrThrow throws.
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null) {
                    try {
                        // An empty cursor leaves fileName null, which the check below rejects.
                        if (cursor.moveToFirst()) {
                            fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } else if ("file".equals(uri.getScheme())) {
                // For a file URI the last path segment is the name, e.g. "/sdcard/ride.fit" gives
                // "ride.fit".
                fileName = new File(uri.getPath()).getName();
            }
            Log.d("ContentValues", "fileName:" + fileName);
            // Any other scheme, or a name without the ".fit" ending in any case, is rejected:
            // "ride.FIT" passes the check.
            if (fileName == null || !fileName.toLowerCase(Locale.ROOT).endsWith(".fit")) {
                Toast.makeText(this, "请选择fit文件!", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(activity, TrailTShowActivity.class);
            intent.putExtra("from", "exFile");
            intent.putExtra("uri", uri);
            // The same request code is reused, so a result from TrailTShowActivity comes back
            // through this method and is acted on only if it is RESULT_OK with data.
            startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
