/*
 * Robolectric tests of the online side of CheckersActivity and its base activity. They cover
 * sign-in through an activity result; user, token, invite and match records in the Firebase
 * Realtime Database; push messages; recent players; profile icons; download counting; and listener
 * registration. Each test starts a new activity and idles the main looper so that posted work and
 * database callbacks run before the asserts. Records are read back through a short-lived value
 * listener, and the asserts pin the layout the code writes, e.g. u/<id>, i/<invitee>/i/<creator>
 * and g/<key>/dh/d/s.
 */
package uk.co.zalnovik.basegameutils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.games.Player;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import uk.co.zalnovik.checkersfree.CheckersActivity;
import uk.co.zalnovik.checkersfree.CheckersMatch;
import uk.co.zalnovik.checkersfree.CheckersMatch_Data;
import uk.co.zalnovik.checkersfree.MultiplayerMessagingService;
import uk.co.zalnovik.checkersfree.R;

/** Sign-in, the online records and push messages, with the stand-ins playing the hosts' part. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    private ActivityController<CheckersActivity> mController;
    private CheckersActivity mActivity;

    @Before
    public void setUp() {
        launch();
    }

    private void launch() {
        // setup() creates, starts and resumes the activity, and idling three seconds lets delayed
        // posts run.
        mController = Robolectric.buildActivity(CheckersActivity.class).setup();
        mActivity = mController.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void restart() {
        // A full teardown and a new activity, so only persisted state survives.
        mController.pause().stop().destroy();
        launch();
    }

    /** The user taps sign-in and picks this account in the host's sign-in screen. */
    private void signIn(String id, String name) {
        mActivity.findViewById(R.id.sign_in_button).performClick();
        answerSignIn(new Intent().putExtra("id", id).putExtra("name", name));
    }

    private void answerSignIn(Intent result) {
        // Asserts that the next started activity is the sign-in request and answers it with
        // RESULT_OK and the given intent.
        ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(GooglePlusGameActivity_4.RC_SIGN_IN, request.requestCode);
        shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(getMainLooper()).idle();
    }

    /** The value at path as the database holds it: a Map of children, a String, a Long... */
    private static Object read(String path) {
        // A one-element array lets the anonymous listener hand back a value. The listener is
        // removed after one idle, and the result is null if nothing arrived.
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(path);
        ref.addValueEventListener(listener);
        shadowOf(getMainLooper()).idle();
        ref.removeEventListener(listener);
        return value[0];
    }

    private String onlyKey(String path) {
        Map<?, ?> children = (Map<?, ?>) read(path);
        // Asserts exactly one child and returns its key.
        assertEquals(1, children.size());
        return (String) children.keySet().iterator().next();
    }

    private String latestDialogTitleAndMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage();
    }

    @Test
    public void signingInShowsThePlayerAndKeepsTheUserRecord() {
        signIn("A", "Alice");

        assertEquals(View.GONE, mActivity.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.sign_out_button).getVisibility());
        assertEquals(mActivity.getString(R.string.signed_in_text), ((TextView) mActivity.findViewById(R.id.sign_in_text)).getText().toString());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("A", mActivity.mThisPlayer_GPGId);

        Map<?, ?> user = (Map<?, ?>) read("u/A");
        // The user record holds version "2", the name and a last-online time, and t/A holds the
        // device language and one token.
        assertEquals("2", user.get("v"));
        assertEquals("Alice", user.get("n"));
        assertTrue((Long) user.get("lo") > 0);
        assertEquals(mActivity.mDeviceLanguage, read("t/A/l"));
        assertEquals(1, ((Map<?, ?>) read("t/A/t")).size());

        // The Firebase sign-in and the player id survive a restart.
        restart();
        assertTrue(mActivity.isSignedIntoFirebase());
        assertEquals("A", mActivity.mThisPlayer_GPGId);

        mActivity.findViewById(R.id.sign_out_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.sign_out_button).getVisibility());
        assertEquals(mActivity.getString(R.string.signed_out_text), ((TextView) mActivity.findViewById(R.id.sign_in_text)).getText().toString());
        assertNull(mActivity.mThisPlayer);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signingInAgainOnTheSameScreenRefreshesTheUserRecord() {
        signIn("P7", "Petra");
        long firstOnline = (Long) read("u/P7/lo");
        mActivity.findViewById(R.id.sign_out_button).performClick();
        shadowOf(getMainLooper()).idle();

        // Moving the clock on a minute makes the new last-online time strictly larger.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        signIn("P7", "Petra K");
        assertEquals("Petra K", read("u/P7/n"));
        assertTrue((Long) read("u/P7/lo") > firstOnline);
    }

    @Test
    public void aNewMatchIsStoredWithItsInviteAndLoaded() {
        signIn("A", "Alice");
        mActivity.createGameInDatabase(new Player("B", "Bob", null));
        // One match with an invited player and one with no opponent, so two match keys end up
        // under u/A/g.
        mActivity.createGameInDatabase(null);
        shadowOf(getMainLooper()).idle();

        Map<?, ?> games = (Map<?, ?>) read("u/A/g");
        assertEquals(2, games.size());
        // The invite stores the match key. The match holds version "1", creator c and joiner j
        // under h, and m "0" plus the waiting status and a time under dh.
        String invited = (String) ((Map<?, ?>) read("i/B/i/A")).get("id");
        assertEquals("1", games.get(invited));
        Map<?, ?> match = (Map<?, ?>) read("g/" + invited);
        assertEquals("1", match.get("v"));
        assertEquals("A", ((Map<?, ?>) match.get("h")).get("c"));
        assertEquals("B", ((Map<?, ?>) match.get("h")).get("j"));
        Map<?, ?> holder = (Map<?, ?>) match.get("dh");
        assertEquals("0", holder.get("m"));
        assertEquals((long) CheckersMatch_Data.MATCH_STATUS_UNJOINED_WAITING, ((Map<?, ?>) holder.get("d")).get("s"));
        assertTrue((Long) ((Map<?, ?>) holder.get("d")).get("t") > 0);

        // The match with no opponent is listed under o with the creator's id and has the searching
        // status.
        String open = onlyKey("o");
        assertEquals("A", read("o/" + open));
        assertEquals((long) CheckersMatch_Data.MATCH_STATUS_UNJOINED_SEARCHING, read("g/" + open + "/dh/d/s"));

        // Both match listeners have delivered by now, so loading is over.
        assertFalse(mActivity.getStillLoadingMatchData());
        CheckersMatch loaded = mActivity.mLoadedMatches.get(invited);
        assertEquals("B", loaded.h.j);
        assertEquals(CheckersMatch_Data.MATCH_STATUS_UNJOINED_WAITING, loaded.dh.d.s);
    }

    @Test
    public void theInvitedPlayerSeesTheInviteAndAcceptsOrDeclines() {
        signIn("A", "Alice");
        mActivity.createGameInDatabase(new Player("B", "Bob", null));
        shadowOf(getMainLooper()).idle();
        String accepted = onlyKey("u/A/g");
        mActivity.findViewById(R.id.sign_out_button).performClick();
        shadowOf(getMainLooper()).idle();

        signIn("B", "Bob");
        // The invitee's invite list carries the match key under the creator's id.
        assertEquals(accepted, mActivity.mMultiplayerInviteList.i.get("A").id);
        mActivity.deleteInviteInDatabase("A");
        mActivity.addMatchToThisPlayersList(accepted, "A");
        mActivity.updateMatch_InviteAccepted(accepted);
        shadowOf(getMainLooper()).idle();

        // Accepting removes the invite, adds the match to the invitee's list and sets the
        // creator's turn; the listener brings the new status into mLoadedMatches.
        assertNull(mActivity.mMultiplayerInviteList);
        assertNull(read("i/B"));
        assertEquals("1", read("u/B/g/" + accepted));
        assertEquals((long) CheckersMatch_Data.MATCH_STATUS_INPROGRESS_CREATOR_TURN, read("g/" + accepted + "/dh/d/s"));
        assertEquals(CheckersMatch_Data.MATCH_STATUS_INPROGRESS_CREATOR_TURN, mActivity.mLoadedMatches.get(accepted).dh.d.s);

        mActivity.updateMatch_InviteDeclined(accepted);
        shadowOf(getMainLooper()).idle();
        assertEquals((long) CheckersMatch_Data.MATCH_STATUS_INVITE_DECLINED, read("g/" + accepted + "/dh/d/s"));
    }

    @Test
    public void anUndecidedUserWithNoMatchesIsDeletedAgain() {
        // The mode starts at -1; a silent sign-in of a user who has no matches leaves Firebase
        // signed out and sets the mode to 0.
        assertEquals(-1, mActivity.mOnlineMultiplayerEnabled);
        mActivity.beginUserInitiatedSignIn(false);
        answerSignIn(new Intent().putExtra("id", "A").putExtra("name", "Alice"));

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(mActivity.getFirebaseUserId());
        assertEquals(0, mActivity.mOnlineMultiplayerEnabled);
        // signing out again, it asks for a sign-in once more
        assertEquals(GooglePlusGameActivity_4.RC_SIGN_IN, shadowOf(mActivity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void pushMessagesAndNewTokensArePassedOn() {
        signIn("A", "Alice");
        final ArrayList<Intent> received = new ArrayList<Intent>();
        // Multiplayer messages are rebroadcast locally under the action "MultiplayerMessage".
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("MultiplayerMessage"));
        MultiplayerMessagingService service = Robolectric.setupService(MultiplayerMessagingService.class);

        service.onMessageReceived(new RemoteMessage("sender", "Your move", "Bob played", Collections.singletonMap("match", "m1")));
        // This message carries only data, with no title or body, and is expected not to be
        // rebroadcast, so one intent is received.
        service.onMessageReceived(new RemoteMessage("sender", null, null, Collections.singletonMap("match", "m2")));
        // After t/A is cleared, the new token is written back, leaving one token.
        FirebaseDatabase.getInstance().getReference("t/A").removeValue();
        service.onNewToken("new-token");
        shadowOf(getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("Your move", received.get(0).getStringExtra("title"));
        assertEquals("Bob played", received.get(0).getStringExtra("body"));
        assertEquals("m1", received.get(0).getStringExtra("match"));
        assertEquals(1, ((Map<?, ?>) read("t/A/t")).size());

        // a closed screen no longer takes new tokens
        mController.pause().stop().destroy();
        service.onNewToken("later-token");
        shadowOf(getMainLooper()).idle();
        // Once the screen is destroyed, the token-changed flag in the "GOOGLE_PLAY_GAMES_2"
        // preferences stays unset.
        assertFalse(mActivity.getSharedPreferences("GOOGLE_PLAY_GAMES_2", 0).getBoolean("mMultiplayerTokenChanged", false));
    }

    @Test
    public void aFailedSignInAndACancelledListenerAreShown() {
        mActivity.findViewById(R.id.sign_in_button).performClick();
        // An empty result is treated as cancelled, shows code 12501 and leaves the user signed
        // out.
        answerSignIn(new Intent());
        assertTrue(latestDialogTitleAndMessage().endsWith("12501: Sign-in cancelled"));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.sign_in_button).getVisibility());
        assertFalse(mActivity.isSignedIn());

        mActivity.findViewById(R.id.sign_in_button).performClick();
        answerSignIn(new Intent().putExtra("id", "A").putExtra("name", "Alice"));
        // A Firebase sign-out while signed in is expected to show "Multiplayer Error" with code
        // "USER_-3".
        FirebaseAuth.getInstance().signOut();
        shadowOf(getMainLooper()).idle();
        assertEquals("Multiplayer Error|" + mActivity.getString(R.string.error_code, "USER_-3"), latestDialogTitleAndMessage());
    }

    @Test
    public void recentPlayersSearchIconsAndScreensAfterSignIn() throws Exception {
        // A value of 3 opens one leaderboard, whose id comes from mMoveToAfterSignIn_specific; 1
        // and 2 open achievements and the leaderboard list.
        mActivity.mMoveToAfterSignIn = 3;
        mActivity.mMoveToAfterSignIn_specific = "board-1";
        signIn("A", "Alice");
        Intent leaderboard = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", leaderboard.getAction());
        assertEquals("board-1", leaderboard.getStringExtra("leaderboard_id"));
        String[] screens = { "com.google.android.gms.games.SHOW_ACHIEVEMENTS", "com.google.android.gms.games.SHOW_LEADERBOARDS" };
        for (int moveTo = 1; moveTo <= 2; moveTo++) {
            mActivity.findViewById(R.id.sign_out_button).performClick();
            shadowOf(getMainLooper()).idle();
            mActivity.mMoveToAfterSignIn = moveTo;
            signIn("A", "Alice");
            assertEquals(screens[moveTo - 1], shadowOf(mActivity).getNextStartedActivityForResult().intent.getAction());
        }

        // a player found in the host's search screen is invited and becomes the most recent
        mActivity.searchPlayer();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult search = shadowOf(mActivity).getNextStartedActivityForResult();
        ArrayList<Player> found = new ArrayList<Player>(Arrays.asList(new Player("C", "Carol", null)));
        // The search result carries the found players under "player_search_results".
        shadowOf(mActivity).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("player_search_results", found));
        shadowOf(getMainLooper()).idle();
        assertNotNull(read("i/C/i/A"));
        assertEquals("C", mActivity.mRecentPlayers_Ids.get(0));

        // Re-adding a player moves them to the front: after C, then D, E, C, the order is C, E, D,
        // and it survives a restart.
        for (String id : new String[] { "D", "E", "C" }) {
            mActivity.addRecentPlayerToList(new Player(id, id, null));
        }
        assertEquals(Arrays.asList("C", "E", "D"), mActivity.mRecentPlayers_Ids);
        restart();
        assertEquals(Arrays.asList("C", "E", "D"), mActivity.mRecentPlayers_Ids);

        // a player's icon is loaded into a view
        File icon = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.png");
        // An 8×8 PNG written to the cache directory serves as the player's icon; it is loaded into
        // the view and kept in mPlayerImages under the player id.
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(mActivity);
        assertTrue(mActivity.loadPlayerProfileIconToView(view, new Player("C", "Carol", Uri.fromFile(icon)), false, false));
        shadowOf(getMainLooper()).idle();
        assertNotNull(view.getDrawable());
        assertNotNull(mActivity.mPlayerImages.get("C"));

        // signed out, the search request fails and no screen is opened
        mActivity.findViewById(R.id.sign_out_button).performClick();
        shadowOf(getMainLooper()).idle();
        mActivity.searchPlayer();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
    }

    @Test
    public void theDownloadWindowRecentOrderAndOneListenerPerPath() {
        // Calls one to nine return 0 and the tenth returns the count, 10. Once the interval has
        // passed, the count starts again at 1.
        for (int i = 1; i < 10; i++) {
            assertEquals(0, mActivity.registerDatabaseDownload("x"));
        }
        assertEquals(10, mActivity.registerDatabaseDownload("x"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(GooglePlusGameActivity_4.DOWNLOAD_CHECK_TIME_INTERVAL + 1));
        assertEquals(0, mActivity.registerDatabaseDownload("x"));
        assertEquals(Integer.valueOf(1), mActivity.mDownloadCounter.get("x"));

        // The list holds three: A, B, C, D gives D, C, B, then B moves back to the front, giving
        // B, D, C; null is ignored.
        for (String id : new String[] { "A", "B", "C", "D", "B" }) {
            mActivity.addRecentPlayerToList(new Player(id, id, null));
        }
        mActivity.addRecentPlayerToList(null);
        assertEquals(Arrays.asList("B", "D", "C"), mActivity.mRecentPlayers_Ids);
        assertEquals("B", mActivity.mRecentPlayers_Players.get(0).getPlayerId());

        signIn("A", "Alice");
        final int[] calls = new int[2];
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("x/y");
        assertTrue(mActivity.registerReferenceListener(ref, counting(calls, 0)));
        // The same path built a different way counts as already registered, so the second listener
        // is refused.
        assertFalse(mActivity.registerReferenceListener(FirebaseDatabase.getInstance().getReference().child("x").child("y"), counting(calls, 1)));
        ref.setValue("v");
        shadowOf(getMainLooper()).idle();
        // The first listener gets the initial value and then the change, giving two calls.
        assertEquals(2, calls[0]);
        assertEquals(0, calls[1]);
        assertTrue(mActivity.removeReferenceListener(ref));
        // Removal succeeds once and then reports false, since the path has no listener left.
        assertFalse(mActivity.removeReferenceListener(ref));
    }

    private static ValueEventListener counting(final int[] calls, final int slot) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                calls[slot]++;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
    }
}
