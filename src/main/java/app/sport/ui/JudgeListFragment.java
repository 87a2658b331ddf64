/*
 * Shows a static list of SportRecord rows fetched from "/reqUserSportPreList" through the default
 * branch of ListLoadTask. The adapter host is a ListCallback of kind 1: a click offers deletion,
 * and a long click on a row with status 2 opens SportEditActivity with request code 2. The record
 * that activity returns is merged back here by sortOrder. Pull-to-refresh goes to a
 * TrailAdapterListener and paging to a LoadMoreScrollListener. Unlike the other two list
 * fragments, onViewCreated does not fill userInfo; loadList does that before starting the thread.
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

import app.listener.TrailAdapterListener;

public class JudgeListFragment extends Fragment
{
    /**
     * Static and shared with ListCallback, which reads rows from it by position.
     */
    public static ArrayList judgeList;
    public ShareAdapter adapter;
    public int pageIndex = 0;
    public static boolean firstLoad = true;
    public boolean hasMore = true;
    public SwipeRefreshLayout refreshLayout;
    public OkHttpClient requestClient = null;
    public RecyclerView recyclerView;
    public AppPreferences userInfo;

    /**
     * loadList logs the user id and starts ListLoadTask with kind 2, which falls into that task's
     * default branch.
     */
    public final void loadList(final long unixTime, final int page) {
        if (this.userInfo == null) {
            this.userInfo = AppPreferences.getInstance(this.getContext());
        }
        Log.d("ContentValues", "UserId:"+ this.userInfo.userId);
        new Thread(new ListLoadTask(this, page, unixTime, 2)).start();
    }


    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        return inflater.inflate(2131492977, viewGroup, false);
    }
    
    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        this.recyclerView = (RecyclerView)view.findViewById(2131296757);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        // The list is created only when absent, so rows loaded earlier stay after the view is
        // rebuilt.
        if (JudgeListFragment.judgeList == null) {
            JudgeListFragment.judgeList = new ArrayList();
        }
        this.adapter = new ShareAdapter(JudgeListFragment.judgeList);
        this.recyclerView.setAdapter(this.adapter);
        (this.refreshLayout = view.findViewById(2131296852)).setOnRefreshListener(new TrailAdapterListener(8, this));
        this.adapter.host = new ListCallback(1, this);
        this.recyclerView.addOnScrollListener(new LoadMoreScrollListener(4, this));
    }
    
    @Override
    public final void setUserVisibleHint(final boolean b) {
        super.setUserVisibleHint(b);
        // firstLoad is static, so only the first instance to become visible loads automatically.
        if (b && JudgeListFragment.firstLoad) {
            Log.d("ContentValues", "ListJudgeFragment:setUserVisibleHint");
            JudgeListFragment.firstLoad = false;
            this.loadList(System.currentTimeMillis(), 0);
        }
    }
    
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2 && intent != null) {
            // The "sport" extra must be present, otherwise reading its sortOrder throws a
            // NullPointerException.
            final SportRecord parcelExtra = (SportRecord)intent.getExtras().getSerializable("sport");
            final int targetId = parcelExtra.sortOrder;
            // Rows are matched by sortOrder, not by position, and only the first match is updated
            // in place. For example, if the returned record has sortOrder 7 and row 3 holds
            // sortOrder 7, row 3 takes the new values. With no match, the list stays as it is and
            // the adapter is not notified.
            for (int j = 0; j < JudgeListFragment.judgeList.size(); ++j) {
                if (((SportRecord) JudgeListFragment.judgeList.get(j)).sortOrder == targetId) {
                    ((SportRecord) JudgeListFragment.judgeList.get(j)).copyFrom(parcelExtra);
                    this.adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
