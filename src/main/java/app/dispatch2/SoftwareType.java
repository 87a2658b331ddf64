package app.dispatch2;

/**
 * Type specification for software messages.
 */
public final class SoftwareType extends ProfileType {

    /** The singleton type descriptor. */
    public static final ProfileType TYPE = new ProfileType("software", 35);

    public SoftwareType(ProfileType type) {
        super(type);
    }

    /** The int argument is ignored. */
    public SoftwareType(ProfileType type, int ignored) {
        super(type);
    }

    static {
        // Fields are registered on the shared TYPE once per class load; instances built by the
        // constructors carry whatever ProfileType is passed in.
        TYPE.addField(new FieldDefinition("message_index", 254, 132, 1.0, 0.0, "", false, 26));
        TYPE.addField(new FieldDefinition("version", 3, 132, 100.0, 0.0, "", false, 5));
        TYPE.addField(new FieldDefinition("part_number", 5, 7, 1.0, 0.0, "", false, 8));
    }
}
