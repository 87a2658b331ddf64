/*
 * Lazily creates one shared mode-0 DirectExecutor with double-checked locking on the class, so
 * every caller gets the same instance.
 */
package app.concurrent;

public abstract class CommonUtils {

    public static DirectExecutor getDirectExecutor() {
        if (DirectExecutor.sharedInstance != null) {
            return DirectExecutor.sharedInstance;
        }
        synchronized (DirectExecutor.class) {
            if (DirectExecutor.sharedInstance == null) {
                DirectExecutor.sharedInstance = new DirectExecutor(0);
            }
        }
        return DirectExecutor.sharedInstance;
    }

}
