/*
 * Match header holding the creator id, joiner id, move length and rules under short database keys;
 * unknown keys are ignored when it is read back.
 */
package uk.co.zalnovik.checkersfree;

import com.google.android.gms.games.Player;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CheckersMatch_Header
{

    public CheckersMatch_Header()
    {
    }

    public CheckersMatch_Header(String creatorId, Player player, int rules)
    {
        this.c = creatorId;
        this.ml = 0;
        this.r = rules;
        // A null player leaves j null, which is the same case in which the sending data sets the
        // searching status, so the joiner id and the status always agree.
        if (player != null)
        {
            this.j = player.getPlayerId();
        }
        else
        {
            this.j = null;
        }
    }

    public static final String CREATOR_ID = "c";
    public String c;

    public static final String JOINER_ID = "j";
    public String j;

    public static final String MOVELENGTH = "ml";
    public int ml;

    public static final String RULES = "r";
    public int r;
}
