// Stand-in for Firebase's FirebaseUser: a uid, a display name and the Play Games provider entry.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {

    private final FirebaseAuth mAuth;
    private final String mUid;
    private String mDisplayName;
    private final List<UserInfo> mProviderData;

    FirebaseUser(FirebaseAuth auth, String uid, String displayName, String playerId) {
        mAuth = auth;
        mUid = uid;
        mDisplayName = displayName;
        mProviderData = Collections.singletonList(new UserInfo("playgames.google.com", playerId));
    }

    public String getUid() {
        return mUid;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public List<UserInfo> getProviderData() {
        return mProviderData;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // A request with no display name clears it here; real Firebase keeps the old one.
        mDisplayName = request.mDisplayName;
        return Task.forResult(null);
    }

    /** Deletes this user; a deleted current user is signed out. */
    public Task<Void> delete() {
        mAuth.delete(this);
        return Task.forResult(null);
    }
}
