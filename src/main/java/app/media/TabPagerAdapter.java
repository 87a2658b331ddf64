/*
 * Serves pager pages straight from a caller-supplied list of fragments, one page per element in
 * list order.
 */
package app.media;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    public final FragmentManager fragmentManager;
    public final ArrayList fragments;

    public TabPagerAdapter(FragmentManager fragmentManager, ArrayList fragments) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int position) {
        // The position must lie between 0 and size minus 1. The cast fails if that element is not
        // a Fragment.
        return (Fragment) this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        // A null list gives zero pages, so the pager shows nothing.
        return fragments == null ? 0 : fragments.size();
    }
}
