// Stand-in for MapLibre's AttributionDialogManager (the map SDK's native renderer can't run on a JVM): holds the attribution dialog, which the stand-in, having no attribution button, never opens.
package org.maplibre.android.maps;

import android.app.Dialog;

public final class AttributionDialogManager {
    /** The dialog (dialog) while it exists; null as the stand-in never shows one. */
    public Dialog x;

    AttributionDialogManager() {
    }
}
