// Stand-in for Firebase's UserInfo: a provider id and the user's id at that provider.
package com.google.firebase.auth;

public class UserInfo {

    private final String mProviderId;
    private final String mUid;

    UserInfo(String providerId, String uid) {
        mProviderId = providerId;
        mUid = uid;
    }

    public String getProviderId() {
        return mProviderId;
    }

    public String getUid() {
        return mUid;
    }
}
