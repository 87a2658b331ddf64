/*
 * Edits the user's personal signature. The current text is read from the AppPreferences cache
 * field tempName, which is loaded from the userSign preference if it is still null. A counter
 * shows the length out of 50 and turns red near the limit. Save trims the text, refuses unchanged,
 * over-long or logged-out saves, then writes both the cache field and the preference and closes
 * the screen.
 */
package com.garrora.step.setting;

import app.widget.MultiTextWatcher;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrora.step.R;

import androidx.appcompat.app.AppCompatActivity;

import app.media.AppPreferences;

public class EditSignatureActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    public EditSignatureActivity activity;
    public ImageView backButton;
    public TextView saveButton;
    public EditText signatureEdit;
    public TextView countText;
    public String originalSignature;
    public AppPreferences user;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_signature);
        activity = this;
        user = AppPreferences.getInstance(this);

        backButton = (ImageView) findViewById(R.id.backButton);
        saveButton = (TextView) findViewById(R.id.saveButton);
        signatureEdit = (EditText) findViewById(R.id.et_username);
        countText = (TextView) findViewById(R.id.tv_number);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        signatureEdit.addTextChangedListener(new MultiTextWatcher(this, 2));
        // tempName serves as the in-memory copy of the signature and is read from preferences only
        // on first use, with an empty default.
        if (user.tempName == null) {
            user.tempName = user.preferences.getString("userSign", "");
        }
        originalSignature = user.tempName;
        if (!TextUtils.isEmpty(originalSignature)) {
            signatureEdit.setText(originalSignature);
            signatureEdit.setSelection(originalSignature.length());
            updateCounter(originalSignature.length());
        } else {
            updateCounter(0);
        }
    }

    /**
     * Shows the length as n/50 and switches to red from 45 on. For example, 44 shows 44/50 in the
     * normal colour and 45 shows 45/50 in red.
     */
    public final void updateCounter(int length) {
        countText.setText(length + "/50");
        if (length >= 45) {
            countText.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        } else {
            countText.setTextColor(getResources().getColor(R.color.tabTextNormalColor));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backButton) {
            finish();
            return;
        }
        if (id == R.id.saveButton) {
            // The text is trimmed before comparing, so adding only leading or trailing spaces
            // counts as no change.
            String signature = signatureEdit.getText().toString().trim();

            if (signature.equals(originalSignature)) {
                Toast.makeText(activity, "未做任何修改", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(signature)) signature = "";
            // The limit is checked on the trimmed length, so 52 characters with two trailing
            // spaces still pass.
            if (signature.length() > 50) {
                Toast.makeText(activity, "签名不能超过50个字", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!user.loggedIn) {
                Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
                return;
            }
            // The save button is disabled first so a second tap cannot start another save before
            // finish takes effect.
            saveButton.setEnabled(false);
            saveButton.setText("保存中...");
            this.user.tempName = signature;
            SharedPreferences.Editor editor = this.user.preferences.edit();
            editor.putString("userSign", signature);
            // apply writes the preference asynchronously. tempName was already updated, so screens
            // in the same process see the new signature right away.
            editor.apply();
            finish();
        }
    }
}
