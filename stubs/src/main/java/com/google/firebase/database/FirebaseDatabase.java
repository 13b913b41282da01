// Stand-in for Firebase's Realtime Database (host: Firebase's servers): one in-memory tree per
// application. Reads and writes need a signed-in FirebaseAuth user; value listeners get the current
// value once, then every change at, below or above their path, on the main looper.
package com.google.firebase.database;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.WeakHashMap;

public class FirebaseDatabase {

    private static final Map<Context, FirebaseDatabase> sInstances = new WeakHashMap<>();

    /** The tree: null, String, Long, Double, Boolean or a TreeMap of children; never changed in place. */
    private Object mRoot = null;
    private final List<DatabaseReference> mListenerRefs = new ArrayList<>();
    private final List<ValueEventListener> mListeners = new ArrayList<>();
    private long mLastPushTime = 0;

    public static synchronized FirebaseDatabase getInstance() {
        Context app = GoogleSignIn.app();
        FirebaseDatabase database = sInstances.get(app);
        if (database == null) {
            database = new FirebaseDatabase();
            sInstances.put(app, database);
        }
        return database;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized Object read(List<String> path) {
        // Under .info only serverTimeOffset exists, fixed at 0; Firebase also fills in nodes such
        // as connected.
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            return path.equals(Arrays.asList(".info", "serverTimeOffset")) ? Long.valueOf(0) : null;
        }
        Object node = mRoot;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    synchronized void write(List<String> path, Object value) {
        // A write without a signed-in user is only logged and dropped; in Firebase the security
        // rules decide, and a refused setValue fails the Task it returns.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Log.w("FirebaseDatabase", "write to /" + String.join("/", path) + " refused: permission denied");
            return;
        }
        List<Object> before = new ArrayList<>();
        for (DatabaseReference ref : mListenerRefs) {
            before.add(read(ref.mPath));
        }
        mRoot = replace(mRoot, path, 0, DataMapper.toTree(value));
        for (int i = 0; i < mListenerRefs.size(); i++) {
            DatabaseReference ref = mListenerRefs.get(i);
            Object after = read(ref.mPath);
            if (!Objects.equals(before.get(i), after)) {
                deliver(ref, mListeners.get(i), after);
            }
        }
    }

    /** A copy of node with the value at path replaced; empty maps are dropped. */
    private static Object replace(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = node instanceof Map ? new TreeMap<String, Object>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = replace(copy.get(path.get(depth)), path, depth + 1, value);
        if (child == null) {
            copy.remove(path.get(depth));
        } else {
            copy.put(path.get(depth), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    synchronized void addListener(DatabaseReference ref, ValueEventListener listener) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            cancel(listener);
            return;
        }
        mListenerRefs.add(ref);
        mListeners.add(listener);
        deliver(ref, listener, read(ref.mPath));
    }

    synchronized void removeListener(DatabaseReference ref, ValueEventListener listener) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            if (mListeners.get(i) == listener && mListenerRefs.get(i).equals(ref)) {
                mListeners.remove(i);
                mListenerRefs.remove(i);
            }
        }
    }

    /** Every listener gets onCancelled (permission denied) and is dropped: its user is gone. */
    public synchronized void cancelAllListeners() {
        for (ValueEventListener listener : mListeners) {
            cancel(listener);
        }
        mListeners.clear();
        mListenerRefs.clear();
    }

    synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), mLastPushTime + 1);
        mLastPushTime = now;
        // These keys differ in form from Firebase's 20-character push keys but, like them, sort in
        // creation order.
        return String.format("-%016x", now);
    }

    private void deliver(final DatabaseReference ref, final ValueEventListener listener, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(ref.getKey(), value);
        Task.post(new Runnable() {
            @Override
            public void run() {
                if (isRegistered(ref, listener)) {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }

    private synchronized boolean isRegistered(DatabaseReference ref, ValueEventListener listener) {
        for (int i = 0; i < mListeners.size(); i++) {
            if (mListeners.get(i) == listener && mListenerRefs.get(i).equals(ref)) {
                return true;
            }
        }
        return false;
    }

    private static void cancel(final ValueEventListener listener) {
        Task.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancelled(new DatabaseError(DatabaseError.PERMISSION_DENIED, "Permission denied"));
            }
        });
    }
}
