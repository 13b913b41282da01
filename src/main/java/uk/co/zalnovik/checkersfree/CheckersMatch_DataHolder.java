/*
 * Firebase-mapped holder pairing a moves-list string with a match data object; the empty
 * constructor serves database reads, and unknown stored keys are ignored.
 */
package uk.co.zalnovik.checkersfree;

import com.google.android.gms.games.Player;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CheckersMatch_DataHolder
{

    public CheckersMatch_DataHolder()
    {
    }

    public CheckersMatch_DataHolder(Player player)
    {
        m = "0";
        d = new CheckersMatch_Data(player);
    }

    /**
     * Key constants must match the field names, because Firebase maps public fields by name.
     */
    public static final String MOVESLIST = "m";
    public String m;

    public static final String DATA = "d";
    public CheckersMatch_Data d = null;
}
