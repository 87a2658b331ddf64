/*
 * Launch screen. It shows a non-cancelable agreement dialog until the user accepts, then opens
 * MainActivity and finishes. Acceptance is written to the startProtoFlag field and to the
 * "startProtoFlag" preferences key, so later launches go straight on to MainActivity.
 */
package com.garrora.step;

import android.content.Intent;
import android.os.Bundle;

import app.media.AppPreferences;

import app.stats.AgreementDialog;

import androidx.appcompat.app.AppCompatActivity;

public class WelcomeActivity extends AppCompatActivity {
    public AgreementDialog agreementDialog;
    public AppPreferences preferences;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.Steps_NoTransparent_Theme);
        setContentView(R.layout.activity_welcome);
        preferences = AppPreferences.getInstance(this);
        boolean accepted = preferences.startProtoFlag;
        if (!accepted){
            agreementDialog = new AgreementDialog(this);
            agreementDialog.setCancelable(false);
            agreementDialog.show();
            agreementDialog.listener = v-> {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
                // finish() only schedules the end of the activity, so the flag is still saved
                // after it.
                preferences.startProtoFlag = true;
                preferences.preferences.edit().putBoolean("startProtoFlag", true).apply();
            };
        } else {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            finish();
        }

    }
}
