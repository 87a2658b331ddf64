/*
 * Shows a stored screenshot as a preview, lets the user add a gallery image beside it, and shares
 * the whole capture area as a JPEG. onCreate loads and scales the screenshot and records its
 * preview width, which onActivityResult reuses to scale the picked image. onClick handles back,
 * share and add, and sharing first checks storage permission.
 */
package com.garrora.step.share;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garrora.step.R;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.storage.AppPaths;

import app.media.MediaUtils;

import java.io.File;

public class ScreenImageActivity extends Activity implements View.OnClickListener {

    public final int REQUEST_PERMISSION_RESULT = 1;
    public Button btnShare;
    public ImageView previewImage, resultImage;
    public LinearLayout captureArea, titleBar;
    /**
     * Stays 100 when no screenshot could be loaded; otherwise it becomes the scaled preview width.
     * The picked gallery image is scaled to this width.
     */
    public int previewWidth = 100;
    public int screenWidth;
    public Bitmap screenshot;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker started with request code 2 is handled. A pick that returns no data is
        // ignored.
        if (requestCode == 2 && data != null) {
            Uri imageUri = data.getData();
            Bitmap bitmap = MediaUtils.scaleBitmapFromUri(this, imageUri, previewWidth);
            resultImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        btnShare = findViewById(R.id.btn_share);
        titleBar = findViewById(R.id.title_bar);
        btnShare.setOnClickListener(this);
        titleBar.setOnClickListener(this);
        previewImage = findViewById(R.id.preview_image);
        LinearLayout btnAdd = findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);
        resultImage = findViewById(R.id.result_img);
        captureArea = findViewById(R.id.capture_area);

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // 文件路径
        String shotFilePath = AppPaths.getInstance().getScreenshotPath(this);
        Bitmap bitmap = null;
        // A missing file or a decoding exception both leave bitmap null, which leads to the toast
        // below instead of a preview.
        try {
            File tempFile = new File(shotFilePath);
            if (tempFile.exists()) {
                bitmap = BitmapFactory.decodeFile(shotFilePath); //转换为bitmap
            }
        } catch (Exception e) {
        }
        screenshot = bitmap;
        if (screenshot != null) {
            Log.d("ContentValues", "ImageActivity w:" + screenshot.getWidth() + " h:" + screenshot.getHeight());
            // The preview targets 90% of the display width, for example 972.0 on a 1080 px
            // display.
            bitmap = MediaUtils.scaleBitmapToWidth(screenshot, screenWidth * 0.9);
            previewImage.setImageBitmap(bitmap);
            previewWidth = bitmap.getWidth();
        } else {
            Toast.makeText(this, "没有图片", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.title_bar) {
            finish();
        } else if (viewId == R.id.btn_share) {
            // Without storage permission the request is shown and this tap ends.
            // onRequestPermissionsResult does not resume sharing, so the user must tap again.
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_RESULT);
                Toast.makeText(this, "请先授权存储权限", Toast.LENGTH_SHORT).show();
                return;
            }

            // 截图（这里需要将capture_area中所有的view变为Bitmap
            Bitmap bitmap = MediaUtils.viewToBitmap(captureArea);
            if (bitmap!=null) {
                // The file name is step plus the current milliseconds, so each share writes a new
                // image.
                String filename = "step" + System.currentTimeMillis() + ".jpg";
                Uri imageUri = AppPaths.getInstance().saveShareImage(this, filename, bitmap);
                Intent intent = new Intent();
                // The saved image's Uri is sent with ACTION_SEND through a chooser, so the user
                // picks the receiving app.
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(intent, "Share using"));
            } else {
                Toast.makeText(this, "分享失败，请稍候!", Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.btn_add) {
            // Opens the image picker with request code 2, which onActivityResult matches.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_RESULT) {
            if (grantResults.length > 0) {
                int select = grantResults[0];
            }
        }
    }
}
