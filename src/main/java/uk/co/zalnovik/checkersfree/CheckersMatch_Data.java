/*
 * Firebase database model of a match's state: a status code, a time under LASTUPDATED and move
 * data under MOVEDATA and MOVENUMBER. The creator constructor starts move data at "0", the move
 * number at -1 and the time at 0. It sets the status to MATCH_STATUS_UNJOINED_WAITING when a
 * creator is given and MATCH_STATUS_UNJOINED_SEARCHING otherwise.
 */
package uk.co.zalnovik.checkersfree;

import com.google.android.gms.games.Player;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CheckersMatch_Data implements Comparable<CheckersMatch_Data> {

    public static final String STATUS = "s";
    public static final String LASTUPDATED = "t";

    public static final String MOVENUMBER = "mn";
    public static final String MOVEDATA = "md";

    public static final int MATCH_STATUS_UNJOINED_SEARCHING = 0;
    public static final int MATCH_STATUS_UNJOINED_WAITING = 1;
    public static final int MATCH_STATUS_INPROGRESS_CREATOR_TURN = 2;
    public static final int MATCH_STATUS_INPROGRESS_JOINER_TURN = 3;
    public static final int MATCH_STATUS_INPROGRESS_CREATOR_LEFT = 4;
    public static final int MATCH_STATUS_INPROGRESS_JOINER_LEFT = 5;
    public static final int MATCH_STATUS_COMPLETE = 6;
    public static final int MATCH_STATUS_COMPLETE_PLAYER_LEFT = 7;
    public static final int MATCH_STATUS_EXPIRED = 8;
    public static final int MATCH_STATUS_EXPIRED_PLAYER_LEFT = 9;
    public static final int MATCH_STATUS_INVITE_DECLINED = 10;
    public static final int MATCH_STATUS_BOTH_LEFT = 11;

    /**
     * Left unset, the status defaults to 0, which equals MATCH_STATUS_UNJOINED_SEARCHING.
     */
    public int s;
    public long t;

    public String md;
    public int mn;

    public CheckersMatch_Data() {
    }

    public CheckersMatch_Data(Player pCreator)
    {
        md = "0";
        mn = -1;
        t = 0;
        if (pCreator != null) {
            s = MATCH_STATUS_UNJOINED_WAITING;
        }
        else {
            s = MATCH_STATUS_UNJOINED_SEARCHING;
        }
    }

    // Newer matches sort first
    @Override
    public int compareTo(CheckersMatch_Data data) {
        // Comparing instead of subtracting avoids overflow when the long times are narrowed to an
        // int. With this.t 5 and data.t 9 the result is 1, so this sorts after data; equal times
        // give 0.
        return data.t != t ? data.t > t ? 1 : -1 : 0;
    }
}
