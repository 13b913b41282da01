// Stand-in for Firebase's database error: a code (-3 permission denied, -4 disconnected) and a message.
package com.google.firebase.database;

public class DatabaseError {

    public static final int PERMISSION_DENIED = -3;
    public static final int DISCONNECTED = -4;

    private final int mCode;
    private final String mMessage;

    public DatabaseError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public Exception toException() {
        return new Exception("Firebase Database error " + mCode + ": " + mMessage);
    }
}
