// Stand-in for Firebase Authentication (host: Firebase's servers): one per application, signs in
// with a Play Games server auth code that the sign-in stand-in issued.
package com.google.firebase.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class FirebaseAuth {

    private static final Map<Context, FirebaseAuth> sInstances = new WeakHashMap<>();

    private final Map<String, FirebaseUser> mUsers = new HashMap<>();
    private FirebaseUser mCurrentUser;

    public static synchronized FirebaseAuth getInstance() {
        Context app = GoogleSignIn.app();
        FirebaseAuth auth = sInstances.get(app);
        if (auth == null) {
            auth = new FirebaseAuth();
            sInstances.put(app, auth);
        }
        return auth;
    }

    /** Signs in with a credential; the result is the signed-in user. */
    public Task<Object> signInWithCredential(AuthCredential credential) {
        String[] player = credential.mServerAuthCode == null ? null : GoogleSignIn.playerForCode(credential.mServerAuthCode);
        if (player == null) {
            return Task.forException(new IllegalArgumentException("The supplied auth credential is invalid"));
        }
        // The uid is derived from the player id here; a real uid is assigned by Firebase's
        // servers.
        String uid = UUID.nameUUIDFromBytes(("playgames:" + player[0]).getBytes()).toString();
        FirebaseUser user = mUsers.get(uid);
        if (user == null) {
            user = new FirebaseUser(this, uid, player[1], player[0]);
            mUsers.put(uid, user);
        }
        mCurrentUser = user;
        return Task.<Object>forResult(user);
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /** Signs out; the database cancels the listeners that needed the user. */
    public void signOut() {
        mCurrentUser = null;
        FirebaseDatabase.getInstance().cancelAllListeners();
    }

    void delete(FirebaseUser user) {
        mUsers.remove(user.getUid());
        if (mCurrentUser == user) {
            signOut();
        }
    }
}
