/*
 * Shows a share card for one stored record: onCreate reads the record id and card style from the
 * launching intent, loads the record, derives pace, total ascent, stride and calories, inflates
 * one of three card layouts and fills whichever views that layout contains. Because the layouts
 * differ, every text view is looked up and null-checked before use. onActivityResult swaps the
 * card photo for an image the user picked and sets imageChanged. Clicks are routed to
 * ShareClickListener with codes 0 (back), 1 (share) and 2 (photo image view).
 */
package com.garrora.step.share;

import app.db.RecordDao;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.step.R;

import app.share.ShareClickListener;

import androidx.appcompat.app.AppCompatActivity;

import app.storage.AppPaths;

import app.media.AppPreferences;
import app.media.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import app.records.RecordItem;

import app.geo.GeoUtils;

import app.trail.TrailPoint;

public class ShareActivity extends AppCompatActivity {

    public final int permissionRequestCode = 1;

    public ShareActivity activity;
    public AppPreferences prefs;

    /**
     * Selects the card layout in onCreate: 0, 1 or 2; any other value inflates no card.
     */
    public int typeSel = 0;//分享类型
    /**
     * Parsed from the record's strings; distance is divided by 1000 for display and duration is
     * split as seconds into hours, minutes and seconds.
     */
    public float distance = 0, duration = 0, speed = 0;
    public RecordItem record;
    public String remark;
    /**
     * Step count parsed from the record, shown as is and used as the stride divisor.
     */
    public int remarkValue = 0;
    public String name = null, date;
    /**
     * Target width in pixels that card photos are scaled to, set in onCreate before any image is
     * loaded.
     */
    public float imageWidth = 0;
    public ImageView photoView;
    public boolean imageChanged = false;
    /**
     * Derived from the altitudes of the record's path points; the extremes start at the first
     * point.
     */
    public double maxAltitude = 0, minAltitude = 0,totalAscent=0;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2 with a non-null result is handled; the picked image is scaled to
        // imageWidth and shown only if the current layout has the target view.
        if (requestCode == 2 && data != null) {
            Bitmap bitmap = MediaUtils.scaleBitmapFromUri(this, data.getData(), imageWidth);
            ImageView imageView = (ImageView) findViewById(2131296574);
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            imageChanged = true;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);
        activity = this;
        prefs = AppPreferences.getInstance(this);

        getWindowManager().getDefaultDisplay().getWidth();
        // Converts 316 density-independent pixels to pixels, e.g. density 2.0 gives 632.
        imageWidth = getResources().getDisplayMetrics().density * 316;

        findViewById(R.id.back).setOnClickListener(new ShareClickListener(this, 0));
        findViewById(R.id.share).setOnClickListener(new ShareClickListener(this, 1));

        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra gives -1, which is passed to the lookup unchanged.
            int recordId = intent.getIntExtra("record_id", -1);
            typeSel = intent.getIntExtra("typeSel", 0);

            // The DAO is opened only for this single lookup and closed straight away.
            RecordDao dao = new RecordDao(getApplicationContext(), 21);
            dao.open();
            record = dao.getRecordById(recordId);
            dao.close();

            // The record must exist and its distance, duration and step count strings must parse,
            // or onCreate throws.
            distance = Float.parseFloat(record.distance);
            duration = Float.parseFloat(record.duration);
            name = record.name;
            remarkValue = Integer.parseInt(record.stepCount);
            date = record.date;
            // A duration of zero makes this float division infinite or NaN instead of throwing.
            speed = distance / duration;

            TrailPoint trailPoint = GeoUtils.findTrailPoint(record.startPoint);
            remark = trailPoint.remark;

            // The path must hold at least one point, since the first one seeds the altitude state.
            ArrayList recordList = GeoUtils.parsePoints(record.path);
            double last = ((TrailPoint)recordList.get(0)).altitude, start = last;
            maxAltitude = start; minAltitude = start;
            boolean ascent = false;
            // Sums each climb from where it started to its last rising point; an equal or lower
            // altitude ends a climb. E.g. 10, 12, 15, 13, 20 adds 15-10=5 at the 13, then 20-13=7
            // after the loop, giving 12.
            for ( int i=0; i < recordList.size(); i++ ) {
                double altitude = ((TrailPoint)recordList.get(i)).altitude;
                if ( altitude > maxAltitude) maxAltitude = altitude;
                if ( altitude < minAltitude ) minAltitude = altitude;

                if ( altitude > last ) ascent = true;
                else {
                    if ( ascent ) {
                        totalAscent += last-start;
                    }
                    ascent = false;
                    start = altitude;
                }
                last = altitude;
            }
            // Closes a climb still open at the last point, which the loop never sees fall.
            if ( ascent ) totalAscent+=last-start;

