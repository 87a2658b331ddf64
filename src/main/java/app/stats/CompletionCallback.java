package app.stats;

/**
 * Told when a shown video has finished and its dialog is closed.
 */
public interface CompletionCallback {
    void onComplete();
}
