/*
 * Keeps ConverterEntry items in insertion order and returns the converter of the first entry whose
 * class accepts a requested type.
 */
package app.geo;

import app.dispatch2.Dispatcher;

import decode.Converter;

import java.util.ArrayList;

public final class ConverterList {

    public final ArrayList entries = new ArrayList();

    public ConverterList() {}

    /**
     * The Dispatcher argument is not stored.
     */
    public ConverterList(Dispatcher dispatcher) {}

    /**
     * The first match wins, so an Object entry placed first answers every lookup. Returns null
     * when no entry matches.
     */
    public synchronized Converter findConverter(Class type) {
        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            ConverterEntry converterEntry = (ConverterEntry) this.entries.get(i);
            if (converterEntry.type.isAssignableFrom(type)) {
                return converterEntry.converter;
            }
        }
        return null;
    }
}
