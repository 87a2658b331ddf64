/*
 * An AccountIdentity with no fields of its own. equals accepts only another EmptyKey, and hashCode
 * hashes a fixed constant array, so every instance gets the same hash.
 */
package app.auth;

import app.options.AccountIdentity;
import app.util.Checks;

import java.util.Arrays;

public final class EmptyKey implements AccountIdentity {

    /**
     * A single shared instance; every EmptyKey compares by type only, so one instance is enough.
     */
    public static final EmptyKey INSTANCE = new EmptyKey();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof EmptyKey) ? false : Checks.areEqual(null, null) && Checks.areEqual(null, null) && Checks.areEqual(null, null) && Checks.areEqual(null, null) && Checks.areEqual(null, null);
    }

    @Override
    public final int hashCode() {
        // The array holds only constants, so the hash never changes.
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
