// Stand-in for Firebase's DatabaseReference: a path in the in-memory tree, equal by path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase mDatabase;
    final List<String> mPath;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        mDatabase = database;
        mPath = Collections.unmodifiableList(path);
    }

    /** The child at a relative path ("a" or "a/b"). */
    public DatabaseReference child(String child) {
        List<String> path = new ArrayList<>(mPath);
        for (String key : child.split("/")) {
            if (!key.isEmpty()) {
                path.add(key);
            }
        }
        return new DatabaseReference(mDatabase, path);
    }

    /** Sets the value here; null or an empty map removes the node. */
    public void setValue(Object value) {
        // Returns nothing here; the real setValue returns a Task<Void> for the write.
        mDatabase.write(mPath, value);
    }

    public void removeValue() {
        mDatabase.write(mPath, null);
    }

    /** A new child with a unique, time-ordered key. */
    public DatabaseReference push() {
        return child(mDatabase.pushKey());
    }

    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    public void addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeListener(this, listener);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).mPath.equals(mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }

    @Override
    public String toString() {
        return "/" + String.join("/", mPath);
    }
}
