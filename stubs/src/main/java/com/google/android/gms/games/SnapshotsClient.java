// Stand-in for Play Games' SnapshotsClient: the code keeps one and calls nothing on it.
package com.google.android.gms.games;

public class SnapshotsClient {
}
