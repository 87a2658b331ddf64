package app.services;

/**
 * The permission groups the screens ask for together.
 */
public final class Permissions {
    private Permissions() {
    }

    /** A position fix: fine and coarse location. */
    public static final String[] locationPermission = {
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
}
