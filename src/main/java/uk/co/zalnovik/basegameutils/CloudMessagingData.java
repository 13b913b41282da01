/*
 * Firebase database model holding two public strings; extra stored keys are ignored when mapping.
 */
package uk.co.zalnovik.basegameutils;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CloudMessagingData {
    public String l;
    public String t;
}
