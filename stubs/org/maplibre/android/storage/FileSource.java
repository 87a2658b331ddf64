// Stand-in for MapLibre's FileSource (its native file source can't run on a JVM): one per application, counting activations, fetching nothing.
package org.maplibre.android.storage;

import android.content.Context;

public final class FileSource {
    private static FileSource instance;

    private int activeCount;

    private FileSource() {
    }

    /** The shared file source. */
    public static synchronized FileSource b(Context context) {
        if (instance == null) {
            instance = new FileSource();
        }
        return instance;
    }

    public synchronized void activate() {
        this.activeCount++;
    }

    public synchronized void deactivate() {
        if (this.activeCount > 0) {
            this.activeCount--;
        }
    }

    public synchronized boolean isActivated() {
        return this.activeCount > 0;
    }
}
