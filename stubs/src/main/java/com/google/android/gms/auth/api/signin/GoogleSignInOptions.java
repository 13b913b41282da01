// Stand-in for Play services' GoogleSignInOptions: the scopes asked for and the server client id for
// which a server auth code is requested.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInOptions {

    /** The games default sign-in. */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new Scope[0], null);

    private final Scope[] mScopes;
    private final String mServerClientId;

    private GoogleSignInOptions(Scope[] scopes, String serverClientId) {
        mScopes = scopes;
        mServerClientId = serverClientId;
    }

    public Scope[] getScopeArray() {
        return mScopes.clone();
    }

    public String getServerClientId() {
        return mServerClientId;
    }

    public static final class Builder {

        private final Set<Scope> mScopes = new LinkedHashSet<>();
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            for (Scope scope : options.mScopes) {
                mScopes.add(scope);
            }
            mServerClientId = options.mServerClientId;
        }

        public Builder requestScopes(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        /**
         * Replaces any earlier id without checks here; Play services rejects an empty id or a
         * second, different one.
         */
        public Builder requestServerAuthCode(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mScopes.toArray(new Scope[0]), mServerClientId);
        }
    }
}
