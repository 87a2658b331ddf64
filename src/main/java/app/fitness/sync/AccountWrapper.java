/*
 * Wraps a GoogleSignInAccount as an AccountIdentity. Equality and hash follow the wrapped account,
 * and the constructor can replace that account with null.
 */
package app.fitness.sync;

import app.api.AccountIdentity;
import app.common.Checks;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.garrora.step.MainActivity;

public final class AccountWrapper implements AccountIdentity {
    public final GoogleSignInAccount account;

    public AccountWrapper(MainActivity owner, GoogleSignInAccount account) {
        // Null is stored only when both conditions hold: x_3 equals "<<default account>>" and the
        // device reports the "cn.google" system feature. In every other case the account is kept
        // as given.
        if ("<<default account>>".equals(account.x_3) && owner.getPackageManager().hasSystemFeature("cn.google")) {
            this.account = null;
        } else {
            this.account = account;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof AccountWrapper) {
            // Two wrappers are equal when Checks.equal accepts their accounts, so wrappers that
            // both hold null can compare equal.
            return Checks.equal(((AccountWrapper) obj).account, this.account);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        GoogleSignInAccount signInAccount = this.account;
        // A null account hashes to 0.
        return signInAccount == null ? 0 : signInAccount.hashCode();
    }
}
