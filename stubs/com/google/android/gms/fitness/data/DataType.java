// Stand-in for Google Fit's DataType (play-services-fitness isn't served here): a data type's name and its fields.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataType {
    private final String name;
    private final List<Field> fields;

    public DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return this.name;
    }

    /** Position of the field among this type's fields, or -1. */
    public int indexOf(Field field) {
        // A missing field gives -1; Google Fit's indexOf throws instead.
        return this.fields.indexOf(field);
    }
}
