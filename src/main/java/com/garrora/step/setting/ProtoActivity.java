/*
 * Shows either the user service agreement or the privacy policy, chosen by the intent's int extra
 * named activity. For 0, or when the extra is missing, the web view is hidden and the bundled eula
 * raw resource is read as UTF-8 into a text view. For any other value, a remote privacy page is
 * loaded into the web view with JavaScript enabled.
 */
package com.garrora.step.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrora.step.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ProtoActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_agreement);
        Intent intent = getIntent();
        TextView titleText = (TextView) findViewById(R.id.title);
        TextView contentText = (TextView) findViewById(R.id.tv_agreement_content);
        View backButton = (ImageView) findViewById(R.id.backButton);
        WebView webView = (WebView) findViewById(R.id.wv);
        backButton.setOnClickListener(v -> finish());
        // getIntExtra falls back to 0, so a caller that passes no extra gets the agreement.
        if (intent.getIntExtra("activity", 0) == 0) {
            titleText.setText("用户服务协议");
            webView.setVisibility(View.GONE);
            InputStream inputStream = getResources().openRawResource(R.raw.eula);
            InputStreamReader inputStreamReader = null;
            try {
                inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer stringBuffer = new StringBuffer("");
            try {
                // Reads line by line and appends a newline after each line, so line endings become
                // single newlines and the text always ends with one.
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    stringBuffer.append(line);
                    stringBuffer.append("\n");
                }
                bufferedReader.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            contentText.setText(stringBuffer.toString());
        } else {
            titleText.setText("隐私政策");
            webView.getSettings().setJavaScriptEnabled(true);
            // With a WebViewClient set, links open inside this view instead of being handed to an
            // external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl("https://app.example/step/privacy.html");
        }
    }
}
