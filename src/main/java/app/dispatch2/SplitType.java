/*
 * Describes the split message type, numbered 312, on a shared descriptor that gets its six field
 * definitions once, when the class initializes; the constructors only pass a given ProfileType to
 * the superclass.
 */
package app.dispatch2;

/**
 * Type specification for split messages.
 */
public final class SplitType extends ProfileType {

    /** The singleton type descriptor. */
    public static final ProfileType TYPE = new ProfileType("split", 312);

    public SplitType(ProfileType type) {
        super(type);
    }

    /** The int argument is ignored. */
    public SplitType(ProfileType type, int ignored) {
        super(type);
    }

    static {
        // Fields are added in this order on the shared TYPE, which is already assigned because
        // static initializers run in source order.
        TYPE.addField(new FieldDefinition("split_type", 0, 0, 1.0, 0.0, "", false, 188));
        TYPE.addField(new FieldDefinition("total_elapsed_time", 1, 134, 1000.0, 0.0, "s", false, 7));
        TYPE.addField(new FieldDefinition("total_timer_time", 2, 134, 1000.0, 0.0, "s", false, 7));
        TYPE.addField(new FieldDefinition("total_distance", 3, 134, 100.0, 0.0, "m", false, 7));
        TYPE.addField(new FieldDefinition("start_time", 9, 134, 1.0, 0.0, "", false, 24));
        TYPE.addField(new FieldDefinition("total_moving_time", 110, 134, 1000.0, 0.0, "s", false, 7));
    }
}
