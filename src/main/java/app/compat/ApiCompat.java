/*
 * Static one-call wrappers around platform APIs: building and configuring a ContentInfo, reading
 * rounded corners from WindowInsets, and setting single flags on notification-action and job
 * builders.
 */
package app.compat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

public abstract class ApiCompat {

    /**
     * Creates a ContentInfo builder from the clip and the source int. The flags, link URI and
     * extras setters below configure it before it is built.
     */
    public static android.view.ContentInfo.Builder newContentInfoBuilder(ClipData clipData, int i) {
        return new android.view.ContentInfo.Builder(clipData, i);
    }

    public static android.view.RoundedCorner getTopLeftCorner(android.view.WindowInsets windowInsets) {
        // The platform may return null here when the display reports no rounded corner at that
        // position.
        return windowInsets.getRoundedCorner(android.view.RoundedCorner.POSITION_TOP_LEFT);
    }

    public static void disableAuthentication(android.app.Notification.Action.Builder builder) {
        // Lets the notification action run without the device being unlocked first.
        builder.setAuthenticationRequired(false);
    }

    public static void setExpedited(android.app.job.JobInfo.Builder builder) {
        // Asks for expedited execution of the job being built.
        builder.setExpedited(true);
    }

    public static void setContentFlags(android.view.ContentInfo.Builder builder, int i) {
        builder.setFlags(i);
    }

    public static void setLinkUri(android.view.ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setExtras(android.view.ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static android.view.RoundedCorner getTopRightCorner(android.view.WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(android.view.RoundedCorner.POSITION_TOP_RIGHT);
    }
}
