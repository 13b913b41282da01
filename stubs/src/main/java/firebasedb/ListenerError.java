// Stand-in for Firebase's database error: a code (-3 permission denied, -4 disconnected) and a message.
package firebasedb;

public class ListenerError {

    private final int mCode;
    private final String mMessage;

    public ListenerError(int code, String message) {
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
