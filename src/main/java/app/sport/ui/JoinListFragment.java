/*
 * Shows the sport events the user has joined, held in a static list shared by all instances and
 * read by ConfirmClickListener. onViewCreated binds a ShareAdapter to that list and adds a
 * load-more scroll listener. It routes pull-to-refresh to a StepCountCallback, whose onRefresh
 * reloads page 0 at the current time, and gives the adapter a DetailHolder as its click host.
 * Every load goes through loadList, which runs ListLoadTask kind 1 on a new thread. A
 * request-code-2 result whose "join" extra is false drops the row at position.
 */
package app.sport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.map.LoadMoreScrollListener;
import app.media.AppPreferences;
import app.share.ShareAdapter;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import app.detail.DetailHolder;

public class JoinListFragment extends Fragment
{
    /**
     * Static, so the rows survive view recreation; the list is created in onViewCreated only when
     * it is still null.
     */
    public static ArrayList joinList;
    public ShareAdapter adapter;
    public int pageIndex = 0;
    /**
     * Index of the row the request-code-2 result refers to. onActivityResult removes this index,
     * and nothing in this class sets it.
     */
    public int position = 0;
    public static boolean firstLoad = true;
    public boolean hasMore = true;
    public SwipeRefreshLayout refreshLayout;
    public OkHttpClient requestClient = null;
    public RecyclerView recyclerView;
    public AppPreferences userInfo;

    public final void loadList(final long unixTime, final int page) {
        if (this.userInfo == null) {
            this.userInfo = AppPreferences.getInstance(this.getContext());
        }
        // The fetch always runs on a new thread; ListLoadTask kind 1 reads userInfo there.
        new Thread(new ListLoadTask(this, page, unixTime, 1)).start();
    }
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        return inflater.inflate(2131492976, viewGroup, false);
    }
    
    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        if (this.userInfo == null) {
            this.userInfo = AppPreferences.getInstance(this.getContext());
        }
        this.recyclerView = (RecyclerView)view.findViewById(2131296757);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        if (JoinListFragment.joinList == null) {
            JoinListFragment.joinList = new ArrayList();
        }
        this.adapter = new ShareAdapter(JoinListFragment.joinList);
        this.recyclerView.setAdapter(this.adapter);
        (this.refreshLayout = view.findViewById(2131296852)).setOnRefreshListener(new StepCountCallback(0, this));
        this.recyclerView.addOnScrollListener(new LoadMoreScrollListener(3, this));
        this.adapter.host = new DetailHolder(8, this);
    }
    
    @Override
    public final void setUserVisibleHint(final boolean b) {
        super.setUserVisibleHint(b);
        // userInfo is filled on every visibility change, visible or not, before loadList may need
        // it.
        if (this.userInfo == null) {
            this.userInfo = AppPreferences.getInstance(this.getContext());
        }
        if (b && JoinListFragment.firstLoad) {
            Log.d("ContentValues", "ListJoinFragment:setUserVisibleHint");
            JoinListFragment.firstLoad = false;
            this.loadList(System.currentTimeMillis(), 0);
        }
    }
    
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // getExtras must not be null when an intent comes back. A missing "join" extra reads as
        // false, so it also removes the row.
        if (requestCode == 2 && intent != null && !intent.getExtras().getBoolean("join")) {
            JoinListFragment.joinList.remove(this.position);
            this.adapter.notifyDataSetChanged();
        }
    }
}
