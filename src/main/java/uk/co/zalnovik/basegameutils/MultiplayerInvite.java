/*
 * Firebase database model pairing a string id with a long t, with constants giving their keys. The
 * empty constructor lets Firebase instantiate it when reading.
 */
package uk.co.zalnovik.basegameutils;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class MultiplayerInvite {

    public static final String INVITE_ID = "id";
    public static final String TIMESTAMP_ID = "t";

    public String id;
    public long t;

    public MultiplayerInvite() {
    }

    public MultiplayerInvite(String invId)
    {
        t = 0;

        id = invId;
    }

}
