/*
 * Shows the signed-in user's masked account, nickname and avatar from AppPreferences, and sends
 * taps on its menu entries to other activities. onCreateView inflates the layout; onViewCreated
 * binds the views and click targets, fills them through refreshUserInfo and registers on the
 * EventBus, and onDestroyView unregisters. Bus messages about login, name, icon or phone changes
 * refill the views from userInfo, while logout resets them to signed-out texts. The avatar file is
 * read from the app's external icon directory, shrunk to about 256 pixels and cropped to a circle;
 * a padded default image replaces it when any step fails.
 */
package app.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.fragment.app.Fragment;

import event.BusMessage;
import app.media.AppPreferences;
import app.media.MediaUtils;

import com.garrora.step.login.WxLoginActivity;
import com.garrora.step.record.RecordActivity;
import com.garrora.step.setting.AboutUsActivity;
import com.garrora.step.setting.SettingActivity;
import com.garrora.step.setting.UserInfoActivity;
import com.garrora.step.trail.TrailCollectActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心
 */
public class UserFragment extends Fragment implements View.OnClickListener {

    public TextView nicknameView;
    public TextView phoneView;
    public AppCompatImageView avatarView;
    /**
     * Obtained through getInstance in onViewCreated; refreshUserInfo reads its fields on every
     * call, so the views follow whatever values it holds at that moment.
     */
    public AppPreferences userInfo;
    /**
     * Display width in pixels, read once in onViewCreated and used only to size the avatar preview
     * to 90% of it.
     */
    public int screenWidth;

    /**
     * Crops the centred square of side min(w, h) and masks it to a circle: the circle is drawn
     * first, and SRC_IN then keeps source pixels only where the circle is opaque. Example: a
     * 300x200 bitmap gives r 200, left 50 and top 0, so columns 50 to 249 are kept. On success the
     * input is recycled, so callers must use only the returned bitmap; if an exception is caught,
     * the input is returned as it is.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int r = Math.min(w, h);
        try {
            Bitmap circle = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circle);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawCircle(r / 2, r / 2, r / 2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            int left = (w - r) / 2;
            int top = (h - r) / 2;
            canvas.drawBitmap(bitmap, new Rect(left, top, left + r, top + r), new Rect(0, 0, r, r), paint);
            if (bitmap != circle && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return circle;
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        userInfo = AppPreferences.getInstance(getContext());
        screenWidth = requireActivity().getWindowManager().getDefaultDisplay().getWidth();
        nicknameView = view.findViewById(2131296967);
        phoneView = view.findViewById(2131296959);
        avatarView = view.findViewById(2131296543);
        // Each view registered here is routed to onClick; the avatar view and id 2131296765 also
        // depend on loggedIn there.
        view.findViewById(2131296782).setOnClickListener(this);
        view.findViewById(2131296783).setOnClickListener(this);
        view.findViewById(2131296779).setOnClickListener(this);
        view.findViewById(2131296781).setOnClickListener(this);
        view.findViewById(2131296543).setOnClickListener(this);
        view.findViewById(2131296780).setOnClickListener(this);
        view.findViewById(2131296765).setOnClickListener(this);
        // Views are filled before the bus registration; onDestroyView makes the matching
        // unregister call.
        refreshUserInfo();
        EventBus.getDefault().register(this);
    }

    public final void refreshUserInfo() {
        // Nothing is shown or changed unless loggedIn is true. If both account and name are
        // null and wechatLogin is false, the texts keep their previous values.
        var ui = userInfo;
        // 更新用户信息显示
        if (ui.loggedIn) {
            var account = ui.account;
            if (account != null) {
                // Keeps the first three characters and everything from index 7, hiding indexes 3
                // to 6: an account "abcdefghijk" shows as "abc****hijk". An account shorter than 7
                // characters makes substring throw StringIndexOutOfBoundsException.
                account = account.substring(0, 3) + "****" + account.substring(7);
                phoneView.setText(account);
            } else if (ui.wechatLogin) {
                phoneView.setText("微信登录用户");
            }

            if (ui.icon != null && !ui.icon.isEmpty()) {
                String path = requireContext().getExternalFilesDir("icon").getAbsolutePath() + "/" + ui.icon;
                File f = new File(path);
                if (!f.exists()) {
                    Log.d("UserFragment", "头像文件不存在: " + f.getAbsolutePath());
                    showDefaultAvatar();
                } else {
                    try {
                        Log.d("UserFragment", "加载头像: " + f.getAbsolutePath());

                        // 获取图片尺寸
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, only outWidth and outHeight are filled and
                        // no pixels are allocated, so the real size is known before a sample size
                        // is chosen.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(f.getAbsolutePath(), options);

                        if (options.outWidth > 0 && options.outHeight > 0) {
                            // 计算采样率
                            int sampleSize = 1;
                            int targetSize = 256; // 目标大小

                            int widthRatio = options.outWidth / targetSize;
                            int heightRatio = options.outHeight / targetSize;
                            // The larger ratio is used so both sides end near or below 256.
                            // Example: 1024x768 gives ratios 4 and 3, so 4 is used and the result
                            // is about 256x192. The decoder rounds other values down to a power of
                            // 2, so a ratio of 3 acts as 2. Images under 256 on both sides give 0,
                            // which is clamped to 1 below.
                            sampleSize = Math.max(widthRatio, heightRatio);
                            if (sampleSize < 1) {
                                sampleSize = 1;
                            }

                            // 加载缩略图
                            options.inJustDecodeBounds = false;
                            options.inSampleSize = sampleSize;
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                            if (bm != null) {
                                Log.d("UserFragment", "Bitmap 加载成功: " + bm.getWidth() + "x" + bm.getHeight());
                                // 转换为圆形
                                Bitmap cb = toCircleBitmap(bm);
                                // Clears the padding that showDefaultAvatar may have set, so the
                                // photo fills the view.
                                avatarView.setPadding(0, 0, 0, 0);
                                avatarView.setImageBitmap(cb);
                                Log.d("UserFragment", "圆形头像设置完成");
                            } else {
                                Log.e("UserFragment", "Bitmap 解码失败");
                                showDefaultAvatar();
                            }
                        } else {
                            Log.e("UserFragment", "无法读取图片尺寸");
                            showDefaultAvatar();
                        }
                    } catch (Exception e) {
                        Log.e("UserFragment", "加载头像异常: " + e.getMessage());
                        e.printStackTrace();
                        showDefaultAvatar();
                    }
                }
            } else {
                showDefaultAvatar();
            }

            // 更新昵称显示
            var name = ui.name;
            if (name != null) {
                nicknameView.setText(name);
            } else if (ui.wechatLogin) {
                // Example: userId 5 shows as "用户1005".
                nicknameView.setText("用户" + (ui.userId + 1000));
            }
        }
    }

    /**
     * Shows the default image with 16dp padding on every side; at a density of 3.0 that is 48
     * pixels, and the int cast drops any fraction.
     */
    public final void showDefaultAvatar() {
        avatarView.setImageResource(2131230967);
        // 使用dp设置padding
        int paddingDp = 16;
        float density = getResources().getDisplayMetrics().density;
        int paddingPx = (int) (paddingDp * density);
        avatarView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }

