// Stand-in for Play services' GoogleSignInClient: the host's sign-in screen intent, silent sign-in
// with the last account, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {

    private final Context mContext;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        mContext = context.getApplicationContext();
        mOptions = options;
    }

    /**
     * The intent that opens the host's sign-in screen; its result goes to
     * GoogleSignIn.getSignedInAccountFromIntent.
     */
    public Intent getSignInIntent() {
        GoogleSignIn.setPendingOptions(mContext, mOptions);
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** Silent sign-in: the last account, granted these options, else "sign-in required". */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(mContext);
        if (last == null) {
            return Task.forException(new ApiException(4, "Sign-in required"));
        }
        // Grants the options outright; Play services needs interactive sign-in for new scopes.
        return Task.forResult(GoogleSignIn.signIn(mContext, last.getId(), last.getDisplayName(), last.getPhotoUrl(), mOptions));
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(mContext).edit().remove("last").commit();
        return Task.forResult(null);
    }
}
