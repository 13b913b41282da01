// Stand-in for Play Games' AnnotatedData: a loaded value.
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T mValue;

    public AnnotatedData(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }
}
