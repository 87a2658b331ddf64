package app.dispatch2;

public final class ProfileException extends RuntimeException {

    /**
     * Constructs a new ProfileException.
     * @param message the message.
     */
    public ProfileException(String message) {
        super(message);
    }

    /**
     * Constructs a new ProfileException that wraps another throwable.
     * @param cause the wrapped throwable.
     */
    public ProfileException(Throwable cause) {
        // The message becomes cause.toString(), or null when cause is null.
        super(cause);
    }

}
