/*
 * Shows three list fragments as swipeable pages with a radio group acting as the tab bar. onCreate
 * builds the fragment list, hands it to a TabPagerAdapter, and connects the pager to pageSelector
 * and the radio group to tabChangeListener. Both listener objects hold this activity, so they can
 * reach the public viewPager and radioGroup fields. The page listener is added in onCreate and
 * removed again in onDestroy.
 */
package com.garrora.step.sport;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.garrora.step.R;

import androidx.appcompat.app.AppCompatActivity;

import app.media.RadioGroupPageSelector;
import app.media.TabChangeListener;
import app.media.TabPagerAdapter;

import java.util.ArrayList;

import app.sport.ui.ApplyListFragment;
import app.sport.ui.JoinListFragment;
import app.sport.ui.JudgeListFragment;

public class MySportActivity extends AppCompatActivity {

	public ViewPager viewPager;
	public RadioGroup radioGroup;
	public ArrayList mFragmentArrayList;
	
	/**
	 * Both listeners are created with the activity itself, so they exist before onCreate runs, but
	 * they must not touch viewPager or radioGroup until onCreate has assigned them.
	 */
	public final RadioGroupPageSelector pageSelector = new RadioGroupPageSelector(this, 1);
	public final TabChangeListener tabChangeListener = new TabChangeListener(2, this);
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_mine);
        
        findViewById(R.id.left_arrow).setOnClickListener(v -> finish());
        
        viewPager = (ViewPager) findViewById(R.id.sport_pager_mine);
        radioGroup = (RadioGroup) findViewById(R.id.radio_sport_mine);
        
        // The insertion order below fixes the page order: join list is page 0, apply list page 1,
        // judge list page 2. The 4 is only the list's starting capacity.
        mFragmentArrayList = new ArrayList(4);
        mFragmentArrayList.add(new JoinListFragment());
        mFragmentArrayList.add(new ApplyListFragment());
        mFragmentArrayList.add(new JudgeListFragment());

        TabPagerAdapter mAdapter = new TabPagerAdapter(getSupportFragmentManager(), mFragmentArrayList);
        viewPager.setAdapter(mAdapter);
          
        // Register the page listener that keeps the radio buttons in sync
        viewPager.addOnPageChangeListener(pageSelector);
        radioGroup.setOnCheckedChangeListener(tabChangeListener);
        
    }

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Undoes the addOnPageChangeListener call from onCreate, so the pager stops calling
		// pageSelector once this activity is torn down.
		viewPager.removeOnPageChangeListener(pageSelector);
	}
}
