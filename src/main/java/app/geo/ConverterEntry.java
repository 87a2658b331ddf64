/*
 * An immutable pairing of a class with the Converter that ConverterList returns for that class and
 * its subtypes.
 */
package app.geo;

import decode.Converter;

public final class ConverterEntry {
    public final Class type;
    public final Converter converter;

    public ConverterEntry(Class type, Converter converter) {
        this.type = type;
        this.converter = converter;
    }
}
