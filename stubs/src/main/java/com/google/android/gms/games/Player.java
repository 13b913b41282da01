// Stand-in for Play Games' Player: an id, a display name and an icon Uri.
package com.google.android.gms.games;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A concrete class with a public constructor here; in Play Games, Player is an interface.
 */
public class Player implements Parcelable {

    private final String mId;
    private final String mName;
    private final Uri mIcon;

    public Player(String id, String name, Uri icon) {
        mId = id;
        mName = name;
        mIcon = icon;
    }

    public String getPlayerId() {
        return mId;
    }

    public String getDisplayName() {
        return mName;
    }

    public Uri getIconImageUri() {
        return mIcon;
    }

    public Player freeze() {
        return new Player(mId, mName, mIcon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mIcon == null ? null : mIcon.toString());
    }

    public static final Creator<Player> CREATOR = new Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            String id = in.readString();
            String name = in.readString();
            String icon = in.readString();
            return new Player(id, name, icon == null ? null : Uri.parse(icon));
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };
}
