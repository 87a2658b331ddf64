package app.sport.ui;

import android.content.DialogInterface;

/**
 * A dialog click listener that does nothing.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Ignores every click, whatever the dialog or button index.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
