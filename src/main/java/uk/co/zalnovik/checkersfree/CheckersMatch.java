/*
 * Firebase database model of a checkers match, with constants naming each key. The second
 * constructor sets v to "1", builds the header from the lobby id, the creator and d, and builds
 * the data holder from the creator, with both online flags false. Its early assignments of null
 * and false are overwritten within the same constructor.
 */
package uk.co.zalnovik.checkersfree;

import com.google.android.gms.games.Player;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CheckersMatch {

    public static final String VERSION = "v";
    public static final String HEADER = "h";
    public static final String DATA_HOLDER = "dh";
    public static final String CREATOR_ONLINE = "co";
    public static final String JOINER_ONLINE = "jo";

    public String v;
    public CheckersMatch_Header h;
    public CheckersMatch_DataHolder dh;

    public boolean co;
    public boolean jo;

    public CheckersMatch() {
        v = null;
        h = null;
        dh = null;
        co = false;
        jo = false;
    }

    public CheckersMatch(String realTimeLobbyID, Player pCreator, int d) {
        h = null;
        dh = null;
        co = false;
        jo = false;

        v = "1";
        h = new CheckersMatch_Header(realTimeLobbyID, pCreator, d);
        dh = new CheckersMatch_DataHolder(pCreator);
        co = false;
        jo = false;
    }
}
