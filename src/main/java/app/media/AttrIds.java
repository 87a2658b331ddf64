package app.media;

/**
 * Fixed attribute id tables; the values are kept exactly as listed and in this order.
 */
public abstract class AttrIds {

    public static final int[] ATTRS_PRIMARY = new int[] {
            2130968777,
            2130968778,
            2130968779,
            2130969175,
            2130969306,
            2130969614,
            2130969617,
            2130969618,
            2130969619
    };

    public static final int[] ATTRS_SECONDARY = new int[] {
            2130968628,
            2130968629,
            2130968967,
            2130969465
    };
}
