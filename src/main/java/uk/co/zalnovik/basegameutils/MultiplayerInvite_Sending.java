/*
 * Write-side invite model. Its t is ServerValue.TIMESTAMP, a placeholder the database replaces
 * with its own millisecond time on write, so the stored value is a number like the long t of
 * MultiplayerInvite.
 */
package uk.co.zalnovik.basegameutils;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.util.Map;

@IgnoreExtraProperties
public class MultiplayerInvite_Sending {


    public static final String INVITE_ID = "id";

    public String id;
    public Map<String, String> t;

    public MultiplayerInvite_Sending() {
    }

    public MultiplayerInvite_Sending(String invId)
    {
        t = ServerValue.TIMESTAMP;

        id = invId;
    }

}
