// Stand-in for Play services' Task: an already completed task (a result, an exception or cancelled);
// listeners are called on the main looper, as the real library calls them.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    private final T mResult;
    private final Exception mException;
    private final boolean mCanceled;

    private Task(T result, Exception exception, boolean canceled) {
        mResult = result;
        mException = exception;
        mCanceled = canceled;
    }

    /**
     * These static factories live on Tasks in Play services, not on Task.
     */
    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null, false);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<T>(null, exception, false);
    }

    public static <T> Task<T> forCanceled() {
        return new Task<T>(null, null, true);
    }

    /** Runs the callback on the main looper. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /**
     * The activity is ignored here; Play services drops the listener when the activity stops.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        if (isSuccessful()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(mResult);
                }
            });
        }
        return this;
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        if (mException != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(mException);
                }
            });
        }
        return this;
    }

    public Task<T> addOnCanceledListener(final OnCanceledListener listener) {
        if (mCanceled) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onCanceled();
                }
            });
        }
        return this;
    }

    public boolean isSuccessful() {
        return mException == null && !mCanceled;
    }

    public T getResult() {
        if (!isSuccessful()) {
            // Play services throws RuntimeExecutionException for a failure and
            // CancellationException when cancelled, not IllegalStateException.
            throw new IllegalStateException("Task did not succeed", mException);
        }
        return mResult;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(mException)) {
            throw exceptionType.cast(mException);
        }
        return getResult();
    }

    public Exception getException() {
        return mException;
    }
}
