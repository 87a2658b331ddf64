/*
 * Exposes one shared AppPaths instance, built with 13, as a constant.
 */
package app.sync;

import app.config.AppPaths;

public abstract class Constants {

    public static final AppPaths CONFIG = new AppPaths(13);
}
