/*
 * Initial match data written when a match is created. The player argument only chooses the status,
 * and the database fills in the timestamp on write.
 */
package uk.co.zalnovik.checkersfree;

import com.google.android.gms.games.Player;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.util.Map;

@IgnoreExtraProperties
public class CheckersMatch_Data_Sending
{

    public CheckersMatch_Data_Sending()
    {
    }

    public CheckersMatch_Data_Sending(Player player)
    {
        md = "0";
        mn = -1;
        // ServerValue.TIMESTAMP is a map that the database replaces with its own write time in
        // milliseconds, which is why t is typed as a map rather than a number.
        t = ServerValue.TIMESTAMP;
        // With a given opponent the match waits for that player; with null it is marked as
        // searching.
        if (player != null)
        {
            s = MATCH_STATUS_UNJOINED_WAITING;
        }
        else
        {
            s = MATCH_STATUS_UNJOINED_SEARCHING;
        }
    }

    // Match constants.

    public static final int MATCH_STATUS_UNJOINED_SEARCHING = 0;
    public static final int MATCH_STATUS_UNJOINED_WAITING = 1;
    public int s;

    public int mn;
    public String md;
    public Map<String, String> t;
}
