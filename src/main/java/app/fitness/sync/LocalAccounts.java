/*
 * Builds one shared GoogleSignInAccount once, in a static initializer. The account is named
 * "local_no_account" and is granted only the fitness scope.
 */
package app.fitness.sync;

import app.common.Checks;

import android.accounts.Account;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public abstract class LocalAccounts {

    public static final GoogleSignInAccount LOCAL_ACCOUNT;

    static {
        // Sign-in account used when no real Google account is present
        Account account = new Account("local_no_account", "com.google");
        Scope scope = FitnessScopes.SCOPE;
        Scope[] extraScopes = new Scope[0];
        Checks.checkNotNull(scope);
        // The HashSet drops duplicates. With the empty extra array, the final list holds only
        // FitnessScopes.SCOPE.
        HashSet<Scope> scopes = new HashSet<>();
        scopes.add(scope);
        scopes.addAll(Arrays.asList(extraScopes));
        String name = account.name;
        // The name is passed twice to the constructor below, so it is checked once here.
        Checks.checkNotEmpty(name);
        ArrayList<Scope> scopeList = new ArrayList<>(scopes);
        LOCAL_ACCOUNT = new GoogleSignInAccount(3, null, null, name, null, null, null, 0L, name, scopeList, null, null);
    }
}
