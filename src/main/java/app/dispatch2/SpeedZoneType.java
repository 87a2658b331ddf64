package app.dispatch2;

/**
 * Type specification for speed_zone messages.
 */
public final class SpeedZoneType extends ProfileType {

    /** The singleton type descriptor. */
    public static final ProfileType TYPE = new ProfileType("speed_zone", 53);

    public SpeedZoneType(ProfileType type) {
        super(type);
    }

    /** The int argument is ignored. */
    public SpeedZoneType(ProfileType type, int ignored) {
        super(type);
    }

    static {
        // Static initializers run in textual order, so TYPE is already assigned here; moving this
        // block above TYPE would not compile.
        TYPE.addField(new FieldDefinition("message_index", 254, 132, 1.0, 0.0, "", false, 26));
        TYPE.addField(new FieldDefinition("high_value", 0, 132, 1000.0, 0.0, "m/s", false, 5));
        TYPE.addField(new FieldDefinition("name", 1, 7, 1.0, 0.0, "", false, 8));
    }
}
