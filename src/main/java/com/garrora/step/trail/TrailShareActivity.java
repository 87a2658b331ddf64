/*
 * Lists shared trails, loaded in pages. onCreate binds trails to a TrailAdapter in mode 0 and
 * attaches a refresh listener, an item listener and a load-more scroll listener. It then shows the
 * refresh spinner and starts a TrailShareListTask on a new thread with this activity and a start
 * value of 0. pageNumber, hasMore, httpClient and config are public fields, so the listeners and
 * the task built with this activity can reach them.
 */
package com.garrora.step.trail;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.media.AppPreferences;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import app.map.LoadMoreScrollListener;

import app.detail.DetailHolder;

import app.listener.TrailAdapterListener;

import app.trail.TrailAdapter;
import app.trail.TrailShareListTask;

import com.garrora.step.R;

/**
 * 轨迹分享类。
 */
public class TrailShareActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public TrailAdapter adapter;
    public ArrayList trails;
    public TrailShareActivity activity;
    // 当前页码数
    public int pageNumber = 0;
    public boolean hasMore = true;
    public OkHttpClient httpClient = null;
    public AppPreferences config;

    /**
     * 创建活动。
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trail_share);
        activity = this;
        config = AppPreferences.getInstance(this);
        trails = new ArrayList<>();
        // Back closes this screen directly, without going through a listener class.
        findViewById(R.id.collect_back).setOnClickListener(v -> finish());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TrailAdapter(0, trails);
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new DetailHolder(14, this));
        adapter.itemListener = new TrailAdapterListener(14, this);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(6, this));
        // 开始加载数据
        refreshLayout.setRefreshing(true);
        new Thread(new TrailShareListTask(this, 0L)).start();
    }
}
