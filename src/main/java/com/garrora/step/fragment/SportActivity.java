/*
 * Shows a searchable list of SportRecord entries for a city in a RecyclerView, with
 * pull-to-refresh, load-more paging and a popup menu wired through tagged delegates. allItems
 * holds every loaded record, and filteredItems is the subset the adapter displays. filterItems
 * rebuilds filteredItems in place, and callers then notify the adapter, as searchAndRefresh does.
 * When a city is stored in preferences, onCreate shows it in the title and starts a SearchTask on
 * a new thread. Results from a detail screen flow back through onActivityResult into allItems.
 */
package com.garrora.step.fragment;

import app.dispatch.TaggedDelegate;

import menu.MenuClickListener;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.map.ActionReceiver;
import app.map.LoadMoreScrollListener;
import app.map.SearchTask;
import app.map.SportClickListener;

import app.share.ShareAdapter;

import app.sport.ui.SportRecord;

import app.media.AppPreferences;

import actions.ItemActionListener;

import androidx.appcompat.app.AppCompatActivity;

import com.garrora.step.R;

import app.widget.SearchEditorActionListener;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import app.stats.AreaAltitudeDialog;

import androidx.appcompat.widget.PopupMenu;

public class SportActivity extends AppCompatActivity {

    public SwipeRefreshLayout refreshLayout;
    public EditText searchInput;
    public TextView titleView;
    public RecyclerView recyclerView;
    /**
     * Raw lists whose elements are cast to SportRecord wherever they are read.
     */
    public ArrayList filteredItems,allItems;
    public Button searchButton;
    public ShareAdapter adapter;
    public AppPreferences prefs;

    public SportActivity self;
    public boolean isRefreshing=false;
    public boolean hasMore=true;
    public final ActionReceiver receiver = new ActionReceiver();
    public AreaAltitudeDialog pendingTask;
    public String city;
    public int selectedIndex=0;
    public TextView hintView;
    public String pendingText,lastQuery;
    public int pageIndex = 0;

    /**
     * Reads the current search text, refilters the list and tells the adapter to redraw. It
     * touches views, so it belongs on the main thread.
     */
    public static void searchAndRefresh(SportActivity sportActivity){
        String searchText = sportActivity.searchInput.getText().toString();
        sportActivity.filterItems(searchText);
        sportActivity.adapter.notifyDataSetChanged();
    }
    public OkHttpClient httpClient = null;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            Bundle extras = data.getExtras();
            // Bundle.getBoolean returns false when the key is absent, so a result without "join"
            // marks the item as not joined.
            Boolean join = extras.getBoolean("join");
            // selectedIndex is looked up in allItems, not in filteredItems, so whoever sets it
            // must use the position in the full list.
            SportRecord item = (SportRecord) allItems.get(selectedIndex);
            item.joined=join;
            Log.d("ContentValues", "join:"+join);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        self = this;
        //在 RecyclerView 中展示数据，并且应用垂直线性布局
        recyclerView = findViewById(R.id.item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        allItems = new ArrayList<>();
        filteredItems = new ArrayList<>();
        prefs = AppPreferences.getInstance(self);

        //        设置返回按钮事件
        findViewById(R.id.back).setOnClickListener(new SportClickListener(SportActivity.this, 0));

        filterItems("");
        // The adapter keeps this very list. filterItems clears and refills it rather than
        // replacing it, which is why a notify is enough to show new results.
        adapter = new ShareAdapter( filteredItems);
        recyclerView.setAdapter(adapter);
        //监听下拉加载
        refreshLayout = findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(new TaggedDelegate(24, this));
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(0, this));

        adapter.host = new ItemActionListener(29, this);
        searchButton = findViewById(R.id.button);
        searchButton.setOnClickListener(new SportClickListener(this,1));
        hintView = findViewById(R.id.textView03);
        titleView= findViewById(R.id.sport_title);

        searchInput=findViewById(R.id.search_input);
        findViewById(R.id.sport_back).setOnClickListener(new SportClickListener(this,2));
        // 设置搜索框的键盘监听器
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(2, this));
        IntentFilter filter = new IntentFilter();
        // Registered here and unregistered in onDestroy. The two calls must stay matched, or
        // unregistering throws.
        registerReceiver(receiver,filter);

        String sCity = prefs.city;
        if(sCity!=null){
            city = sCity;
            titleView.setText(city);
            SearchTask task = new SearchTask(this, city, 0, System.currentTimeMillis(), 1);
            // A plain thread that nothing here stops when the activity is destroyed.
            Thread thread=new Thread(task);
            thread.start();
        }
        titleView.setOnClickListener(new SportClickListener(this,3));
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Focus is taken away from the search box while the screen is paused and given back in
        // onResume.
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
    }

    public final void filterItems(String query) {
        filteredItems.clear();
        for (int i = 0; i < allItems.size(); i++) {
            // Case-sensitive substring match on remark. Even if the == test misses an empty
            // string, contains("") is true, so an empty query keeps every record.
            if(query==""||query==null||((SportRecord)allItems.get(i)).remark.contains(query)){
                filteredItems.add((SportRecord)allItems.get(i));
            }
        }
    }

    public void showMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        // 获取菜单资源文件
        popupMenu.inflate(R.menu.wechat_menu);
        // 显示菜单
        popupMenu.show();

        // 设置菜单项的点击事件
        popupMenu.setOnMenuItemClickListener(new MenuClickListener(21, this));
    }

}
