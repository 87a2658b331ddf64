/*
 * onCreate runs once inside a do-while(false), so a record whose path has fewer than two points
 * stops early with only the name field and the listeners set. Otherwise it fills the name,
 * location and remark views from the record's start point, rewrites photo names and the stored
 * photo column, builds mediaItems, then creates or reuses the FIT file and hashes it. Back, upload
 * and manual location picks go to UploadClickListener with codes 0, 1 and 2, which work with the
 * public fields set here.
 */
package com.garrora.step.share;

import app.db.RecordDao;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrora.step.R;

import app.chat.ui.ActivityMessageHandler;

import fit.FitFileWriter;

import app.share.UploadClickListener;

import app.stats.AreaAltitudeDialog;

import app.trail.TrailPoint;
import app.trail.TrailSummary;

import androidx.appcompat.app.AppCompatActivity;

import app.media.AppPreferences;
import app.media.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;

import app.records.RecordItem;

import app.geo.GeoUtils;

/**
 * Prepares a record for upload. It renames anonymous photos, splits the photo list into mediaItems,
 * and writes the track as a FIT file whose MD5 is kept in fileMd5.
 */
public class UploadActivity extends AppCompatActivity {

    public UploadActivity self;
    public AppPreferences prefs;

    public float distance = 0;
    /**
     * -1 when the launching intent has no record_id extra.
     */
    public int recordId;
    public RecordItem record;
    /**
     * Both refer to the same parsed list from the record path.
     */
    public ArrayList points, trailPoints;
    /**
     * Holds one TrailSummary per photo entry, in the order stored in the record.
     */
    public final ArrayList mediaItems = new ArrayList();
    public String cover = null;
    public TrailPoint trailPoint;
    public TextView locationView, remarkView;
    public OkHttpClient httpClient = null;
    public File fitFile;
    public String fileMd5;
    public Button uploadButton;
    public EditText nameEdit;
    public String title;
    public ProgressBar progressBar;
    public TextView statusView;
    public AreaAltitudeDialog areaDialog;

    public final ActivityMessageHandler uploadHandler = new ActivityMessageHandler(10, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload);
        self = this;
        prefs = AppPreferences.getInstance(this);

        nameEdit = (EditText) findViewById(R.id.appinfo_name);
        locationView = (TextView) findViewById(R.id.textLocation);
        remarkView = (TextView) findViewById(R.id.textRemark);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        statusView = (TextView) findViewById(R.id.textStatus);

        Intent intent = getIntent();
        recordId = intent.getIntExtra("record_id", -1);

