// Stand-in for Firebase Messaging's RemoteMessage: sender, an optional notification and data.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {

        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    private final String mFrom;
    private final Notification mNotification;
    private final Map<String, String> mData;

    /** Built by the host; with no title and no body there is no notification. */
    public RemoteMessage(String from, String title, String body, Map<String, String> data) {
        mFrom = from;
        mNotification = title == null && body == null ? null : new Notification(title, body);
        mData = data == null ? Collections.<String, String>emptyMap() : data;
    }

    public String getFrom() {
        return mFrom;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
