/*
 * Shows the user's sport applications in a RecyclerView backed by a static list that outlives each
 * view. onViewCreated binds a ShareAdapter to that list and adds pull-to-refresh, a load-more
 * scroll listener and a ListCallback of kind 0, which turns row clicks into delete or detail
 * actions. The first time the page becomes visible, loadList fetches page 0 through ListLoadTask
 * kind 0 on a new thread. While the view exists, a TrackReceiver listens for the
 * "sport_edit_refresh" broadcast.
 */
package app.sport.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.TrackReceiver;
import app.map.LoadMoreScrollListener;
import app.media.AppPreferences;
import app.share.ShareAdapter;


import java.util.ArrayList;

import okhttp3.OkHttpClient;

import app.listener.TrailAdapterListener;

public class ApplyListFragment extends Fragment
{
    /**
     * Static, so the rows survive view recreation. ListCallback also reads rows from this same
     * list by position. The adapter wraps this list object, so changes made to it appear after
     * notifyDataSetChanged.
     */
    public static ArrayList applyList;
    /**
     * Static, so across all instances only the first visible one loads automatically, until
     * something sets the flag back to true.
     */
    public static boolean firstLoad = true;
    public int pageIndex = 0;
    public ShareAdapter adapter;
    public boolean hasMore = true;
    public SwipeRefreshLayout refreshLayout;
    public final TrackReceiver refreshReceiver = new TrackReceiver(5, (Object)this);
    /**
     * Null until ListLoadTask creates it on the first load; later loads of this fragment reuse it.
     */
    public OkHttpClient requestClient = null;
    public RecyclerView recyclerView;
    public AppPreferences userInfo;

    /**
     * userInfo is filled first because ListLoadTask reads userId and token from it on the worker
     * thread. The network call never runs on the calling thread.
     */
    public final void loadList(final long unixTime, final int page) {
        if (this.userInfo == null) {
            this.userInfo = AppPreferences.getInstance(this.getContext());
        }
        new Thread(new ListLoadTask(this, page, unixTime, 0)).start();
    }
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        return inflater.inflate(2131492975, viewGroup, false);
    }
    
    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        if (this.userInfo == null) {
            this.userInfo = AppPreferences.getInstance(this.getContext());
        }
        this.recyclerView = (RecyclerView)view.findViewById(2131296757);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        // The list is created only when absent, so a recreated view keeps the rows already loaded.
        if (ApplyListFragment.applyList == null) {
            ApplyListFragment.applyList = new ArrayList();
        }
        this.adapter = new ShareAdapter(ApplyListFragment.applyList);
        this.recyclerView.setAdapter(this.adapter);
        (this.refreshLayout = view.findViewById(2131296852)).setOnRefreshListener(new TrailAdapterListener(7, this));
        // The scroll listener gets this fragment as its owner, with kind 2.
        this.recyclerView.addOnScrollListener(new LoadMoreScrollListener(2, this));
        this.adapter.host = new ListCallback(0, this);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("sport_edit_refresh");
        this.getContext().registerReceiver(this.refreshReceiver, filter);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Registered in onViewCreated, so each view registers it once and leaves it here.
        this.getContext().unregisterReceiver(this.refreshReceiver);
    }
    
    @Override
    public final void setUserVisibleHint(final boolean b) {
        super.setUserVisibleHint(b);
        if (b && ApplyListFragment.firstLoad) {
            Log.d("ContentValues", "ListApplyFragment:setUserVisibleHint");
            ApplyListFragment.firstLoad = false;
            this.loadList(System.currentTimeMillis(), 0);
        }
    }
}