            // 填充数据
            Log.d("ContentValues", "ShareActivity typeSel:" + typeSel);
            String iconPath = AppPaths.getInstance().getCoverPath(this);
            Bitmap iconBitmap = null;
            // The cover photo is optional; a missing file or a decode failure leaves iconBitmap
            // null.
            try {
                File iconTemp = new File(iconPath);
                if (iconTemp.exists()) {
                    iconBitmap = BitmapFactory.decodeFile(iconPath);
                }
            } catch (Exception ignored) {
            }
            ViewGroup sportPadding = findViewById(R.id.sportPadding);
            // Clears any earlier card so exactly one layout ends up in the container.
            sportPadding.removeAllViews();
            if (typeSel == 0) {
                LayoutInflater.from(this).inflate(R.layout.fragment_list_share_record, sportPadding);

            } else if (typeSel == 1) {
                LayoutInflater.from(this).inflate(R.layout.fragment_list_share_record_route, sportPadding);
            } else if (typeSel == 2) {
                LayoutInflater.from(this).inflate(R.layout.fragment_list_share_record_map, sportPadding);
            }

            photoView = (ImageView) findViewById(2131296567);
            // The cover bitmap is scaled to imageWidth before it is shown.
            Bitmap sourceBitmap = MediaUtils.scaleBitmapToWidth(iconBitmap, imageWidth);
            photoView.setImageBitmap(sourceBitmap);

            DecimalFormat df = new DecimalFormat("0.00");
            TextView textDistance = (TextView) findViewById(R.id.textDistance);
            if (textDistance != null)
                textDistance.setText(df.format(distance / 1000f) + "");

            TextView textDate = (TextView) findViewById(R.id.textDate);
            if (textDate != null)
                textDate.setText(date);

            TextView textName = (TextView) findViewById(R.id.textName);
            if (textName != null)
                textName.setText(name);

            TextView textDuration = (TextView) findViewById(R.id.textDuration);
            if (textDuration != null)
                textDuration.setText(String.format("%02d:%02d:%02d", (int) duration / 3600, (int) duration % 3600 / 60, (int) duration % 60) + "");

            TextView textHeight = (TextView) findViewById(R.id.textHeight);
            if (textHeight != null)
                textHeight.setText(df.format(totalAscent)+"");

            TextView textSpead = (TextView) findViewById(R.id.textSpead);
            if (textSpead != null) {
                // Pace in seconds per 1000 distance units: 5000 in 1500 seconds gives about 300,
                // shown as 5'0"; seconds are not zero-padded and a pace under 60 shows as 0'sp".
                int sp = (int) (1f / (speed / 1000f));
                String spStr = sp >= 60 ?sp / 60 + "'" + (sp % 60 + "\"") : "0'" + sp + "\"";
                textSpead.setText(spStr);
            }

            TextView textValue = (TextView) findViewById(R.id.textValue);
            if (textValue != null)
                textValue.setText(remarkValue + "");

            TextView textType = (TextView) findViewById(R.id.textType);
            if (textType != null)
                textType.setText(remark);

            TextView textStride = (TextView) findViewById(R.id.textStride);
            // Distance per step; zero steps makes the float division infinite.
            if (textStride != null)
                textStride.setText(df.format(distance / remarkValue) + "");


            TextView textCalorie = (TextView) findViewById(R.id.textCalorie);
            if (textCalorie != null) {
                float weight = AppPreferences.getInstance(this).weight;
                // default body weight when none is set
                if (weight == 0) {
                    weight = 75f;
                }
                // Distance-based part: e.g. 5000 distance at weight 75 gives 5000*75/1000*1.036 =
                // 388.5.
                double cal = (float) (distance * weight / 1000f * 1.036);
                // Adds a term that grows with total ascent: 100 of ascent at weight 75 adds
                // 75*9.8*100/1046 ≈ 70.3, so the example shows 458.8.
                float calorie = (float) (weight * 9.8 * totalAscent / 1046 + cal);
                textCalorie.setText(new DecimalFormat("0.0").format(calorie));
            }

            TextView textUserName = (TextView) findViewById(R.id.textUserName);
            if (textUserName != null) {
                String strName = AppPreferences.getInstance(this).name;
                // With no stored name the label is built from the user id, e.g. id 5 shows 用户1005.
                if ( strName == null ) {
                    strName = "用户"+(AppPreferences.getInstance(this).userId + 1000);
                }
                textUserName.setText(strName);
            }

            ImageView imageIcon = (ImageView) findViewById(R.id.imageIcon);
            if ( null != imageIcon ) {
                // Without a stored avatar name the bundled default is shown; otherwise the file is
                // read from the icon directory.
                if (prefs.icon == null) {
                    imageIcon.setImageResource(R.drawable.icon_touxiang);
                } else {
                    File iconFile = new File(
                            MediaUtils.getIconDir(activity) + "/"
                                    + prefs.icon);
                    try {
                        Bitmap bm = MediaStore.Images.Media
                                .getBitmap(getContentResolver(), Uri
                                        .fromFile(iconFile));

                        Resources res = getResources();

                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, bm);
                        // round the corners with a radius of 120
                        drawable.setCornerRadius(120f);
                        imageIcon.setImageDrawable(drawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Registered even when no intent was present; skipped when the layout lacks this view.
        ImageView imageView = (ImageView) findViewById(2131296557);
        if (imageView != null)
            imageView.setOnClickListener(new ShareClickListener(this, 2));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode:
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                break;
        }
    }
}