        findViewById(R.id.back).setOnClickListener(new UploadClickListener(this, 0));
        uploadButton = (Button) findViewById(R.id.upload);
        uploadButton.setOnClickListener(new UploadClickListener(this, 1));
        // The loop body runs once; break skips the rest of setup.
        do {
            RecordDao dao = new RecordDao(getApplicationContext(), 21);
            dao.open();
            record = dao.getRecordById(recordId);
            dao.close();

            points = GeoUtils.parsePoints(record.path);

            // 小于两个点放弃处理
            if (points.size() < 2) break;
            Log.d("ContentValues", "recordList:" + points.size());
            distance = Float.parseFloat(record.distance);
            trailPoints = points;

            trailPoint = GeoUtils.findTrailPoint(record.startPoint);
            String name = record.name;
            nameEdit.setText(name);
            // Joins the start point's author, cover and title with spaces.
            locationView.setText(trailPoint.author + " " + trailPoint.cover + " " + trailPoint.title);
            remarkView.setText(trailPoint.remark);

            // If any of the three parts is empty the text becomes a prompt and the view becomes
            // clickable for a manual choice.
            if ( TextUtils.isEmpty(trailPoint.author) || TextUtils.isEmpty(trailPoint.cover) || TextUtils.isEmpty(trailPoint.title)) {
                locationView.setText("点击手动选择！");
                locationView.setOnClickListener(new UploadClickListener(this, 2));
            }

            // Photo entries are separated by ";" and fields by ",": latitude, longitude, file
            // name, then optionally mark, time and altitude. Files whose name starts with "0_" get
            // the user id in place of that prefix.
            if (record.photo != null && record.photo.contains(",0_")) {
                // Each entry must have at least three comma-separated fields, or the index 2
                // access throws.
                String[] tuples = record.photo.split(";");

                String iconDir = MediaUtils.getImgTrailDir(self);
                for ( int i = 0; i < tuples.length; i++ ) {
                    String imgName = tuples[i].split(",")[2];
                    if ( imgName.startsWith("0_")) {
                        // E.g. user id 42 turns 0_a.jpg into 42_a.jpg.
                        String userImgName = imgName.replaceFirst("^0_", prefs.userId + "_");
                        new File(iconDir+"/"+imgName).renameTo(new File(iconDir+"/"+userImgName));
                        // The thumbnail is renamed too: 0_a.mp4 or 0_a.jpg maps to 0_a_m.jpg,
                        // which becomes 42_a_m.jpg.
                        String miniName = imgName.endsWith(".mp4") ? imgName.replace(".mp4", "_m.jpg") : imgName.replace(".jpg", "_m.jpg");
                        new File(iconDir+"/"+miniName).renameTo(new File(iconDir+"/"+miniName.replaceFirst("^0_", prefs.userId + "_")));
                    }
                }

                // Rewrites every ",0_" so the stored string matches the renamed files; a file name
                // can only carry the prefix after a comma.
                String newPhoto = record.photo.replace(",0_", "," + prefs.userId + "_");
                record.photo = newPhoto;

                RecordDao dao2 = new RecordDao(getApplicationContext(), 21);
                dao2.open();
                String where2 = "id=?";
                // The update writes straight to the record table by the record's own id, so later
                // reads see the new photo names.
                SQLiteDatabase db = (SQLiteDatabase) dao2.database;
                ContentValues values = new ContentValues();
                values.put("photo", newPhoto);
                String[] args={String.valueOf(record.recordId)};
                db.update("record", values, where2, args);
                dao2.close();
            }

            if (record.photo != null) {//进行拆分保存起来
                String tuples[] = record.photo.split(";");
                for (String str : tuples) {
                    String[] arr = str.split(",");

                    TrailSummary summary = new TrailSummary();
                    summary.latitude = Double.parseDouble(arr[0]);
                    summary.longitude = Double.parseDouble(arr[1]);

                    final String cachePath = arr[2];
                    summary.name = cachePath;
                    // An entry with more than three fields needs all six, since fields 3 to 5 are
                    // read together.
                    if ( arr.length > 3 ) {
                        summary.mark = arr[3];
                        summary.time = Long.parseLong(arr[4]);
                        summary.altitude = Double.parseDouble(arr[5]);
                    } else {
                        // Older entries without a mark get the thumbnail name derived from the
                        // file name.
                        if (cachePath.endsWith(".mp4"))
                            summary.mark = cachePath.replace(".mp4","_m.jpg");
                        else summary.mark = cachePath.replace(".jpg","_m.jpg");
                    }

                    mediaItems.add(summary);
                }
            }

            // 生成FIT文件
            String imgTrailUrl = MediaUtils.trailUrl;
            String subPath = "sportTrail";
            // Named from the user id and record date in milliseconds, e.g. 42_<millis>.fit under
            // the app's sportTrail directory.
            String filename = (getExternalFilesDir(subPath).getAbsolutePath()) + "/" + prefs.userId + "_" + record.parseDate().getTime() + ".fit";
            fitFile = new File(filename);
            // An existing file is reused, so the track is written only once per user and record
            // date.
            if ( !fitFile.exists()) {
                // The record's step count goes into the FIT session with the track.
                long steps = Long.parseLong(record.stepCount);
                // fitFile takes the writer's returned file in place of the one built above.
                fitFile = FitFileWriter.write(filename, trailPoints, steps);
            }

            // 获取文件的MD5值
            // 参数校验
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("文件路径不能为空");
            }
            File file = new File(filename);
            // Throws if the writer left no regular file at the path.
            if (!file.exists() || !file.isFile()) {
                throw new IllegalArgumentException("文件不存在或路径无效: " + filename);
            }

            // Reads the file in 8 KB chunks so large tracks are never loaded whole.
            try (FileInputStream fis = new FileInputStream(file)) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192]; // 8KB缓冲区
                int bytesRead;

                // 分块读取文件内容并更新摘要
                while ((bytesRead = fis.read(buffer)) != -1) {
                    md.update(buffer, 0, bytesRead);
                }

                // 计算MD5哈希值（字节数组）
                byte[] digestBytes = md.digest();

                // 转换为32位小写十六进制字符串
                StringBuilder sb = new StringBuilder();
                for (byte b : digestBytes) {
                    // & 0xFF 确保字节正确转换为0-255范围
                    String hex = Integer.toHexString(0xFF & b);
                    // 不足2位时补0（如"5"→"05"）
                    if (hex.length() == 1) {
                        sb.append('0');
                    }
                    sb.append(hex);
                }
                // Sixteen digest bytes give a 32-character lowercase hex string.
                fileMd5 = sb.toString();

            } catch (NoSuchAlgorithmException e) {
                // Both failures are rethrown unchecked, ending onCreate with an exception.
                throw new RuntimeException("MD5算法不支持", e);
            } catch (IOException e) {
                throw new RuntimeException("文件读取失败", e);
            }

       } while (false);
    }

}
