/*
 * Write-side twin of the data holder, using the same "m" and "d" keys; its data object is the
 * sending variant, so a new match is uploaded with a server timestamp.
 */
package uk.co.zalnovik.checkersfree;

import com.google.android.gms.games.Player;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CheckersMatch_DataHolder_Sending
{

    public CheckersMatch_DataHolder_Sending()
    {
    }

    public CheckersMatch_DataHolder_Sending(Player player)
    {
        m = "0";
        d = new CheckersMatch_Data_Sending(player);
    }

    public static final String MOVESLIST = "m";
    public String m;

    public static final String DATA = "d";
    public CheckersMatch_Data_Sending d = null;
}
