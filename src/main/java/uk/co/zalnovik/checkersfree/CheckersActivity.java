/*
 * Runs the checkers game screen on top of the sign-in and online-multiplayer base activity. A
 * main-looper handler takes messages from the board and the layout and drives the turn cycle: when
 * an animation ends, the board is unlocked and refreshed and, unless the game is over, an AI move
 * is searched for; a found move is played, and a played-move message starts the next search. The
 * game is written to a private file on pause and read back on create. For online play, one
 * database listener is kept per match in the player's list, and each record is stored in
 * mLoadedMatches; the base class is told once every listed match has arrived.
 */
package uk.co.zalnovik.checkersfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.games.Player;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import uk.co.zalnovik.basegameutils.GooglePlusGameActivity_4;
import uk.co.zalnovik.fireballUI.GridBaseView3;

/**
 * The game screen: an animated layout holding the board, its player panels and buttons, driven by
 * the activity handler.
 */
public class CheckersActivity extends GooglePlusGameActivity_4 implements View.OnClickListener {

    /**
     * Name of the app-private file that onPause writes and onCreate reads back.
     */
    static final String SAVED_GAME_FILE = "saved_game";

    /**
     * Both views are replaced each time showGameScreen runs, so the handler cases always act on
     * the current screen's views.
     */
    private CheckersGridView mBoard;
    private AIF_LinearLayout mLayout;

    /**
     * Online matches of this player by key; null until a match's record arrives.
     */
    public HashMap<String, CheckersMatch> mLoadedMatches = new HashMap<String, CheckersMatch>();
    /**
     * Keys that already have a registered listener. A key is added here at registration but
     * reaches mLoadedMatches only when its first snapshot arrives, so the two sets can differ for
     * a while.
     */
    private HashSet<String> mListenedMatches = new HashSet<String>();

    /**
     * The what codes come from three classes and share one switch; as case labels they must all
     * differ, so a new code has to avoid the existing ones (GridBaseView3's is 0).
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The board is marked finished, unlocked and refreshed before findAIMove, so the
                // search starts from the refreshed state; no search is started once the game is
                // over.
                case AIF_LinearLayout.MESSAGE_AIFLINEARLAYOUT_ANIMOVER_START:
                    mLayout.animationEndMessageReceived();
                    mBoard.m_finishedAnimating = true;
                    mBoard.unlockBoard();
                    mBoard.refreshBoardState(false);
                    if (!mBoard.isGameOver()) {
                        mBoard.findAIMove(false);
                    }
                    break;
                case AIF_LinearLayout.MESSAGE_AIFLINEARLAYOUT_ANIMOVER_END:
                    // A new game on a fresh game screen
                    mBoard.cleanUpGridBaseView();
                    // showGameScreen rebuilds the content view, so from here on mBoard and mLayout
                    // refer to new views; the old board is cleaned up first because nothing refers
                    // to it afterwards.
                    showGameScreen();
                    break;
                // Together with the MOVE_PLAYED case this forms the AI loop: find, play, then find
                // again while isGameOver is false.
                case CheckersGridView.MESSAGE_CHECKERS_AI_MOVE_FOUND:
                    mBoard.playAIMove(false);
                    break;
                case CheckersGridView.MESSAGE_CHECKERS_MOVE_PLAYED:
                    if (!mBoard.isGameOver()) {
                        mBoard.findAIMove(false);
                    }
                    break;
                case CheckersGridView.MESSAGE_CHECKERS_GAME_OVER:
                    showOutcome();
                    break;
                case CheckersGridView.MESSAGE_CHECKERS_FINISH_GAME:
                    mLayout.dismissLayout();
                    break;
                // Both sound messages play the same platform click through View.playSoundEffect.
                case CheckersGridView.MESSAGE_CHECKERS_PIECE_SFX:
                case CheckersGridView.MESSAGE_CHECKERS_SWISH_SFX:
                    mBoard.playSoundEffect(SoundEffectConstants.CLICK);
                    break;
                // When the move that just finished animating was a hint, the board is reset from
                // it; other finished animations need nothing here.
                case GridBaseView3.MESSAGE_GRIDBASE_ANIMATION_FINISHED:
                    if (mBoard.lastMoveWasAHint()) {
                        mBoard.resetAfterHint();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The counter is raised before super.onCreate, so any GetRunCounter_GPG read made during
        // the base class's onCreate already counts this run; commit writes it synchronously.
        SharedPreferences prefs = getSharedPreferences("CheckersActivity", MODE_PRIVATE);
        prefs.edit().putInt("runCounter", prefs.getInt("runCounter", 0) + 1).commit();

        super.onCreate(savedInstanceState);

        // This must come before the restore because it assigns mBoard.
        showGameScreen();

        // A save is read only when the file exists. A false return from RestoreSavedGame starts a
        // new match instead, while an IOException is only logged and leaves the board as
        // showGameScreen set it.
        if (getFileStreamPath(SAVED_GAME_FILE).exists()) {
            try (FileInputStream in = openFileInput(SAVED_GAME_FILE)) {
                if (!mBoard.RestoreSavedGame(in)) {
                    mBoard.setUpNewMatch(0, 30, 0, 0);
                }
            } catch (IOException e) {
                Log.w("CheckersActivity", "saved game not read", e);
            }
        }
    }

    /**
     * Sets up the layout and a new game on the board.
     */
    private void showGameScreen() {
        // Replaces the whole view tree, so every listener and view lookup below has to be done
        // again on each call.
        setContentView(R.layout.game);
        mLayout = findViewById(R.id.game_layout);
        mBoard = findViewById(R.id.board);

        // The board gets the activity handler, so its messages reach mHandler; each tray is passed
        // as the array of its child images.
        mBoard.initView(mHandler, null, findViewById(R.id.end_game_button),
                findViewById(R.id.undo_button), findViewById(R.id.thinking),
                trayImages(R.id.tray1), trayImages(R.id.tray2), findViewById(R.id.opening),
                findViewById(R.id.info1), findViewById(R.id.info2),
                findViewById(R.id.end_move_button),
                true, false, false, true, true, false, false, false, false, 0, 0, 1, false);
        // The layout posts its animation-over messages to the same handler.
        mLayout.setActivityHandler(mHandler);

        findViewById(R.id.undo_button).setOnClickListener(this);
        findViewById(R.id.end_move_button).setOnClickListener(this);
        findViewById(R.id.end_game_button).setOnClickListener(this);
        // The sign-in buttons are new views after each rebuild, so they are prepared again here.
        prepareSignInButtons(this, Typeface.DEFAULT, Typeface.NORMAL);
    }

