package app.dispatch2;

/**
 * Type specification for sleep_level messages.
 */
public final class SleepLevelType extends ProfileType {

    /** The singleton type descriptor. */
    public static final ProfileType TYPE = new ProfileType("sleep_level", 275);

    public SleepLevelType(ProfileType type) {
        super(type);
    }

    /** The int argument is ignored. */
    public SleepLevelType(ProfileType type, int ignored) {
        super(type);
    }

    static {
        // Runs once at class initialization, after TYPE is assigned; reading TYPE triggers it, so
        // callers always see both fields.
        TYPE.addField(new FieldDefinition("timestamp", 253, 134, 1.0, 0.0, "s", false, 24));
        TYPE.addField(new FieldDefinition("sleep_level", 0, 0, 1.0, 0.0, "", false, 183));
    }
}
