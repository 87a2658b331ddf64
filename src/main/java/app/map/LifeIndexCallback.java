/*
 * Serves the home screen's popup menu and the HTTP callback that caches a reply. The first menu
 * entry draws the step panel into a share dialog, which is built once and whose buttons are
 * PhotoDialogClickListener instances; the other two entries open a step-target picker or a step
 * chart. onResponse stores the reply body and the day of the fetch in the fragment's
 * AppPreferences, both in memory and in SharedPreferences. It then posts message 1 to the
 * fragment's dataListener handler.
 */
package app.map;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.media.AppPreferences;
import app.media.MediaUtils;
import app.stats.StepChartDialog;
import app.stats.TargetStepDialog;


import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class LifeIndexCallback implements Callback, PopupMenu.OnMenuItemClickListener {

    public final HomeFragment fragment;

    public LifeIndexCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        // The step panel is captured through its drawing cache; the bitmap is scaled further down
        // before it is shown.
        if (menuItem.getItemId() == 2131296814) {
            final View stepPanel = fragment.stepPanel;
            stepPanel.setDrawingCacheEnabled(true);
            stepPanel.buildDrawingCache();
            Bitmap cache = stepPanel.getDrawingCache();
            // The dialog and its views are created only on first use and kept in the fragment, so
            // later taps reuse the same dialog and only replace its image.
            if (fragment.loadingDialog == null) {
                fragment.loadingDialog = new Dialog(fragment.requireActivity(), 2131952755);
                final View inflate = ((LayoutInflater) fragment.requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131492967, null);
                fragment.loadingDialog.setContentView(inflate);
                final Window window = fragment.loadingDialog.getWindow();
                final Display defaultDisplay = fragment.requireActivity().getWindowManager().getDefaultDisplay();
                final WindowManager.LayoutParams attributes = window.getAttributes();
                // The dialog window is 90% of the display width; for example, a 1080 px wide
                // display gives 972 px.
                attributes.width = (int) (defaultDisplay.getWidth() * 0.9);
                window.setAttributes(attributes);
                final LinearLayout linearLayout = inflate.findViewById(2131296597);
                final TextView textView = inflate.findViewById(2131296700);
                final TextView textView2 = inflate.findViewById(2131296931);
                fragment.helpImage = inflate.findViewById(2131296571);
                fragment.container = inflate.findViewById(2131296774);
                fragment.photoView = inflate.findViewById(2131296564);
                // These action values match PhotoDialogClickListener: 1 opens the image picker, 2
                // saves and shares the dialog content, and 0 cancels the dialog.
                linearLayout.setOnClickListener(new PhotoDialogClickListener(fragment, 1));
                textView.setOnClickListener(new PhotoDialogClickListener(fragment, 2));
                textView2.setOnClickListener(new PhotoDialogClickListener(fragment, 0));
            }
            fragment.loadingDialog.show();
            float scaleMultiple = fragment.requireContext().getResources().getDisplayMetrics().density;
            float horizontalPadding = 36.0F;
            // The target width is 90% of the screen minus 36 dp of padding converted to pixels:
            // with screenWidth 1080 and density 3 that is 972 − 108 = 864 px.
            Bitmap bk = MediaUtils.scaleBitmapToWidth(cache, fragment.screenWidth * 0.9 - horizontalPadding * scaleMultiple);
            fragment.helpImage.setImageBitmap(bk);
            fragment.imageSize = bk.getWidth();
            return true;
        }
        if (menuItem.getItemId() == 2131296811) {
            // Without activity recognition granted, the picker is not shown; a toast asks the user
            // to allow it in the phone's settings, and the click still counts as handled.
            Context context = fragment.getContext();
            boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                Toast.makeText(fragment.getContext(), "设定失败，请在手机设置里允许运动权限!", Toast.LENGTH_SHORT).show();
                return true;
            }
            Context dialogContext = fragment.getContext();
            TargetStepDialog dialog = new TargetStepDialog(dialogContext, 2131952758);
            // steps and labels are parallel arrays of 19 entries, 2000 to 20000 in steps of 1000;
            // each label must sit at the same index as its value.
            int[] steps = new int[]{2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000, 12000, 13000, 14000, 15000, 16000, 17000, 18000, 19000, 20000};
            dialog.steps = steps;
            dialog.labels = new String[]{"2000步", "3000步", "4000步", "5000步", "6000步", "7000步", "8000步", "9000步", "10000步", "11000步", "12000步", "13000步", "14000步", "15000步", "16000步", "17000步", "18000步", "19000步", "20000步"};
            AppPreferences userPreferences = AppPreferences.getInstance(dialogContext);
            dialog.settings = userPreferences;
            dialog.show();
            return true;
        }
        if (menuItem.getItemId() == 2131296810) {
            FragmentActivity activity = fragment.getActivity();
            // The chart dialog starts with empty average texts and todayIndex 0, and uses the
            // hosting activity as its host.
            StepChartDialog dialog = new StepChartDialog(activity, 2131952755);
            dialog.thirtyDayAvg = "";
            dialog.sevenDayAvg = "";
            dialog.todayIndex = 0;
            dialog.host = activity;
            ((Dialog) dialog).show();
            return true;
        }
        // Other item ids are not consumed, so the menu's default handling continues.
        return false;
    }

    @Override
    public final void onResponse(Call httpCall, Response response) throws IOException {
        // When the response is not successful, nothing is stored and no message is sent.
        if (!response.isSuccessful()) {
            response.close();
            return;
        }
        // string() reads the whole body and closes it, so the body can be read only once here.
        String res = response.body().string();
        Log.d("ContentValues", "\nHttp responseStr:" + res);
        HomeFragment fr = fragment;
        AppPreferences stepData = fr.stepData;
        // The day of the fetch, formatted by the fragment's sdf, is saved next to the body under
        // lifeDate. apply() writes to disk asynchronously, while the in-memory fields change at
        // once.
        String lifeDate = stepData.lifeDate = fr.sdf.format(new Date());
        SharedPreferences.Editor editor = stepData.preferences.edit();
        editor.putString("lifeDate", lifeDate);
        editor.apply();
        AppPreferences stepData2 = fr.stepData;
        stepData2.life = res;
        SharedPreferences.Editor editor2 = stepData2.preferences.edit();
        editor2.putString("life", res);
        editor2.apply();
        // OkHttp calls onResponse on a background thread, so the UI is updated through the
        // handler; message 1 here is told apart from the 0 sent by WeatherCallback.
        fr.dataListener.sendEmptyMessage(1);
    }

    @Override
    public final void onFailure(Call httpCall, IOException e) {
        // On a network failure only the error is logged; the cached values and the screen stay as
        // they were.
        Log.e("ContentValues", e.toString());
    }

}
