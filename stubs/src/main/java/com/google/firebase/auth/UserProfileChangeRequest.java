// Stand-in for Firebase's UserProfileChangeRequest: a new display name.
package com.google.firebase.auth;

public class UserProfileChangeRequest {

    final String mDisplayName;

    private UserProfileChangeRequest(String displayName) {
        mDisplayName = displayName;
    }

    public static class Builder {

        private String mDisplayName;

        public Builder setDisplayName(String displayName) {
            mDisplayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(mDisplayName);
        }
    }
}