    /**
     * Collects the tray's children in order; an empty tray gives a zero-length array, and a child
     * that is not an ImageView fails the cast.
     */
    private ImageView[] trayImages(int trayID) {
        LinearLayout tray = findViewById(trayID);
        ImageView[] images = new ImageView[tray.getChildCount()];
        for (int i = 0; i < images.length; i++) {
            images[i] = (ImageView) tray.getChildAt(i);
        }
        return images;
    }

    /**
     * The three results against the AI are checked first. Otherwise a winner of 2 counts as a
     * draw, 0 as black and any other value as white; for example, getWinner() == 1 shows
     * white_won.
     */
    private void showOutcome() {
        int message;
        if (mBoard.userWonVsAI()) {
            message = R.string.you_won;
        } else if (mBoard.userLostVsAI()) {
            message = R.string.you_lost;
        } else if (mBoard.userDrawVsAI() || mBoard.getWinner() == 2) {
            message = R.string.you_drew;
        } else {
            message = mBoard.getWinner() == 0 ? R.string.black_won : R.string.white_won;
        }
        new AlertDialog.Builder(this).setTitle(R.string.game_over).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.undo_button) {
            mBoard.rewindSingleMove(true);
        } else if (id == R.id.end_move_button) {
            mBoard.acceptMoveSoFar();
        } else if (id == R.id.end_game_button) {
            // Does the same as the FINISH_GAME message.
            mLayout.dismissLayout();
        } else if (id == R.id.sign_in_button) {
            beginUserInitiatedSignIn(true);
        } else if (id == R.id.sign_out_button) {
            signOut(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the game is not savable now, the file is not opened, so any earlier save stays on
        // disk for the next onCreate. openFileOutput empties the file, so a failed SaveCurrentGame
        // deletes it rather than leave it half written.
        if (mBoard.IsGameSavableNow()) {
            try (FileOutputStream out = openFileOutput(SAVED_GAME_FILE, MODE_PRIVATE)) {
                if (!mBoard.SaveCurrentGame(out)) {
                    deleteFile(SAVED_GAME_FILE);
                }
            } catch (IOException e) {
                Log.w("CheckersActivity", "game not saved", e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The board is cleaned up before super.onDestroy, while the views are still attached.
        mBoard.cleanUpGridBaseView();
        super.onDestroy();
    }

    public CheckersGridView getBoard() {
        return mBoard;
    }

    @Override
    public Handler GetActivityHandler() {
        return mHandler;
    }

    @Override
    public Activity GetMainActivityContext() {
        return this;
    }

    @Override
    public boolean IsAmazonVersion() {
        return false;
    }

    @Override
    public int GetRunCounter_GPG() {
        // Reads the same preference that onCreate raises.
        return getSharedPreferences("CheckersActivity", MODE_PRIVATE).getInt("runCounter", 0);
    }

    @Override
    public boolean UsesCloudSave() {
        return false;
    }

    @Override
    public boolean UsesMultiplayer() {
        return true;
    }

    // Sign-in views
    @Override
    public int getSignInButton_ViewID() {
        return R.id.sign_in_button;
    }

    @Override
    public int getSignOutButton_ViewID() {
        return R.id.sign_out_button;
    }

    @Override
    public int getGooglePlusText_ViewID() {
        return R.id.sign_in_text;
    }

    @Override
    public int getGooglePlusText1_StringID() {
        return R.string.signed_out_text;
    }

    @Override
    public int getGooglePlusText2_StringID() {
        return R.string.signed_in_text;
    }

    @Override
    public void updateUIAfterSignOut() {
        prepareSignInButtons(this, Typeface.DEFAULT, Typeface.NORMAL);
    }

    @Override
    protected String getFirebaseServerAuthCode() {
        return getString(R.string.server_client_id);
    }

    @Override
    public boolean shouldSignIntoFirebaseToo() {
        // Only a value of 0 turns Firebase sign-in off; the undecided value -1 also returns true.
        return mOnlineMultiplayerEnabled != 0;
    }

    @Override
    protected void showErrorDialog(String message, String numberID) {
        // The dialog title is the message, and the body formats error_code with numberID; for
        // example, the title "Multiplayer Error" with code "USER_-3".
        new AlertDialog.Builder(this).setTitle(message).setMessage(getString(R.string.error_code, numberID))
                .setNeutralButton(android.R.string.ok, null).show();
    }

    // Online match records
    @Override
    public void addNewGameDataToDatabase(String key, DatabaseReference gameReference, String username, Player opponent) {
        // The record stores the board's rules as they are when the match is created.
        gameReference.setValue(new CheckersMatch_Sending(username, opponent, mBoard.m_rules));
    }

    @Override
    public void updateMatch_InviteAccepted_Specific(DatabaseReference inviteReference) {
        // matchStatus resolves to dh/d/s under the match, so accepting sets g/<key>/dh/d/s to the
        // creator's turn.
        matchStatus(inviteReference).setValue(CheckersMatch_Data.MATCH_STATUS_INPROGRESS_CREATOR_TURN);
    }

    @Override
    public void updateMatch_InviteDeclined_Specific(DatabaseReference inviteReference) {
        matchStatus(inviteReference).setValue(CheckersMatch_Data.MATCH_STATUS_INVITE_DECLINED);
    }

    private DatabaseReference matchStatus(DatabaseReference matchReference) {
        return matchReference.child(CheckersMatch.DATA_HOLDER).child(CheckersMatch_DataHolder.DATA).child(CheckersMatch_Data.STATUS);
    }

    /**
     * One listener per listed match; matches that left the list are dropped.
     */
    @Override
    public void loadMatchesForUser_Specific() {
        // Before a list arrives, no listener is added or removed.
        if (mMultiplayerMatchList == null) {
            return;
        }
        // The loop iterates over a copy, so removing from mListenedMatches inside it cannot throw
        // ConcurrentModificationException.
        for (String key : new ArrayList<String>(mListenedMatches)) {
            if (!mMultiplayerMatchList.containsKey(key)) {
                removeReferenceListener(getMatchReference(key));
                mListenedMatches.remove(key);
                mLoadedMatches.remove(key);
            }
        }
        for (final String key : mMultiplayerMatchList.keySet()) {
            // add returns false for a key that already has a listener, so repeated calls register
            // each match only once.
            if (!mListenedMatches.add(key)) {
                continue;
            }
            registerReferenceListener(getMatchReference(key), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each snapshot replaces the stored match. onUserDataUpdated waits until every
                    // listed key is present in mLoadedMatches, so the first update comes after the
                    // last record arrives.
                    mLoadedMatches.put(key, dataSnapshot.getValue(CheckersMatch.class));
                    if (!getStillLoadingMatchData()) {
                        onUserDataUpdated();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.w("AIF_SIGNIN", "Match Listener  onCancelled", databaseError.toException());
                }
            });
        }
    }

    @Override
    public boolean getStillLoadingMatchData() {
        // Example: listed {g1, g2} with loaded {g1} gives true; once g2 arrives it gives false.
        // With no list it is false.
        return mMultiplayerMatchList != null && !mLoadedMatches.keySet().containsAll(mMultiplayerMatchList.keySet());
    }

    @Override
    protected void clearLocalMultiplayerData_Specific() {
        // Fresh empty collections, so the next load registers a listener for every listed match
        // again and waits for all of them.
        mLoadedMatches = new HashMap<String, CheckersMatch>();
        mListenedMatches = new HashSet<String>();
    }

    @Override
    public void onSearchPlayerCompleted() {
        // Invites the found player to a new match and then moves them to the front of the
        // recent-players list.
        createGameInDatabase(mSearchForPlayer);
        addRecentPlayerToList(mSearchForPlayer);
    }
}
