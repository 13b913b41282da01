/*
 * Top-level object uploaded for a new match. It builds the header and the sending data holder from
 * the same player, so j is set exactly when s is WAITING, and both online flags start false.
 */
package uk.co.zalnovik.checkersfree;

import com.google.android.gms.games.Player;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CheckersMatch_Sending
{

    public CheckersMatch_Sending()
    {
    }

    public CheckersMatch_Sending(String creatorId, Player player, int rules)
    {
        v = "1";
        h = new CheckersMatch_Header(creatorId, player, rules);
        dh = new CheckersMatch_DataHolder_Sending(player);
        co = false;
        jo = false;
    }

    /**
     * Key constants mirror the field names because Firebase maps public fields by name; renaming
     * one without the other breaks any lookup that uses the constant.
     */
    public static final String VERSION = "v";
    public String v = null;

    public static final String HEADER = "h";
    public CheckersMatch_Header h = null;

    public static final String DATA_HOLDER = "dh";
    public CheckersMatch_DataHolder_Sending dh = null;

    public static final String CREATOR_ONLINE = "co";
    public boolean co = false;

    public static final String JOINER_ONLINE = "jo";
    public boolean jo = false;
}
