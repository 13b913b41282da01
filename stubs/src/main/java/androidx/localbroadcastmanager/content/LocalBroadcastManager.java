// Stand-in for androidx's LocalBroadcastManager: in-process broadcasts, delivered on the main looper.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Unlike androidx, there is no sendBroadcastSync; every delivery is posted to the main looper.
 */
public final class LocalBroadcastManager {

    private static final Map<Context, LocalBroadcastManager> sInstances = new WeakHashMap<>();

    private final Context mAppContext;
    private final List<BroadcastReceiver> mReceivers = new ArrayList<>();
    private final List<IntentFilter> mFilters = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        mAppContext = appContext;
    }

    /** One instance per application. */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        LocalBroadcastManager manager = sInstances.get(app);
        if (manager == null) {
            manager = new LocalBroadcastManager(app);
            sInstances.put(app, manager);
        }
        return manager;
    }

    /** Registers a receiver. */
    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mReceivers.add(receiver);
        mFilters.add(filter);
    }

    /** Unregisters a receiver from all its filters. */
    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = mReceivers.size() - 1; i >= 0; i--) {
            if (mReceivers.get(i) == receiver) {
                mReceivers.remove(i);
                mFilters.remove(i);
            }
        }
    }

    /** Sends the intent to every receiver whose filter matches it. */
    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean any = false;
        for (int i = 0; i < mReceivers.size(); i++) {
            if (mFilters.get(i).match(mAppContext.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                final BroadcastReceiver receiver = mReceivers.get(i);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        receiver.onReceive(mAppContext, intent);
                    }
                });
                any = true;
            }
        }
        return any;
    }
}
