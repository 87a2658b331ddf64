/*
 * Presents the three share styles as preview images in a ViewPager2 that sits beside a RadioGroup
 * of style tabs. The pager's page-change callback and the group's checked-change listener both
 * receive this activity, whose public fields styleIndex, titleView and radioGroup they can reach.
 * Back and create buttons go to ShareStartClickListener with codes 0 and 1.
 */
package com.garrora.step.share;

import anim.PageTransformer;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.garrora.step.R;

import app.share.ShareAdapter;
import app.share.ShareStartClickListener;
import app.share.StyleTabListener;

import androidx.appcompat.app.AppCompatActivity;

import pager.PageChangeCallback;

import java.util.ArrayList;

public class ShareListActivity extends AppCompatActivity {
    public static final int DEFAULT_TAB = 0;
    public ShareListActivity host;
    /**
     * Starts on the first style; the activity's callbacks can update it.
     */
    public int styleIndex = DEFAULT_TAB;
    public TextView titleView;
    public RadioGroup radioGroup;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_list);
        host = this;

        // 获取ViewPage控件
        ViewPager2 viewPager2 = (ViewPager2)findViewById(R.id.view_pager);
        radioGroup = (RadioGroup)findViewById(R.id.radio_group);

        titleView = (TextView) findViewById(R.id.textTitle);

        findViewById(R.id.back).setOnClickListener(new ShareStartClickListener(this, 0));
        findViewById(R.id.create).setOnClickListener(new ShareStartClickListener(this, 1));

        // The order added here sets the page order, which the radio tabs are expected to follow.
        ArrayList recordList = new ArrayList();
        recordList.add(R.drawable.share_ex);
        recordList.add(R.drawable.share_map);
        recordList.add(R.drawable.share_classic);
        ShareAdapter adapter = new ShareAdapter();
        adapter.items = recordList;
        adapter.host = host;
        viewPager2.setAdapter(adapter);
        // With three pages, a limit of 3 keeps all previews built off screen.
        viewPager2.setOffscreenPageLimit(3);
        //设置切换动画效果
        viewPager2.setPageTransformer(new PageTransformer(7));

        viewPager2.registerOnPageChangeCallback(new PageChangeCallback(this));
        // 监听RadioGroup
        radioGroup.setOnCheckedChangeListener(new StyleTabListener(this, viewPager2));
    }

}
