/*
 * A two-method callback that reports success or failure, with no payload.
 */
package app.callback;

public interface StatusListener {
    void onSuccess();
    void onFailure();
}
