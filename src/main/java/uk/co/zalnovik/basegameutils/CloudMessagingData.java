package uk.co.zalnovik.basegameutils;

import i0.DatabaseEntity;

/**
 * Stored entity; its fields use one-letter keys.
 */
@DatabaseEntity
public class CloudMessagingData {
    public String l;
    public String t;
}
