/*
 * Shows and edits the user's profile (nickname, weight, step distance, signature, phone account
 * and avatar), with values read from the shared AppPreferences instance. onCreate binds the views
 * and click handlers, and both onCreate and onResume refresh the text through updateViews. The
 * avatar flow runs as a chain: a click on the avatar opens a dialog handled by
 * UserInfoDialogListener, the picked image comes back through onActivityResult into the crop
 * panel, and confirming the crop scales the image, writes it as a JPEG and hands it to uploadIcon.
 * The activity stays registered with EventBus from onCreate until onDestroy so that it can refresh
 * the phone number after a "changePhone" message.
 */
package com.garrora.step.setting;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AlertDialog;
import event.BusMessage;
import app.media.AppPreferences;
import app.media.MediaUtils;
import app.sync.StepRecordWorker;
import app.ui.listener.NicknameSaveListener;
import app.ui.listener.UserInfoDialogListener;
import app.ui.listener.UserInfoSeekBarListener;

import com.garrora.step.R;
import com.canhub.cropper.CropImageView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes compared in onActivityResult; only REQUEST_PICK_IMAGE opens the crop panel.
     */
    public final int REQUEST_PICK_IMAGE = 1;
    public final int REQUEST_CROP = 2;
    /**
     * Set to this in onCreate and used as the Context for the avatar dialogs, the icon directory
     * and the error toast.
     */
    public UserInfoActivity activity;
    /**
     * Created on the first upload and reused for every later upload.
     */
    public OkHttpClient uploadClient = null;
    public AppPreferences userPrefs;

    public CardView cardView;
    public ImageView avatarView;
    public TextView nicknameView, signatureView, phoneView;
    public LinearLayout cropPanel;
    public CropImageView cropImageView;
    /**
     * Step-distance value captured once in onCreate.
     */
    public int savedLevel = 0;

    public ProgressBar uploadProgress;

    public final void updateViews() {
        String nickname = userPrefs.getNickname();
        if (nickname == null) {
            nickname = "未设置";
        }

        // An unregistered user keeps whatever nicknameView already shows, so the "未设置" default
        // only appears for registered users without a nickname.
        if (userPrefs.isRegistered()) {
            nicknameView.setText(nickname);
        }
        float weight = userPrefs.getWeight();
        //签名只在第一次使用时从SharedPreferences读取
        if (userPrefs.tempName == null) {
            // Once sign is non-null it is not read from prefs again, so a new signature shows here
            // only if userPrefs.tempName itself is updated.
            userPrefs.tempName = userPrefs.preferences.getString("userSign", "");
        }
        String sign = userPrefs.tempName;
        // A non-empty signature gets the normal text colour; an empty one ("" is the prefs
        // default) only sets the hint.
        if (sign != null && !sign.isEmpty()) {
            signatureView.setText(sign);
            signatureView.setTextColor(
                    getResources().getColor(R.color.text_black));
        } else {
            signatureView.setHint("点击设置签名");
        }
    }

    /**
     * Sends imageFile to MediaUtils.smartUrl + "/upLoadIcon" as a single form part named "file",
     * carrying the file's own name.
     */
    public final void uploadIcon(String filename, File imageFile) {
        if (uploadClient == null) {
            uploadClient = new OkHttpClient();
        }

        // The progress bar is made visible here, before the request is queued.
        uploadProgress.setVisibility(View.VISIBLE);

        //构建只含一个文件部分的multipart请求体
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", imageFile.getName(), RequestBody.create(imageFile, MediaType.get("multipart/form-data")))
                .build();

        //创建Request
        Request request = new Request.Builder().url(MediaUtils.smartUrl + "/upLoadIcon").post(body).build();
        // enqueue returns at once; the response is handled on OkHttp's thread by StepRecordWorker,
        // which receives this activity, the code 5 and the icon file name.
        uploadClient.newCall(request).enqueue(new StepRecordWorker(this, 5, filename));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //判断请求码是否是从相册中选择图片返回的请求码
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            // On RESULT_OK from the picker, data is expected to carry the chosen image Uri.
            Uri uri = data.getData();
            // A fixed 1:1 rectangle makes every crop square, which the 256-pixel width limit in
            // the crop-confirm branch relies on to bound the height too.
            cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
            cropImageView.setAspectRatio(1, 1);
            cropImageView.setFixedAspectRatio(true);
            // The image loads asynchronously, so the panel can appear before the picture does.
            cropImageView.setImageUriAsync(uri);
            cropPanel.setVisibility(View.VISIBLE);
        } else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back control and the settings title both just close the screen.
        if (id == R.id.includeReturn || id == R.id.tv_setting) {
            finish();
        } else if (id == R.id.tv_nick) {
            // The nickname dialog also edits weight and step distance in the same myinfo layout.
            View textEntryView = getLayoutInflater().inflate(R.layout.myinfo, null);

            EditText nameEdit = textEntryView.findViewById(R.id.et_name);
            EditText weightEdit = textEntryView.findViewById(R.id.et_weight);

            SeekBar seekBar = textEntryView.findViewById(R.id.seekBar1);
            TextView detail = textEntryView.findViewById(R.id.tv_detail);

            seekBar.setOnSeekBarChangeListener(new UserInfoSeekBarListener(this, detail));

            // The progress is set after the listener is attached, so a change from the bar's
            // default reaches the listener and fills the detail text.
            seekBar.setProgress(userPrefs.getStepDistance());

            if (userPrefs.isRegistered() && userPrefs.getNickname() != null) {
                nameEdit.setText("" + userPrefs.getNickname());
            }

            // A stored weight of 0 counts as unset and leaves the field empty; the "" +
            // concatenation turns the number into text.
            if (userPrefs.getWeight() != 0) {
                weightEdit.setText("" + userPrefs.getWeight());
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("修改昵称");
            alert.setIcon(android.R.drawable.ic_dialog_info);
            alert.setView(textEntryView);
            // NicknameSaveListener reads both edit fields when the user confirms; cancel just
            // dismisses.
            alert.setPositiveButton("确定", new NicknameSaveListener(this, nameEdit, weightEdit));
            alert.setNegativeButton("取消", null);
            // This second setIcon replaces the icon set a few lines above.
            alert.setIcon(R.drawable.ic_action_account_white);
            alert.create().show();
        } else if (id == R.id.tv_signature) {
            startActivity(new Intent(this, EditSignatureActivity.class));
        } else if (id == R.id.tv_phone) {
            startActivity(new Intent(this, ChangePhoneActivity.class));
        } else if (id == R.id.avatar) {
            // Avatar changes are ignored for users who are not registered.
            if (!userPrefs.isRegistered()) {
                return;
            }
            // Without read permission the dialog passes mode 1 to UserInfoDialogListener; with it
            // the dialog passes mode 0 to pick from the album.
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder inline = new AlertDialog.Builder(activity);
                inline.setTitle("是否允许访问照片？");
                inline.setMessage("上传头像需要此权限！");
                inline.setPositiveButton("允许", new UserInfoDialogListener(this, 1));
                inline.setNegativeButton("不允许", null);
                inline.create().show();
            } else {
                AlertDialog.Builder inline = new AlertDialog.Builder(activity);
                inline.setTitle("从相册选择？");
                inline.setPositiveButton("确定", new UserInfoDialogListener(this, 0));
                inline.setNegativeButton("取消", null);
                inline.create().show();
            }
        } else if (id == R.id.cropPanelCancel) {
            cropPanel.setVisibility(View.GONE);
        } else if (id == R.id.cropPanelOK) {
            cropPanel.setVisibility(View.GONE);
            // The crop panel is hidden before the bitmap is processed, so a failure below still
            // leaves it closed.
            Bitmap bitmap = cropImageView.getCroppedImage();
            // Wider images are scaled down to 256 pixels wide; for example a 1024×1024 crop gets
            // scale 0.25 and becomes 256×256, while a 200-pixel crop is kept as is.
            if (bitmap.getWidth() > 256) {
                float scale = 256.0f / bitmap.getWidth();
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            }
            try {
                // The name joins the user id and the current milliseconds, such as
                // 42_1700000000000.jpg, so each save writes a new file.
                String iconName = userPrefs.getUserId() + "_" + System.currentTimeMillis() + ".jpg";
                String imagePath = MediaUtils.getIconDir(activity);
                File imageFile = new File((imagePath + "/" + iconName));
                FileOutputStream fos = new FileOutputStream(imageFile);
                // JPEG at quality 100; the stream is closed before the upload reads the file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                uploadIcon(iconName, imageFile);

                // The new avatar is shown locally right away, without waiting for the server
                // reply.
                avatarView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                MediaUtils.showErrorToast(activity, e.toString());
            }
        } else if (id == R.id.tv_changePassword) {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        userPrefs = AppPreferences.getInstance(this);

        activity = this;

        nicknameView = findViewById(R.id.tv_nickname);
        signatureView = findViewById(R.id.tv_signature);
        // The whole nickname row is the click target for the tv_nick branch of onClick.
        LinearLayout layout = findViewById(R.id.tv_nick);

        avatarView = findViewById(R.id.avatar);
        uploadProgress = findViewById(R.id.floatingProgress);
        phoneView = findViewById(R.id.tv_account);
        cardView = findViewById(R.id.cv_setting);

        cropPanel = findViewById(R.id.cropPanel);
        cropImageView = findViewById(R.id.cropImage);

        findViewById(R.id.includeReturn).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);

        findViewById(R.id.cropPanelCancel).setOnClickListener(this);
        findViewById(R.id.cropPanelOK).setOnClickListener(this);

        findViewById(R.id.tv_phone).setOnClickListener(this);
        findViewById(R.id.tv_changePassword).setOnClickListener(this);

        layout.setOnClickListener(this);
        // signatureView has the id tv_signature, so its clicks open EditSignatureActivity.
        signatureView.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        boolean regsiter = userPrefs.isRegistered();

        // The account card stays visible only for registered users who did not log in through
        // WeChat.
        if(regsiter) {
            phoneView.setText(userPrefs.getAccount());

            // A WeChat login hides the card even for registered users.
            if (userPrefs.isWechatLogin()) {
                cardView.setVisibility(View.GONE);
            }
        } else {
            cardView.setVisibility(View.GONE);
        }

        savedLevel = userPrefs.getStepDistance();

        // The saved avatar file is loaded only when the user is registered, an icon name is stored
        // and the file exists in the icon directory.
        String imagePath = MediaUtils.getIconDir(activity);
        File imageFile = new File(imagePath + "/" + userPrefs.getIcon());
        if (regsiter && imageFile.exists() && userPrefs.getIcon() != null) {
            Log.d("ContentValues", "preference.getUserIcon():" + userPrefs.getIcon());
            avatarView.setImageURI(Uri.fromFile(imageFile));
        }

        updateViews();

        // Registered last in onCreate and unregistered in onDestroy, so messages arrive only while
        // the views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode lets this handler set view text directly; only the "changePhone" type is
     * acted on and all other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusMessage msg) {
        String action = msg.type;
        if ("changePhone".equals(action)) {
            phoneView.setText(userPrefs.getAccount());
        }
    }

    /**
     * Re-runs updateViews whenever the screen comes back, for example after the signature or phone
     * screens close.
     */
    @Override
    public final void onResume() {
        super.onResume();
        updateViews();
    }
}
