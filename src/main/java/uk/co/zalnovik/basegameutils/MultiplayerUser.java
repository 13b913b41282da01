/*
 * Firebase database model of a user record, with constants naming each key. The empty constructor
 * serves reads. The two-argument constructor sets v to "2", n to the user name, g to an empty map
 * and lo to zero, and ignores its int argument.
 */
package uk.co.zalnovik.basegameutils;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;

@IgnoreExtraProperties
public class MultiplayerUser {

    public static final String VERSION = "v";

    public static final String USERNAME = "n";
    public static final String GAMES = "g";
    public static final String LAST_ONLINE = "lo";

    public String v;

    public String n;
    public HashMap<String, String> g;
    public long lo;

    public MultiplayerUser()
    {

    }

    public MultiplayerUser(String userName, int unused) {
        v = "2";
        n = userName;
        g = new HashMap<>();
        lo = 0;
    }

}
