// Lines moved out of TabPagerAdapter unchanged: its copy of FragmentPagerAdapter's transaction
// handling (startUpdate, finishUpdate, destroyItem and their fields), which reaches into the fragment
// library's internals. TabPagerAdapter now extends FragmentPagerAdapter itself; this file stays out
// of the build.
package app.media;

import android.database.DataSetObservable;

import androidx.fragment.app.K_2;
import androidx.fragment.app.Q_2;
import androidx.fragment.app.a_2;
import androidx.fragment.app.u_2;
import androidx.viewpager.widget.ViewPager;

import app.pager.PagerAdapterBase;

/**
 * Gathers fragment detaches from destroyItem into one transaction, which finishUpdate commits. The
 * fields below hold that pending batch and the re-entry guard.
 */
final class TabPagerAdapterLibraryCopy extends PagerAdapterBase {
    public final K_2 fragmentManager;
    /**
     * Null between batches: destroyItem creates it and finishUpdate clears it.
     */
    public a_2 currentTransaction;
    public u_2 currentFragment;
    /**
     * True only while finishUpdate is committing.
     */
    public boolean inTransaction;

    public TabPagerAdapterLibraryCopy(K_2 fragmentManager) {
        new DataSetObservable();
        this.currentTransaction = null;
        this.currentFragment = null;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void startUpdate(ViewPager viewPager) {
        // The pager needs a view id; -1 means no id was set, and the adapter refuses it.
        if (viewPager.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public final void finishUpdate() {
        // The pending transaction is committed once per batch, then dropped so the next batch
        // starts a new one.
        if (currentTransaction != null) {
            // inTransaction blocks re-entry during the commit; finally clears it even when the
            // commit throws.
            if (!inTransaction) {
                try {
                    inTransaction = true;
                    // A transaction whose g flag is set is refused instead of committed; the
                    // finally block still clears the guard.
                    if (currentTransaction.g) {
                        throw new IllegalStateException("This transaction is already being added to the back stack");
                    }
                    currentTransaction.p.y(currentTransaction, true);
                } finally {
                    inTransaction = false;
                }
            }
            // This line is reached whether the commit ran or was skipped as re-entrant, so the
            // next destroyItem always starts a new transaction.
            currentTransaction = null;
        }
    }

    @Override
    public final void destroyItem(u_2 fragment) {
        // Detaches accumulate in one transaction, created on first need and committed by
        // finishUpdate.
        if (currentTransaction == null) {
            // getClass() throws NullPointerException when fragmentManager is null, before a
            // transaction is built around it.
            this.fragmentManager.getClass();
            currentTransaction = new a_2(this.fragmentManager);
        }

        a_2 transaction = currentTransaction;
        // Same null check, applied to the transaction.
        transaction.getClass();

        // fm is compared with the transaction's p: null or the same object passes, and any other
        // value throws.
        K_2 fm = fragment.M;
        // A fragment held by a manager other than the transaction's cannot be detached here.
        if (fm != null && fm != transaction.p) {
            throw new IllegalStateException("Cannot detach Fragment attached to a different FragmentManager. Fragment " + fragment.toString() + " is already attached to a FragmentManager.");
        }

        transaction.b(new Q_2(6, fragment));
        // Clearing currentFragment keeps it from pointing at a detached fragment.
        if (fragment.equals(currentFragment)) {
            currentFragment = null;
        }
    }

}
