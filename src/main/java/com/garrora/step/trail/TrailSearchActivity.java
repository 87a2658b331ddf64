/*
 * Searches shared trails either by a typed keyword or by the city stored in AppPreferences.
 * onCreate binds results to a TrailAdapter in mode 0. It attaches refresh, item, load-more scroll,
 * button and keyboard-search listeners. It then fills the input from the "search" intent extra and
 * calls search() at once. search() rereads the input, validates it, sets searchType and shows the
 * refresh spinner. It then starts a TrailSearchTask on a new thread with this activity, the type,
 * keyword, city and a start value of 0. Fields such as results, pageNumber, hasMore and httpClient
 * are public, so the listeners and the task built with this activity can reach them.
 */
package com.garrora.step.trail;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.widget.SearchEditorActionListener;

import app.media.AppPreferences;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import app.map.LoadMoreScrollListener;

import app.sport.ui.ListCallback;
import app.sport.ui.StepCountCallback;

import app.trail.TrailAdapter;
import app.trail.TrailSearchClickListener;
import app.trail.TrailSearchTask;

import com.garrora.step.R;

/**
 * 轨迹分享搜索类。
 */
public class TrailSearchActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public TrailAdapter adapter;
    public ArrayList results;
    public SwipeRefreshLayout refreshLayout;
    public TrailSearchActivity activity;

    /**
     * Paging state starts at the first page; search() also passes 0L as the task's start value.
     */
    public int pageNumber = 0;
    // 1根据位置搜索，0根据输入关键字搜索
    public int searchType = 0;
    public boolean hasMore = true;
    public AppPreferences config;
    // 搜索关键字
    public String keyword;
    /**
     * 输入框和按钮
     */
    public EditText searchInput;
    public TextView searchButton;
    public OkHttpClient httpClient = null;

    /**
     * 创建活动。
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trail_search);
        activity = this;
        config = AppPreferences.getInstance(this);
        results = new ArrayList<>();
        searchButton = (TextView) findViewById(R.id.search_button);
        searchInput = (EditText) findViewById(R.id.search_input);
        findViewById(R.id.collect_back).setOnClickListener(new TrailSearchClickListener(this, 0));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TrailAdapter(0, results);
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new ListCallback(6, this));
        adapter.itemListener = new StepCountCallback(6, this);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(5, this));
        // 给搜索按钮设置点击监听器
        searchButton.setOnClickListener(new TrailSearchClickListener(this, 1));
        // 给软键盘搜索键设置点击监听器
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(3, this));
        Intent intent = getIntent();
        // 获取搜索关键字
        keyword = intent.getStringExtra("search");
        // With no "search" extra, setText(null) leaves the box empty, so the search() call below
        // falls back to a search by city.
        searchInput.setText(keyword);
        search(); // 搜索
    }

    /**
     * 该活动暂停，回收焦点
     */
    @Override
    public final void onPause() {
        super.onPause();
        // Focus is dropped while paused and restored in onResume, so the box can take focus only
        // while the screen is in the foreground.
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
    }

    /**
     * 当该活动恢复时，输入框获取焦点
     */
    @Override
    public final void onResume() {
        super.onResume();
        // 获取输入框的焦点
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
    }

    /**
     * 搜索。
     */
    public final void search() {
        // The keyword is always reread from the box, so a search started by the button, the
        // keyboard or onCreate uses the text shown at that moment.
        keyword = searchInput.getText().toString();
        if (keyword == "" || keyword == null || keyword.length() == 0) {
            // 根据当前地区搜索
            if (config.city == null) {
                Toast.makeText(activity, "输入为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Empty input is allowed only when a city is stored; then the search is by location.
            searchType = 1;
        } else {
            // 根据用户输入
            if (keyword.length() < 2 || keyword.length() > 10) {
                Toast.makeText(activity, "输入2至10个字符", Toast.LENGTH_SHORT).show();
                return;
            }
            searchType = 0;
        }
        // A city is passed for both search types; in the location branch it is already non-null,
        // so the fixed default applies only to keyword searches.
        String city = config.city;
        if (city == null) {
            city = "梧州";
        }
        // The spinner is shown before the background task starts.
        refreshLayout.setRefreshing(true);
        new Thread(new TrailSearchTask(this, searchType, keyword, city, 0L)).start();
    }
}
