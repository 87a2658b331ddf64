/*
 * Shows the about screen: it hides the title bar, fills the version label from the installed
 * package info, and wires the protocol, privacy and back items to one shared listener type that
 * tells them apart by the index 0, 1 or 2.
 */
package com.garrora.step.setting;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.garrora.step.R;

import app.ui.listener.AboutUsClickListener;

public class AboutUsActivity extends Activity {
    public AboutUsActivity activity;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String versionName;
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android no longer accepts window feature
        // requests once content has been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_us);
        activity = this;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the label is left blank and the screen still opens.
            versionName = "";
        }
        ((TextView) findViewById(R.id.tv_version_name1)).setText(versionName);
        findViewById(R.id.protocol).setOnClickListener(new AboutUsClickListener(this, 0));
        findViewById(R.id.privacy).setOnClickListener(new AboutUsClickListener(this, 1));
        findViewById(R.id.backButton).setOnClickListener(new AboutUsClickListener(this, 2));
    }
}
