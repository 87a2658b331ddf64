/*
 * Exposes a shared IntHolder built with 5 and, when the class loads, constructs Google API Scope
 * objects for "profile" and "email".
 */
package app.auth;

import app.holder.IntHolder;

import com.google.android.gms.common.api.Scope;

public abstract class GoogleScopes {

    public static final IntHolder SCOPES = new IntHolder(5);

    static {
        new Scope(1, "profile");
        new Scope(1, "email");
    }
}
