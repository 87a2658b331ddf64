/*
 * Base adapter whose subclasses create and bind item holders and report the item count.
 * notifyDataSetChanged forwards to the shared observable.
 */
package app.recycler;

import android.view.ViewGroup;

public abstract class ItemAdapter {

    public final DataObservable observable = new DataObservable();
    public final int restorationPolicy;
    public boolean hasStableIds = false;


    public ItemAdapter() {
        restorationPolicy = 1;
    }

    /**
     * By default every position reports the id -1.
     */
    public long getItemId(int position) {
        return -1L;
    }

    public abstract ItemViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(ItemViewHolder holder, int position);

    public abstract int getItemCount();

    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
