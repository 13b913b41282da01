/*
 * Receives Firebase Cloud Messaging callbacks and relays them inside the app as local broadcasts.
 * Notification messages become "MultiplayerMessage" intents carrying the title, the body and the
 * "match" data entry. Token refreshes become "NewToken" intents. onCreate must run before either
 * callback, because both use the broadcaster it fetches. Components only see these events if they
 * register receivers for these action strings.
 */
package uk.co.zalnovik.checkersfree;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MultiplayerMessagingService extends FirebaseMessagingService
{

    public static final String TAG = "MultiplayerMessaging";

    private LocalBroadcastManager mBroadcaster;


    @Override
    public void onCreate()
    {
        // Get the local broadcaster.
        mBroadcaster = LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Messages without a notification payload are only logged, so a data-only message is never
        // broadcast.
        if (remoteMessage.getNotification() != null)
        {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            Intent intent = new Intent("MultiplayerMessage");
            intent.putExtra("title", remoteMessage.getNotification().getTitle());
            intent.putExtra("body", remoteMessage.getNotification().getBody());

            // If the data map has no "match" entry, this extra is null.
            intent.putExtra("match", remoteMessage.getData().get("match"));

            mBroadcaster.sendBroadcast(intent);
        }
    }

    @Override
    public void onNewToken(String token)
    {
        Log.d(TAG, "Refreshed token: " + token);
        // The token is only passed on to listeners; this service does not store it.
        Intent intent = new Intent("NewToken");
        intent.putExtra("token", token);
        mBroadcaster.sendBroadcast(intent);
    }

    public void setActivityHandler(Handler handler)
    {
        mActivityHandler = handler;
    }


    private Handler mActivityHandler = null;

}
