// Stand-in for Firebase's UserProfileChangeRequest: a new display name.
package com.google.firebase.auth;

public class UserProfileChangeRequest {

    final String mDisplayName;

    private UserProfileChangeRequest(String displayName) {
        mDisplayName = displayName;
    }

    public static class Builder {

        private String mDisplayName;

        public Builder b(String displayName) {
            mDisplayName = displayName;
            return this;
        }

        public UserProfileChangeRequest a() {
            return new UserProfileChangeRequest(mDisplayName);
        }
    }
}
