package uk.co.zalnovik.basegameutils;

import i0.DatabaseEntity;

import java.util.HashMap;

@DatabaseEntity
public class MultiplayerInviteList {

    /**
     * Stored key of the map below, which holds invites by key.
     */
    public static final String INVITES = "i";

    /**
     * May be null if nothing was stored.
     */
    public HashMap<String, MultiplayerInvite> i;
}
