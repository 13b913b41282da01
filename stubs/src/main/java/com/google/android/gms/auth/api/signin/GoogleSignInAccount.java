// Stand-in for Play services' GoogleSignInAccount: a signed-in player's id, name, photo, granted
// scopes and server auth code.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignInAccount {

    private final String mId;
    private final String mName;
    private final Uri mPhoto;
    private final Scope[] mScopes;
    private final String mServerAuthCode;

    GoogleSignInAccount(String id, String name, Uri photo, Scope[] scopes, String serverAuthCode) {
        mId = id;
        mName = name;
        mPhoto = photo;
        mScopes = scopes;
        mServerAuthCode = serverAuthCode;
    }

    public String getId() {
        return mId;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }

    public String getDisplayName() {
        return mName;
    }

    public Uri getPhotoUrl() {
        return mPhoto;
    }

    /**
     * Package-private array here; Play services' getGrantedScopes is public and returns a Set.
     */
    Scope[] getGrantedScopes() {
        return mScopes;
    }
}