    @Override
    public final void onClick(View view) {
        // Each matched branch starts an activity or handles the avatar and then returns, so at
        // most one action runs per tap; an unmatched id does nothing.
        int id = view.getId();
        if (id == 2131296781) {
            startActivity(new Intent(getContext(), RecordActivity.class));
            return;
        }
        if (id == 2131296780) {
            startActivity(new Intent(getContext(), TrailCollectActivity.class));
            return;
        }
        if (id == 2131296779) {
            startActivity(new Intent(getContext(), AboutUsActivity.class));
            return;
        }
        if (id == 2131296783) {
            startActivity(new Intent(getContext(), SettingActivity.class));
            return;
        }
        if (id == 2131296782) {
            startActivity(new Intent(getContext(), UserInfoActivity.class));
            return;
        }
        if (id == 2131296543) {
            // When loggedIn is false, the avatar tap opens login. Otherwise it shows the
            // stored icon in a dialog, scaled to 90% of the screen width, and does nothing if the
            // file is missing.
            if (!userInfo.loggedIn) {
                startActivity(new Intent(getContext(), WxLoginActivity.class));
                return;
            }
            View dialogView = getLayoutInflater().inflate(2131492961, null);
            ImageView imageView = dialogView.findViewById(2131296565);
            String path = requireContext().getExternalFilesDir("icon").getAbsolutePath() + "/" + userInfo.icon;
            File f = new File(path);
            if (f.exists()) {
                Uri uri = Uri.fromFile(f);
                // The file is decoded again through MediaUtils at 0.9 of screenWidth rather than
                // reusing the circular thumbnail; for example, a screenWidth of 1080 gives 972.0.
                imageView.setImageBitmap(MediaUtils.scaleBitmapFromUri(requireContext(), uri, screenWidth * 0.9));
                var builder = new MaterialAlertDialogBuilder(requireContext());
                builder.setTitle(null);
                builder.setView(dialogView);
                // A new dialog is built on every tap, with a null title and only the image view as
                // content.
                builder.create().show();
            }
            return;
        }
        // This view only ever opens login; when loggedIn is true the tap does nothing.
        if(id==2131296765){if(!userInfo.loggedIn){startActivity(new Intent(getContext(),WxLoginActivity.class));}return;}
    }

    /**
     * MAIN delivery runs this on the main thread, so it can update the views directly even when
     * the event is posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusMessage bm) {
        var msg = bm.type;
        Log.d("ContentValues", "------- com:" + msg);
        if ("msg_loginAck".equals(msg)) {
            // bm.data must be a com.alibaba.fastjson2.JSONObject, or this cast throws.
            int result = ((com.alibaba.fastjson2.JSONObject) bm.data).getIntValue("result");
            // A result other than 0 falls through and leaves the views as they are.
            if (result == 0) {
                // 登录成功，使用保存的userInfo显示
                refreshUserInfo();
                return;
            }
        } else if ("msg_logout".equals(msg)) {
            // Only the three views are reset here; userInfo is left unchanged.
            nicknameView.setText("登录/注册");
            phoneView.setText("未登录");
            avatarView.setImageDrawable(requireContext().getDrawable(2131230967));
            return;
        } else if ("msg_name_change".equals(msg)) {
            // Name, icon and phone changes all refill the views from userInfo, which has an effect
            // only while loggedIn is true.
            refreshUserInfo();
        } else if ("msg_icon_change".equals(msg)) {
            refreshUserInfo();
        } else if ("msg_changePhone".equals(msg)) {
            refreshUserInfo();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(2131492978, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // This matches the register call made in onViewCreated.
        EventBus.getDefault().unregister(this);
    }
}
