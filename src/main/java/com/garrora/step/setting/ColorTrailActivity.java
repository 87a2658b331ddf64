/*
 * Lets the user pick the map trail colour from preset swatches and the trail width from a seek
 * bar, with a preview view whose colour and height show the current choice. Starting values come
 * from AppPreferences, and each pick is kept in the public color and width fields. The back button
 * gets a ClickHandler that is also given the same preferences object.
 */
package com.garrora.step.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrora.step.R;

import androidx.appcompat.app.AppCompatActivity;

import app.media.AppPreferences;
import app.media.ClickHandler;

import app.ui.listener.ColorSeekBarListener;

public class ColorTrailActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView widthText;
    public View colorPreview;
    public SeekBar seekBar;
    /**
     * Current trail colour as a packed ARGB int, updated on every swatch tap through setColor.
     */
    public int color = 0;
    public int width = 0;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Some swatches are matched by raw id values and others through R.id. Each branch only
        // calls setColor with its preset colour.
        if (id == 2131296402) {
            setColor(Color.BLUE);
            return;
        }
        if (id == 2131296403) {
            setColor(Color.RED);
            return;
        }
        if (id == 2131296407) {
            setColor(-32640);
            return;
        }

        if (id == 2131296404) {
            setColor(Color.GRAY);
        } else if (id == R.id.green) {
            setColor(Color.GREEN);
        } else if (id == R.id.yellow) {
            setColor(Color.YELLOW);
        } else if (id == R.id.orange) {
            setColor(-23296);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trail_color);
        AppPreferences user = AppPreferences.getInstance(this);
        color = user.trailColor;
        width = user.trailWidth;
        findViewById(R.id.backButton).setOnClickListener(new ClickHandler(this, 3, user));
        // The preview and width label must be looked up before setColor and setPreviewHeight run
        // below, since both methods write to them.
        colorPreview = findViewById(R.id.viewTrailColor);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        widthText = (TextView) findViewById(R.id.trailWidthText);

        findViewById(2131296402).setOnClickListener(this);
        findViewById(2131296403).setOnClickListener(this);
        findViewById(2131296407).setOnClickListener(this);
        findViewById(2131296404).setOnClickListener(this);
        findViewById(R.id.green).setOnClickListener(this);
        findViewById(R.id.yellow).setOnClickListener(this);
        findViewById(R.id.orange).setOnClickListener(this);
        setColor(color);
        setPreviewHeight(width);
        // The starting progress is set before the listener is attached, so loading the saved width
        // does not trigger the listener.
        seekBar.setProgress(width);
        seekBar.setOnSeekBarChangeListener(new ColorSeekBarListener(this));
    }

    /**
     * Stores the colour and repaints the preview at once; it does not write to preferences.
     */
    public final void setColor(int color) {
        this.color = color;
        colorPreview.setBackgroundColor(color);
    }

    /**
     * The width value is used directly as the preview's height in pixels. requestLayout makes the
     * new size take effect, and the label shows the same number.
     */
    public final void setPreviewHeight(int height) {
        ViewGroup.LayoutParams params = colorPreview.getLayoutParams();
        params.height = height;
        colorPreview.setLayoutParams(params);
        colorPreview.requestLayout();
        widthText.setText("当前宽度: " + height);
    }
}
