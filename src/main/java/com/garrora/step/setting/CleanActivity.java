/*
 * Shows how much space three cache folders under the app's external files directory take, and
 * empties a folder when its row is tapped. Sizes are measured once in onCreate. After a clear, the
 * row is set straight to 0B instead of being measured again.
 */
package com.garrora.step.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrora.step.R;

import androidx.appcompat.app.AppCompatActivity;

import app.media.MediaUtils;

import java.io.File;

public class CleanActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView trailFileCacheText, activityImageCacheText, trailVideoImageCacheText;

    /**
     * Deletes only the direct entries of the folder. A subdirectory that is not empty is not
     * removed, because File.delete fails on it and the result is ignored. listFiles returns null
     * when the path is missing or not a directory, and then nothing happens.
     */
    public static void clearDirectory(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Adds up the lengths of the top-level entries only; nested files are not counted. For
     * example, entries of 1024 and 512 bytes give 1536. A missing folder gives 0.
     */
    public static long getDirectorySize(String path) {
        long size = 0;
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                size = size + file.length();
            }
        }
        return size;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backButton) {
            finish();
        } else if (id == R.id.cleanTrailFileText) {
            // The label is reset to 0B without measuring again, so any entry that could not be
            // deleted is not reflected.
            clearDirectory(getExternalFilesDir("sportTrail").getAbsolutePath());
            trailFileCacheText.setText("轨迹文件缓存 0B");
        } else if (id == R.id.cleanTrailVideoImageText) {
            clearDirectory(getExternalFilesDir("imgTrailRemote").getAbsolutePath());
            trailVideoImageCacheText.setText("轨迹视频图片缓存 0B");

        } else if (id == R.id.cleanSportImageText) {
            clearDirectory(getExternalFilesDir("sportImage").getAbsolutePath());
            activityImageCacheText.setText("活动图片缓存 0B");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);
        trailFileCacheText = (TextView) findViewById(R.id.trailFileCacheText);
        activityImageCacheText = (TextView) findViewById(R.id.activityImageCacheText);
        trailVideoImageCacheText = (TextView) findViewById(R.id.trailVideoImageCacheText);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.cleanTrailFileText).setOnClickListener(this);
        findViewById(R.id.cleanSportImageText).setOnClickListener(this);
        findViewById(R.id.cleanTrailVideoImageText).setOnClickListener(this);
        // Each label is the row title followed by the folder size as formatted by MediaUtils.
        trailFileCacheText.setText("轨迹文件缓存 " + MediaUtils.formatFileSize(getDirectorySize(getExternalFilesDir("sportTrail").getAbsolutePath())));
        trailVideoImageCacheText.setText("轨迹视频图片缓存 " + MediaUtils.formatFileSize(getDirectorySize(getExternalFilesDir("imgTrailRemote").getAbsolutePath())));
        activityImageCacheText.setText("活动图片缓存 " + MediaUtils.formatFileSize(getDirectorySize(getExternalFilesDir("sportImage").getAbsolutePath())));
    }
}
