/*
 * Firebase database model holding a string-keyed map of MultiplayerInvite entries under key "i".
 */
package uk.co.zalnovik.basegameutils;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;

@IgnoreExtraProperties
public class MultiplayerInviteList {

    public static final String INVITES = "i";

    public HashMap<String, MultiplayerInvite> i;
}
