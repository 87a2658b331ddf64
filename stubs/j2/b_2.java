// Stand-in for Google Fit's feature constants (play-services-fitness isn't served here): the feature a local recording call needs.
package j2;

import com.google.android.gms.common.Feature;

public final class b_2 {
    /** On-device step recording. */
    public static final Feature a = new Feature("fitness_local_recording", 1L);

    private b_2() {
    }
}
