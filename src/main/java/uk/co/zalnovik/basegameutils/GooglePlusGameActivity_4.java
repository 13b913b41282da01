/*
 * Connects an activity to Google Play Games sign-in and, when multiplayer is enabled, to Firebase
 * Auth and the Realtime Database that hold users, matches, invites and messaging tokens. There are
 * two ways to sign in. onStart reads saved flags and calls signInSilently when an earlier sign-in
 * succeeded, and beginUserInitiatedSignIn shows the sign-in screen, whose result reaches
 * onActivityResult. Both paths end in onConnected, which builds the Games clients and calls
 * onSignInSucceeded; from there getCurrentPlayerSignedIn can go on to firebaseAuthWithPlayGames
 * and then loadUserDataFromDatabase. Every database listener is recorded in
 * mReferencesWithListeners so that sign-out and deletion can detach them all. Many empty or
 * default methods are hooks that subclasses override for UI and game-specific data.
 */
package uk.co.zalnovik.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply the handler, the main activity, the run counter, the platform check and
 * whether cloud save and multiplayer are used, and override the empty hooks below to react to
 * sign-in, database and player events.
 */
public abstract class GooglePlusGameActivity_4 extends AppCompatActivity {

    /**
     * Cached result of isGoogleCompatible; once set to true, later calls skip the version check.
     */
    protected boolean googlePlusCompatible = false;
    /**
     * Read only by isGoogleSwitchedOn, and only when no account is signed in.
     */
    protected boolean googlePlusSwitchedOff = false;

    public abstract Handler GetActivityHandler();
    public abstract Activity GetMainActivityContext();
    //check if this is the Amazon version of the app
    public abstract boolean IsAmazonVersion();

    /**
     * Built once in onCreate from the options current at that moment; it stays null when
     * isGoogleCompatible() is false.
     */
    protected GoogleSignInClient mSignInClient = null;
    protected FirebaseAuth mFirebaseAuth = null;
    /**
     * isSignedIn tests only this field; onSignInSucceeded sets it, and onSignInFailed and signOut
     * clear it.
     */
    protected GoogleSignInAccount mGoogleSignInAccount = null;
    /**
     * Set only after the credential sign-in in firebaseAuthWithPlayGames succeeds, and cleared by
     * signOutFirebase.
     */
    protected FirebaseUser mFirebaseUser = null;
    /**
     * onConnected creates these clients for the signed-in account; onDisconnected clears the first
     * three but leaves mPlayersClient and mImageManager in place.
     */
    protected AchievementsClient mAchievementsClient = null;
    protected LeaderboardsClient mLeaderboardsClient = null;
    protected SnapshotsClient mSnapshotClient = null;
    protected PlayersClient mPlayersClient = null;
    protected ImageManager mImageManager = null;
    /**
     * Filled by getCurrentPlayerSignedIn once the current player loads; signOut clears all four.
     */
    protected Player mThisPlayer = null;
    protected String mThisPlayerName = null;
    /**
     * Key for every per-user database path; firebaseAuthWithPlayGames replaces it with the uid of
     * the "playgames.google.com" provider entry.
     */
    protected String mThisPlayer_GPGId = null;
    protected Drawable mThisPlayerImage = null;
    protected Player mOpponentPlayer = null;
    protected Player mSearchForPlayer = null;
    /**
     * Keyed by Play Games player id; loadPlayerToHashMap stores null for ids that failed to load,
     * so a key can be present with no player.
     */
    public HashMap<String, Player> mAllMatchPlayers = new HashMap<String, Player>();
    public HashMap<String, Player> mInvitePlayers = new HashMap<String, Player>();
    public HashMap<String, Drawable> mPlayerImages = new HashMap<String, Drawable>();
    /**
     * Parallel lists: index n of mRecentPlayers_Players holds the player for index n of
     * mRecentPlayers_Ids, and addRecentPlayerToList edits both at the same index.
     */
    public List<String> mRecentPlayers_Ids = new ArrayList<String>();
    public List<Player> mRecentPlayers_Players = new ArrayList<Player>();

    /**
     * Request codes for startActivityForResult; onActivityResult acts only on RC_SIGN_IN and
     * RC_SEARCH_PLAYERS.
     */
    static final int RC_LOOK_AT_MATCHES = 10001;
    static final int RC_SELECT_PLAYERS = 10000;
    static final String TAG = "Multiplayer";

    protected static final int RC_SIGN_IN = 9001;
    protected static final int RC_SEARCH_PLAYERS = 9002;

    /**
     * Bit flags combined into mRequestedClients; getSignInOptions tests only the CLIENT_GAMES bit.
     */
    public static final int CLIENT_GAMES = 0x01;
    public static final int CLIENT_APPSTATE = 0x04;
    public static final int CLIENT_SNAPSHOT = 0x08;

    private static final int MATCH_WAITING_FOR_PLAYERS = 0;
    private static final int MATCH_IN_PROGRESS = 1;
    private static final int MATCH_ABANDONED = 2;
    private static final int MATCH_COMPLETED = 3;

    protected int mRequestedClients = CLIENT_GAMES;
    /**
     * Takes three values: 1 enabled, 0 disabled, and -1 undecided. With -1,
     * loadUserDataFromDatabase(true) first runs checkForEmptyMatchList_BeforeSignIn to settle it.
     */
    protected int mOnlineMultiplayerEnabled = 0;

    public static final int RC_UNUSED = 5001;
    public static final int RC_RESOLVE = 5000;

    /**
     * Registry of attached value listeners. The removal code often builds a fresh reference to the
     * same path and looks it up here, so those lookups depend on how DatabaseReference defines
     * equality.
     */
    public HashMap<DatabaseReference, ValueEventListener> mReferencesWithListeners = new HashMap<DatabaseReference, ValueEventListener>();
    /**
     * Running totals per reference, added to by addDataUsageToReference.
     */
    public HashMap<DatabaseReference, Long> mReferencesDataUse = new HashMap<DatabaseReference, Long>();
    /**
     * Persisted flag that makes onStart try a silent sign-in. A successful interactive sign-in
     * sets it, and signOut clears it.
     */
    private boolean mConnectOnStart = false;
    /**
     * Set when a messaging token arrives while not signed into Firebase, and cleared once
     * sendFirebaseTokenToDatabase uploads a token.
     */
    private boolean mMultiplayerTokenChanged = false;
    protected String mDeviceLanguage;
    protected boolean mDeviceLanguageNeedsToBeSubmittedDatabase;
    /**
     * Set by beginUserInitiatedSignIn; when true, a successful interactive sign-in turns online
     * multiplayer on.
     */
    protected boolean mAutoEnableMultiplayer = false;

    /**
     * Pending navigation after sign-in: 1 opens achievements, 2 opens all leaderboards, and 3
     * opens the leaderboard whose id is in mMoveToAfterSignIn_specific. onSignInSucceeded resets
     * it to -1, so each request runs once.
     */
    public String mMoveToAfterSignIn_specific;
    public int mMoveToAfterSignIn = -1;
    public boolean isDoingTurn = false;
    /**
     * Loaded from assets the first time prepareSignInButtons runs, then reused.
     */
    public Typeface mGoogleFont = null;
    public boolean m_delayDisconnect = false;
    public boolean m_exitAppAfterDisconnect = false;

    /**
     * Receives the signed-in player's own icon. It keeps whatever drawable it is handed, even when
     * the flag says it is not the requested image, and then calls the updateThisPlayerUI hook.
     */
    private ImageManager.OnImageLoadedListener imageLoadListener = new ImageManager.OnImageLoadedListener() {
        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
            if (!isRequestedDrawable) {
                Log.e("Multiplayer", "player image wasn't loaded");
            }
            mThisPlayerImage = drawable;
            updateThisPlayerUI();
        }
    };

    protected void updateThisPlayerUI() {

    }

    /**
     * Root reference, created lazily by getDatabaseReference.
     */
    protected DatabaseReference mDatabase = null;

    /**
     * Path segments used in the database: USERS/<id>/GAMES/<matchId> lists a user's matches,
     * GAMES/<matchId> holds match data, TOKENS/<id> holds messaging tokens and language,
     * INVITES/<id>/INVITES/<senderId> holds invites, and OPEN/<matchId> holds matches without an
     * opponent.
     */
    public final static String UID = "uid";
    public final static String USERS = "u";
    public final static String GAMES = "g";
    public final static String TOKENS = "t";
    public final static String LANGUAGE = "l";
    public final static String OPEN = "o";
    public final static String INVITES = "i";
    public final static String ONLINE = "on";

    /**
     * Last value read from the user's node, replaced on each snapshot by loadUserDataFromDatabase
     * and deleteFirebaseDataAndUser.
     */
    public MultiplayerUser mMultiplayerUser_Temp = null;
    /**
     * Match ids from the user's GAMES list, each mapped to "1"; createMatchListListener rebuilds
     * it on every change.
     */
    public HashMap<String, String> mMultiplayerMatchList = null;
    public MultiplayerInviteList mMultiplayerInviteList = null;
    /**
     * Becomes true the first time the user's node is found, and createMatchListListener does
     * nothing while it is false.
     */
    public boolean mUserInDatabase = false;
    /**
     * Milliseconds read from ".info/serverTimeOffset"; the estimated server time is the local
     * clock plus this value.
     */
    public double mServerTimeOffset = 0;
    /**
     * Counts how many times loadUserDataFromDatabase has written a new user node since it was last
     * called.
     */
    public int mCreateUserAttempts = 0;

    /**
     * The recent-opponent list is capped at MAX_RECENT_OPPONENTS entries, stored under that many
     * preference keys. DOWNLOAD_CHECK_TIME_INTERVAL is the length, in milliseconds, of the window
     * that registerDatabaseDownload counts within.
     */
    public static final int MAX_PLAYER_INFO = 20;
    public static final int MAX_RECENT_OPPONENTS = 3;
    public static final int DOWNLOAD_CHECK_TIME_INTERVAL = 10000;
    private DatabaseReference mLastConnectionRef = null;

    /**
     * Per-location download count and the uptime at which its current window started; see
     * registerDatabaseDownload.
     */
    public HashMap<String, Integer> mDownloadCounter = new HashMap<String, Integer>();
    public HashMap<String, Long> mDownloadTime = new HashMap<String, Long>();
    /**
     * While true, firebaseAuthWithPlayGames refuses to start; onSignInSucceeded resets it for
     * multiplayer apps.
     */
    public boolean mErrorWithProfile = false;

    /**
     * Clients are created before loadOpponentPlayersFromRecent and onSignInSucceeded because both
     * use mPlayersClient right away.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d("AIF_SIGNIN", "onConnected(): connected to Google APIs");

        mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
        mSnapshotClient = Games.getSnapshotsClient(this, googleSignInAccount);
        mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);
        mImageManager = ImageManager.create(this);

        loadOpponentPlayersFromRecent();

        onSignInSucceeded(googleSignInAccount);
    }

    /**
     * Drops the achievement, leaderboard and snapshot clients, then resets the sign-in UI through
     * onSignInFailed.
     */
    private void onDisconnected() {
        Log.d("AIF_SIGNIN", "onDisconnected()");

        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mSnapshotClient = null;
        onSignInFailed();
    }

    /**
     * Uses the cached account directly only if it has every scope the current options ask for and
     * a server auth code. The code matters because firebaseAuthWithPlayGames cannot build a
     * credential without it.
     */
    private void signInSilently() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        GoogleSignInOptions signInOptions = getSignInOptions();

        if (account != null) {
            Log.d("AIF_SIGNIN", "signInSilently  Account ID:" + account.getId());
            Log.d("AIF_SIGNIN", "signInSilently  ServerAuthCode present:" + (account.getServerAuthCode() != null));
        }

        // For example, an account that has the scopes but no server auth code still goes through
        // silentSignIn, so that a new code can be issued.
        if (account == null || !GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray()) || account.getServerAuthCode() == null) {
            Log.d("AIF_SIGNIN", "signInSilently  doesn't have permissions");
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
            // The listener is bound to this activity, so the result is delivered on the activity's
            // thread while it is active.
            signInClient.silentSignIn().addOnCompleteListener(this,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                Log.d("AIF_SIGNIN", "signInSilently  Task Success");
                                GoogleSignInAccount signedInAccount = task.getResult();
                                onConnected(signedInAccount);
                            } else {
                                Log.w("AIF_SIGNIN", "signInSilently  Task Fail ", task.getException());
                                onDisconnected();
                            }
                        }
                    });
        } else {
            // Fast path: the cached account is used at once and the sign-in chain runs before this
            // method returns.
            onConnected(account);
            Log.d("AIF_SIGNIN", "signInSilently  hasPermissions");
        }
    }

    /**
     * Replaces each collection with a new instance rather than emptying it. Listeners in the old
     * registry are not detached here; signOutFirebase calls removeAllReferenceListeners first.
     */
    protected void clearLocalMultiplayerData() {
        mAllMatchPlayers = new HashMap<String, Player>();
        mInvitePlayers = new HashMap<String, Player>();
        mPlayerImages = new HashMap<String, Drawable>();
        mReferencesWithListeners = new HashMap<DatabaseReference, ValueEventListener>();
        mReferencesDataUse = new HashMap<DatabaseReference, Long>();
        mMultiplayerUser_Temp = null;
        mMultiplayerMatchList = null;
        mMultiplayerInviteList = null;
        mUserInDatabase = false;
        clearLocalMultiplayerData_Specific();
    }

    protected void clearLocalMultiplayerData_Specific() {
    }

    /**
     * When a subclass returns a non-null value, getSignInOptions passes it to
     * requestServerAuthCode, which is how accounts come to carry the server auth code that
     * Firebase sign-in needs.
     */
    protected String getFirebaseServerAuthCode() {
        return null;
    }

    public byte[] onStateConflict(byte[] serverData, byte[] localData) {
        return null;
    }

    public void onStateLoaded(int statusCode, int stateKey, byte[] data) {
    }

    public void startGame() {
    }

    public void onUserDataUpdated() {
    }

    public void onSearchPlayerCompleted() {
    }

    public void saveGameBeforeLogin() {
    }

    public void loadFromCloud() {
    }

    public void multiplayerResume() {
    }

    /**
     * Attaches one listener to the user's GAMES list. registerReferenceListener refuses a second
     * listener on the same path, so repeated calls do not stack listeners.
     */
    public void createMatchListListener() {
        if (mUserInDatabase) {
            DatabaseReference thisUsersGames = getDatabaseReference().child(USERS).child(mThisPlayer_GPGId).child(GAMES);
            registerReferenceListener(thisUsersGames, new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.w("AIF_SIGNIN", "mMultiplayerMatchList load onCancelled", databaseError.toException());
                    if (onMultiplayerUserListenerCancelled_ShowMessage()) {
                        // Text Translation
                        if (databaseError.getCode() != DatabaseError.DISCONNECTED) {
                            showErrorDialog("Multiplayer Error", "USER_" + String.valueOf(databaseError.getCode()));
                        } else {
                            showErrorDialog("Multiplayer Disconnected", "USER_" + String.valueOf(databaseError.getCode()));
                        }
                    }
                    // Permission errors detach the listener so that it receives no further
                    // callbacks for that path.
                    if (databaseError.getCode() == DatabaseError.PERMISSION_DENIED){
                        removeReferenceListener(getDatabaseReference().child(USERS).child(mThisPlayer_GPGId).child(GAMES));
                    }
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The old map is emptied before it is dropped, so any code still holding it
                    // sees no matches.
                    if (mMultiplayerMatchList != null) {
                        mMultiplayerMatchList.clear();
                        mMultiplayerMatchList = null;
                    }
                    // Each child key is a match id; the value "1" only marks that the id is
                    // present.
                    mMultiplayerMatchList = new HashMap<String, String>();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        mMultiplayerMatchList.put(postSnapshot.getKey(), "1");
                    }

                    if (mMultiplayerMatchList != null) {
                        loadMatchesForUser_Specific();
                    }
                }
            });
        }
    }

    /**
     * Hook that decides whether listener cancellations show a dialog; the default always shows
     * one.
     */
    public boolean onMultiplayerUserListenerCancelled_ShowMessage(){
        return true;
    }

    /**
     * Default does nothing. Callers pass a title and a code string made of a prefix and the
     * database error code, such as "USER_" followed by the number.
     */
    protected void showErrorDialog(String message, String numberID){

    }

    //only keeps online multiplayer enabled if the user already has matches
    public void checkForEmptyMatchList_BeforeSignIn() {
        // Works as a one-time read: the listener removes itself after its first callback, whatever
        // the outcome.
        if (mThisPlayer_GPGId == null){
            return;
        }
        final DatabaseReference thisUsersGames = getDatabaseReference().child(USERS).child(mThisPlayer_GPGId).child(GAMES);
        registerReferenceListener(thisUsersGames, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getChildrenCount() > 0) {
                    mOnlineMultiplayerEnabled = 1;
                    saveMultiplayerFlags();
                    // mOnlineMultiplayerEnabled is now 1, so this call goes past the -1 check in
                    // loadUserDataFromDatabase and does not come back here.
                    loadUserDataFromDatabase(true);
                } else {
                    mOnlineMultiplayerEnabled = 0;
                    saveMultiplayerFlags();
                    mUserInDatabase = false;
                    // The silent delete signs out afterwards and then, because silent is passed on
                    // as resignIn, reopens the sign-in screen.
                    deleteFirebaseDataAndUser(true);
                }

                // deleteFirebaseDataAndUser has already detached every listener on the empty-list
                // branch, so this removal finds nothing there and returns false.
                removeReferenceListener(thisUsersGames);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("AIF_SIGNIN", "checkForEmptyMatchList_BeforeSignIn  User load onCancelled", databaseError.toException());
                if (onMultiplayerUserListenerCancelled_ShowMessage()) {
                    // Text Translation
                    if (databaseError.getCode() != DatabaseError.DISCONNECTED) {
                        showErrorDialog("Multiplayer Error", "INITIALLIST_" + String.valueOf(databaseError.getCode()));
                    } else {
                        showErrorDialog("Multiplayer Disconnected", "INITIALLIST_" + String.valueOf(databaseError.getCode()));
                    }
                }

                removeReferenceListener(thisUsersGames);
                // A read error counts as having matches, so multiplayer is turned on rather than
                // the user's data being deleted.
                mOnlineMultiplayerEnabled = 1;
                saveMultiplayerFlags();
                loadUserDataFromDatabase(true);
            }
        });
    }

    public void logAllReferenceListeners(String title){

    }

    /**
     * Adds to any earlier total. For example, 200 and then 300 for the same reference leave 500; a
     * null dataUsed throws when it is unboxed.
     */
    public void addDataUsageToReference(DatabaseReference dbRef, Long dataUsed){
        long oldTotal = 0;
        if (mReferencesDataUse.containsKey(dbRef)){
            oldTotal = mReferencesDataUse.get(dbRef);
        }

        mReferencesDataUse.put(dbRef, oldTotal + dataUsed);
    }

    public void logDataUsageOfReferences(){

    }

    public String getFirebaseUserId(){
        if (mFirebaseUser != null){
            return mFirebaseUser.getUid();
        }

        return null;
    }

    /**
     * Returns true when already signed in or when the asynchronous credential sign-in has started.
     * It returns false, without calling anything, when mErrorWithProfile is set, the account has
     * no server auth code, or no credential is built.
     */
    protected boolean firebaseAuthWithPlayGames(GoogleSignInAccount account) {
        if (mFirebaseUser != null){
            Log.d("AIF_SIGNIN", "firebaseAuthWithPlayGames  Already signed in");
            return true;
        }

        if (mErrorWithProfile){
            return false;
        }

        String authCode = account.getServerAuthCode();

        if (authCode == null){
            return false;
        }

        AuthCredential credential = PlayGamesAuthProvider.getCredential(authCode);

        if (credential == null){
            return false;
        }

        mFirebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<Object>() {
            @Override
            public void onComplete(@NonNull Task<Object> task) {
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d("AIF_SIGNIN", "firebaseAuthWithPlayGames  SignInWithCredential:success");
                    mFirebaseUser = mFirebaseAuth.getCurrentUser();

                    if (mFirebaseUser != null){
                        // Only the first provider entry with the Play Games id sets
                        // mThisPlayer_GPGId; if none matches, the id keeps its earlier value.
                        for (UserInfo profile : mFirebaseUser.getProviderData()) {
                            if (profile.getProviderId().equals("playgames.google.com")) {
                                mThisPlayer_GPGId = profile.getUid();
                                break;
                            }
                        }

                        // The Firebase display name is only changed when the Play Games id from
                        // Firebase matches the loaded player, so a different profile's name is
                        // never copied onto this user.
                        if (mThisPlayerName != null && mThisPlayer != null){
                            if (mThisPlayer_GPGId != null){
                                if (mThisPlayer_GPGId.equals(mThisPlayer.getPlayerId())) {
                                    //check that the firebase username it is the same
                                    if (!mFirebaseUser.getDisplayName().equals(mThisPlayerName)) {
                                        //If not update it
                                        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                                .setDisplayName(mThisPlayerName)
                                                .build();

                                        // The profile update is not awaited; loading continues at
                                        // once.
                                        mFirebaseUser.updateProfile(profileUpdates);
                                    }
                                }
                            }
                        }
                    }

                    // If no Play Games id has been found by now, loadUserDataFromDatabase returns
                    // at once.
                    loadUserDataFromDatabase(true);

                } else {
                    // If sign in fails, sign out again
                    Log.w("AIF_SIGNIN", "firebaseAuthWithPlayGames  SignInWithCredential:failure", task.getException());
                    // Signs out of both Firebase and Google without starting a new sign-in.
                    signOut(false);
                }
            }
        });

        return true;
    }

    /**
     * Clears cached multiplayer data before the sign-in screen opens; the outcome arrives in
     * onActivityResult under RC_SIGN_IN.
     */
    public void beginUserInitiatedSignIn(boolean autoEnableMultiplayer) {
        if (this.isGoogleCompatible()) {
            mAutoEnableMultiplayer = autoEnableMultiplayer;
            Log.d("AIF_SIGNIN", "beginUserInitiatedSignIn");
            clearLocalMultiplayerData();
            startActivityForResult(mSignInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == RC_SIGN_IN) {
            // A cancelled sign-in leaves every field and saved flag as it was.
            if (resultCode != Activity.RESULT_CANCELED) //player cancelled
            {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                    Log.d("AIF_SIGNIN", "signInManually  Task Success");
                    // Turned on before onConnected, so by the time the asynchronous chain reaches
                    // loadUserDataFromDatabase the flag is 1 and the empty-match check is skipped;
                    // this step has already run even when getResult throws below.
                    if (mAutoEnableMultiplayer) {
                        mOnlineMultiplayerEnabled = 1;
                        saveMultiplayerFlags();
                    }
                    // getResult throws ApiException on failure, so only a successful sign-in
                    // reaches the lines that save mConnectOnStart as true.
                    onConnected(task.getResult(ApiException.class));
                    mConnectOnStart = true;
                    saveConnectOnStartSetting();
                } catch (ApiException apiException) {
                    Log.w("AIF_SIGNIN", "signInManually  Task Failure");
                    String message = apiException.getMessage();
                    if (message == null || message.isEmpty()) {
                        message = "Sign In Error";
                    }

                    onDisconnected();
                    // Shows the exception message, or "Sign In Error" when the message is null or
                    // empty.
                    new AlertDialog.Builder(this).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
                }
            }
        } else if (requestCode == RC_SEARCH_PLAYERS) {
            if (resultCode != Activity.RESULT_CANCELED) {
                // Only the first search result is kept; it is frozen so that the Player can be
                // held after the result data is released.
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<Player> players = intent.getParcelableArrayListExtra("player_search_results");
                    mSearchForPlayer = players.get(0).freeze();

                    onSearchPlayerCompleted();
                }
            }
        }
    }

    public GooglePlusGameActivity_4(int requestedClients) {
        setRequestedClients(requestedClients);
    }

    public GooglePlusGameActivity_4() {
        setRequestedClients(CLIENT_GAMES);
    }

    /**
     * Changing this after onCreate has no effect on mSignInClient, but later silent sign-ins build
     * their options from the new value.
     */
    protected void setRequestedClients(int requestedClients) {
        mRequestedClients = requestedClients;
    }

    /**
     * Example: requested clients CLIENT_GAMES | CLIENT_SNAPSHOT = 0x09, and 0x09 & 0x01 = 1, so
     * SCOPE_GAMES_LITE is added; the snapshot bit changes nothing here.
     */
    GoogleSignInOptions getSignInOptions() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        if ((mRequestedClients & CLIENT_GAMES) != 0) {
            builder.requestScopes(Games.SCOPE_GAMES_LITE);
        }

        // Both onCreate and signInSilently build options here, so the silent check tests against
        // the same scopes the client asks for.
        if (getFirebaseServerAuthCode() != null) {
            builder.requestServerAuthCode(getFirebaseServerAuthCode());
        }

        return builder.build();
    }



    protected boolean isGoogleCompatible() {
        // Checked before the cache, so this platform check overrides a cached true.
        if (IsAmazonVersion()) {
            return false;
        }

        if (googlePlusCompatible) {
            return true;
        }

        if (HelperAPIs.getAndroidVersion() >= Build.VERSION_CODES.GINGERBREAD)
        {
            googlePlusCompatible = true;
            return true;
        }

        return false;
    }

    /**
     * A signed-in account counts as on whatever googlePlusSwitchedOff says; otherwise the result
     * is the inverse of that flag.
     */
    protected boolean isGoogleSwitchedOn() {
        if (this.isGoogleCompatible()) {
            if (isSignedIn()) {
                return true;
            } else {
                return (!googlePlusSwitchedOff);
            }
        } else {
            return false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.isGoogleCompatible()) {
            Log.d("AIF_SIGNIN", "onCreate  GoogleSignIn.getClient");
            // Built once per activity instance; later changes to the requested clients do not
            // rebuild it.
            mSignInClient = GoogleSignIn.getClient(this, getSignInOptions());
            mFirebaseAuth = FirebaseAuth.getInstance();

            // Only the saved ids are loaded here; the Player objects are fetched by onConnected
            // once a players client exists.
            loadRecentPlayers();
        }
    }

    @Override
    protected void onDestroy() {
        if (this.isGoogleCompatible()) {
            // Firebase is signed out each time the activity is destroyed, while the Google sign-in
            // lasts through mConnectOnStart. The preferences below are saved even on builds where
            // Google is not supported.
            signOutFirebase();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mTokenReceiver);
        }

        saveMultiplayerFlags();
        saveRecentPlayers();
        saveMultiplayerToken();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (this.isGoogleCompatible()) {
            // All persisted sign-in state lives in the private preferences file
            // "GOOGLE_PLAY_GAMES_2".
            SharedPreferences gpg = getSharedPreferences("GOOGLE_PLAY_GAMES_2", MODE_PRIVATE);
            mConnectOnStart = gpg.getBoolean("mConnectOnStart", false);
            // The default depends on the run counter. A counter below 0 gives 0 (off) and any
            // other value gives -1 (undecided), and saving at once makes that default the stored
            // value.
            mOnlineMultiplayerEnabled = gpg.getInt("mOnlineMultiplayerEnabled", GetRunCounter_GPG() < 0 ? 0 : -1);
            saveMultiplayerFlags();
            mMultiplayerTokenChanged = gpg.getBoolean("mMultiplayerTokenChanged", false);
            // "not set" is longer than the three-letter ISO code returned below, so a first run
            // always marks the language for upload.
            String savedDeviceLanguage = gpg.getString("mDeviceLanguage", "not set");
            mDeviceLanguageNeedsToBeSubmittedDatabase = gpg.getBoolean("mDeviceLanguageNeedsToBeSubmittedDatabase", true);
            mDeviceLanguage = Locale.getDefault().getISO3Language();

            if (!savedDeviceLanguage.equals(mDeviceLanguage)) {
                mDeviceLanguageNeedsToBeSubmittedDatabase = true;
            }

            // The receiver is registered on each start, once: an earlier registration is removed
            // first, and onDestroy removes the last one.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mTokenReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(mTokenReceiver,
                    new IntentFilter("NewToken"));

            // A silent sign-in is only tried after an earlier interactive sign-in succeeded and no
            // sign-out has happened since.
            if (mConnectOnStart) {
                signInSilently();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (this.isGoogleCompatible()) {
            // Persisting here keeps the flag even if the process is killed after the activity
            // stops.
            saveConnectOnStartSetting();
        }
    }

    /**
     * The sign-in button always uses the bundled Roboto font, while the sign-out button and info
     * text use the typeface and style passed in. The view ids come from hooks whose default of -1
     * equals View.NO_ID, which finds no view, so each block is skipped unless a subclass supplies
     * ids.
     */
    public void prepareSignInButtons(View.OnClickListener listener, Typeface typeface, int style) {
        if (!this.isGoogleCompatible()) {
            return;
        }

        if (mGoogleFont == null) {
            mGoogleFont = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        }

        if (findViewById(getSignInButton_ViewID()) != null) {
            ((Button) findViewById(getSignInButton_ViewID())).setTypeface(mGoogleFont, Typeface.NORMAL);
        }

        if (findViewById(getSignInButton_ViewID()) != null) {
            findViewById(getSignInButton_ViewID()).setOnClickListener(listener);
        }

        if (findViewById(getSignOutButton_ViewID()) != null) {
            findViewById(getSignOutButton_ViewID()).setOnClickListener(listener);
            ((Button) findViewById(getSignOutButton_ViewID())).setTypeface(typeface, style);
        }

        // Signed-in state hides the sign-in button and shows sign-out and the plus-one view; the
        // else branch does the reverse.
        if (isSignedIn()) {
            Log.d("AIF_SIGNIN", "prepareSignInButtons - signed in");

            if (findViewById(getGooglePlusText_ViewID()) != null) {
                TextView googleInfo = findViewById(getGooglePlusText_ViewID());
                googleInfo.setText(getGooglePlusText2_StringID());
                googleInfo.setTypeface(typeface, style);
            }

            if (findViewById(getSignInButton_ViewID()) != null) {
                findViewById(getSignInButton_ViewID()).setVisibility(View.GONE);
            }

            if (findViewById(getSignOutButton_ViewID()) != null) {
                findViewById(getSignOutButton_ViewID()).setVisibility(View.VISIBLE);
            }

            // The plus-one id is also compared with -1 before lookup, since a subclass may leave
            // that view out.
            if (getPlusOneButton_ViewID() != -1) {
                if (findViewById(getPlusOneButton_ViewID()) != null) {
                    findViewById(getPlusOneButton_ViewID()).setVisibility(View.VISIBLE);
                }
            }
        } else {
            Log.d("AIF_SIGNIN", "prepareSignInButtons - signed out");

            if (findViewById(getGooglePlusText_ViewID()) != null) {
                TextView googleInfo = findViewById(getGooglePlusText_ViewID());
                googleInfo.setText(getGooglePlusText1_StringID());
                googleInfo.setTypeface(typeface, style);
            }

            if (findViewById(getSignInButton_ViewID()) != null) {
                findViewById(getSignInButton_ViewID()).setVisibility(View.VISIBLE);
            }

            if (findViewById(getSignOutButton_ViewID()) != null) {
                findViewById(getSignOutButton_ViewID()).setVisibility(View.GONE);
            }

            if (getPlusOneButton_ViewID() != -1) {
                if (findViewById(getPlusOneButton_ViewID()) != null) {
                    findViewById(getPlusOneButton_ViewID()).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clearing the account makes isSignedIn false. Firebase state and the saved connect flag are
     * left unchanged.
     */
    public void onSignInFailed() {
        // Sign in has failed. Show the user the sign-in button.
        Log.w("AIF_SIGNIN", "onSignInFailed");

        mGoogleSignInAccount = null;

        if (findViewById(getGooglePlusText_ViewID()) != null) {
            TextView googleInfo = findViewById(getGooglePlusText_ViewID());
            googleInfo.setText(getGooglePlusText1_StringID());
        }

        if (findViewById(getSignInButton_ViewID()) != null) {
            findViewById(getSignInButton_ViewID()).setVisibility(View.VISIBLE);
        }

        if (findViewById(getSignOutButton_ViewID()) != null) {
            findViewById(getSignOutButton_ViewID()).setVisibility(View.GONE);
        }

        if (getPlusOneButton_ViewID() != -1){
            if (findViewById(getPlusOneButton_ViewID()) != null) {
                findViewById(getPlusOneButton_ViewID()).setVisibility(View.GONE);
            }
        }
    }

    public void onSignInSucceeded(GoogleSignInAccount googleSignInAccount) {
        Log.d("AIF_SIGNIN", "onSignInSucceeded");

        // Stored first, because the isSignedIn checks further down depend on it.
        mGoogleSignInAccount = googleSignInAccount;

        if (findViewById(getGooglePlusText_ViewID()) != null) {
            TextView googleInfo = findViewById(getGooglePlusText_ViewID());
            googleInfo.setText(getGooglePlusText2_StringID());
        }

        if (findViewById(getSignInButton_ViewID()) != null) {
            findViewById(getSignInButton_ViewID()).setVisibility(View.GONE);
        }

        if (findViewById(getSignOutButton_ViewID()) != null) {
            findViewById(getSignOutButton_ViewID()).setVisibility(View.VISIBLE);
        }

        if (getPlusOneButton_ViewID() != -1) {
            if (findViewById(getPlusOneButton_ViewID()) != null) {
                findViewById(getPlusOneButton_ViewID()).setVisibility(View.VISIBLE);
            }
        }

        // The switch-off checkbox is greyed out and disabled while signed in, since
        // isGoogleSwitchedOn ignores it then.
        if (getSwitchOffButton_ViewID() != -1){
            if (findViewById(getSwitchOffButton_ViewID()) != null) {
                ((CheckBox) findViewById(getSwitchOffButton_ViewID())).setTextColor(Color.GRAY);
                ((CheckBox) findViewById(getSwitchOffButton_ViewID())).setEnabled(false);
            }
        }

        processGoogleLogging();

        // Example: a subclass sets 2 when the user taps leaderboards while signed out; after
        // sign-in the leaderboard list opens, and the reset below stops it from opening again on
        // the next sign-in.
        if (mMoveToAfterSignIn == 1) {
            if (isSignedIn()) {
                showAchievements();
            }
        } else if (mMoveToAfterSignIn == 2) {
            if (isSignedIn()) {
                showAllLeaderboards();
            }
        } else if (mMoveToAfterSignIn == 3) {
            if (isSignedIn()) {
                showLeaderboard(mMoveToAfterSignIn_specific);
            }
        }

        mMoveToAfterSignIn = -1;

        // The multiplayer chain clears the profile error, asks the subclass whether Firebase
        // should follow, updates the UI, and then loads the current player, which goes on to
        // Firebase only when asked.
        if (UsesMultiplayer()){
            mErrorWithProfile = false;
            boolean signIntoFirebase = shouldSignIntoFirebaseToo();
            updateUIAfterGoogleSignIn(signIntoFirebase);
            getCurrentPlayerSignedIn(mGoogleSignInAccount, signIntoFirebase);
        }

        if (UsesCloudSave()) {
            loadFromCloud();
        }
    }

    /**
     * Only the sign is used, in onStart, where it chooses the default multiplayer flag.
     */
    public abstract int GetRunCounter_GPG();

    //override methods
    public int getGooglePlusText_ViewID() {
        return -1;
    }

    public int getSignInButton_ViewID() {
        return -1;
    }

    public int getSignOutButton_ViewID() {
        return -1;
    }

    public int getPlusOneButton_ViewID() {
        return -1;
    }

    public int getGooglePlusText1_StringID() {
        return -1;
    }

    public int getGooglePlusText2_StringID() {
        return -1;
    }

    public int getSwitchOffButton_ViewID() {
        return -1;
    }

    public abstract boolean UsesCloudSave();

    public abstract boolean UsesMultiplayer();

    public void processGoogleLogging() {
    }

    public void updateUIAfterGoogleSignIn(boolean willSignIntoFirebaseFurther) {

    }

    //called after firebase sign in if already in google but not firebase
    public void updateUIAfterFirebaseSignIn(boolean user_in_database) {

    }

    //called after signing out from google and firebase
    public void updateUIAfterSignOut() {

    }

    /**
     * With the default false, sign-in stops after the current player is loaded and Firebase is not
     * contacted.
     */
    public boolean shouldSignIntoFirebaseToo() {
        //return will next sign into firebase too
        return false;
    }

    protected void signOutFirebase() {
        if (this.isGoogleCompatible()) {
            Log.d("AIF_SIGNIN", "signOut silently");
            // Listeners are detached before clearLocalMultiplayerData replaces the registry; in
            // the other order the new empty map would hide them.
            removeAllReferenceListeners();
            clearLocalMultiplayerData();
            FirebaseAuth.getInstance().signOut();
            mFirebaseUser = null;
        }
    }

    /**
     * Firebase is signed out first. The player fields and saved flags are cleared right after the
     * Google sign-out starts, before its completion callback runs. With resignIn true, the sign-in
     * screen opens once the sign-out completes.
     */
    protected void signOut(boolean resignIn) {
        if (this.isGoogleCompatible()) {
            Log.d("AIF_SIGNIN", "signOut");
            signOutFirebase();
            // Sign out of google
            mSignInClient.signOut()
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // at this point, the user is signed out.
                            updateUIAfterSignOut();

                            if (resignIn) {
                                beginUserInitiatedSignIn(false);
                            }
                        }
                    });

            mGoogleSignInAccount = null;
            mThisPlayer = null;
            mThisPlayerName = null;
            mThisPlayer_GPGId = null;
            mThisPlayerImage = null;

            // Signing out also turns online multiplayer off and stops the automatic silent sign-in
            // on the next start.
            mOnlineMultiplayerEnabled = 0;
            saveMultiplayerFlags();
            mConnectOnStart = false;
            saveConnectOnStartSetting();
        }
    }

    /**
     * Detaches every listener and then reads the user's node. If a user exists, only that player's
     * TOKENS entry is removed; the Firebase account is deleted only on the branch where no user
     * node exists.
     */
    protected void deleteFirebaseDataAndUser(final boolean silent) {
        removeAllReferenceListeners();

        DatabaseReference thisUserRef = getDatabaseReference().child(USERS).child(mThisPlayer_GPGId);
        registerReferenceListener(thisUserRef, new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("AIF_SIGNIN", "loadUserDataFromDatabase  User load onCancelled", databaseError.toException());
                if (!silent) {
                    onFirebaseAccountDeleteFailure();
                }
                // A failed read also signs out fully, without a new sign-in.
                signOut(false);
            }

            public void onDataChange(DataSnapshot dataSnapshot) {
                mMultiplayerUser_Temp = dataSnapshot.getValue(MultiplayerUser.class);

                if (mMultiplayerUser_Temp != null) {
                    getDatabaseReference().child(TOKENS).child(mThisPlayer_GPGId).removeValue();

                } else {
                    mUserInDatabase = false;
                    removeAllReferenceListeners();
                    deleteFirebaseUser(silent);
                }
            }
        });
    }

    /**
     * Does nothing, with no callbacks, when there is no Firebase user. silent is passed on as
     * resignIn, so a silent deletion reopens the sign-in screen after the Google sign-out, while a
     * reported one leaves the user signed out.
     */
    protected void deleteFirebaseUser(final boolean silent) {
        if (mFirebaseUser != null) {
            mFirebaseUser.delete()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (!silent) {
                                if (task.isSuccessful()) {
                                    onFirebaseAccountDeleteSuccess();
                                } else {
                                    onFirebaseAccountDeleteFailure();
                                }
                            }
                            removeAllReferenceListeners();
                            signOut(silent);
                        }
                    });
        }
    }

    /**
     * All three conditions must hold: a Google account is stored, the build is supported, and a
     * Firebase user exists.
     */
    public boolean isSignedIntoFirebase(){
        if (isSignedIn() && mFirebaseUser != null && mGoogleSignInAccount != null) {
            return true;
        }
        return false;
    }

    public boolean isSignedIntoGoogleButNotFirebase(){
        if (isSignedIn() && mFirebaseUser == null && mGoogleSignInAccount != null) {
            return true;
        }
        return false;
    }

    /**
     * The result depends only on whether an account is stored.
     */
    protected boolean isSignedIn() {
        // Unsupported builds report not signed in even when an account has been stored.
        if (!this.isGoogleCompatible()) {
            return false;
        }

        if (mGoogleSignInAccount != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the last signed-in account rather than mGoogleSignInAccount, and attaches no failure
     * listener, so a failed intent request opens nothing. onActivityResult ignores RC_UNUSED.
     */
    protected void showAchievements() {
        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_UNUSED);
                    }
                });
    }

    protected void showAllLeaderboards() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_UNUSED);
                    }
                });
    }

    protected void showLeaderboard(String leaderboard) {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).getLeaderboardIntent(leaderboard)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_UNUSED);
                    }
                });
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the next lifecycle step.
     */
    protected void saveConnectOnStartSetting() {
        SharedPreferences.Editor gpg = getSharedPreferences("GOOGLE_PLAY_GAMES_2", MODE_PRIVATE).edit();
        gpg.putBoolean("mConnectOnStart", mConnectOnStart);

        gpg.commit();
    }

    /**
     * Writes every slot. Putting null removes the key, so for example two ids fill slots 0 and 1
     * and clear slot 2 from an earlier, longer list.
     */
    protected void saveRecentPlayers() {
        SharedPreferences.Editor gpg = getSharedPreferences("GOOGLE_PLAY_GAMES_2", MODE_PRIVATE).edit();

        for (int c = MAX_RECENT_OPPONENTS - 1; c >= 0; c--) {
            if (c < mRecentPlayers_Ids.size()) {
                gpg.putString("mRecentPlayers_Ids_" + String.valueOf(c), mRecentPlayers_Ids.get(c));
            } else {
                gpg.putString("mRecentPlayers_Ids_" + String.valueOf(c), null);
            }
        }

        gpg.commit();
    }

    /**
     * Missing slots are skipped and order is kept, so stored slots 0 and 2 load as a list of two.
     */
    protected void loadRecentPlayers() {
        SharedPreferences gpg = getSharedPreferences("GOOGLE_PLAY_GAMES_2", MODE_PRIVATE);
        mRecentPlayers_Ids.clear();
        for (int c = 0; c < MAX_RECENT_OPPONENTS; c++) {
            String id = gpg.getString("mRecentPlayers_Ids_" + String.valueOf(c), null);
            if (id != null) {
                mRecentPlayers_Ids.add(id);
            }
        }
    }

    /**
     * Fills the player list with nulls first so that the asynchronous results, which can arrive in
     * any order, can be set by index. An entry stays null until its player loads, and stays null
     * if the load never succeeds.
     */
    public void loadOpponentPlayersFromRecent() {
        if (mRecentPlayers_Ids == null) {
            return;
        }
        if (mRecentPlayers_Ids.size() == 0) {
            return;
        }

        mRecentPlayers_Players.clear();

        for (int c = 0; c < mRecentPlayers_Ids.size(); c++) {
            mRecentPlayers_Players.add(null);
        }

        int index = 0;
        for (String playerID : mRecentPlayers_Ids) {
            final int indexToPutIt = index;
            mPlayersClient.loadPlayer(playerID).
                    addOnSuccessListener(
                            new OnSuccessListener<AnnotatedData<Player>>() {
                                @Override
                                public void onSuccess(AnnotatedData<Player> playerAnnotatedData) {
                                    Player player = playerAnnotatedData.get().freeze();
                                    mRecentPlayers_Players.set(indexToPutIt, player);
                                }
                            });
            index++;
        }
    }

    /**
     * Each key of the invite map is loaded as a player; ids already in mInvitePlayers, including
     * ones that failed earlier, are skipped.
     */
    public void loadOpponentPlayersFromInvites() {
        if (mMultiplayerInviteList != null) {
            if (mMultiplayerInviteList.i != null) {
                for (HashMap.Entry<String, MultiplayerInvite> entry : mMultiplayerInviteList.i.entrySet()) {
                    final String invitePLayer_ID = entry.getKey();
                    loadPlayerToHashMap(mInvitePlayers, invitePLayer_ID);
                }
            }
        }
    }

    /**
     * Returns true when it set an image or started loading one. It returns false for a null
     * player, for a view that already has a drawable when forceReload is false, for the signed-in
     * player with no cached icon, and for a player with no icon URI.
     */
    public boolean loadPlayerProfileIconToView(final ImageView viewToUpdate, Player player, boolean forceReload, boolean extraOption) {
        if (player == null) {
            return false;
        }

        Drawable currentDrawable = viewToUpdate.getDrawable();
        String gpgID = player.getPlayerId();

        if (currentDrawable == null || forceReload) {
            // Compares identity, so only the exact mThisPlayer instance uses the own-icon path.
            if (player == mThisPlayer) {
                // the signed in account no longer matches this player
                if (mThisPlayer_GPGId != null && !mThisPlayer_GPGId.equals(mThisPlayer.getPlayerId())) {
                    viewToUpdate.setImageDrawable(null);
                    return true;
                }

                if (mThisPlayerImage != null) {
                    // Each view gets its own mutated copy from the constant state, so changes made
                    // to one view's drawable do not reach the cached one.
                    viewToUpdate.setImageDrawable(mThisPlayerImage.getConstantState().newDrawable().mutate());
                    return true;
                }
            } else if (mPlayerImages.get(gpgID) != null) {
                Drawable cachedImage = mPlayerImages.get(gpgID);
                if (cachedImage != null) {
                    viewToUpdate.setImageDrawable(cachedImage.getConstantState().newDrawable().mutate());
                    return true;
                }
            } else {
                Uri uri = player.getIconImageUri();
                final String playerID = player.getPlayerId();
                if (uri != null) {
                    mImageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(Uri loadedUri, Drawable drawable, boolean isRequestedDrawable) {
                            if (!isRequestedDrawable) {
                                Log.e("Multiplayer", "player image wasn't loaded");
                            }
                            if (drawable != null) {
                                // Loaded icons are cached by player id, so later calls for the
                                // same player take the cache branch.
                                mPlayerImages.put(playerID, drawable);
                                viewToUpdate.setImageDrawable(drawable.getConstantState().newDrawable().mutate());
                            }
                        }
                    }, uri);
                    // Returns before the image arrives; the callback sets the view later, whatever
                    // that view shows by then.
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Any existing key, even one mapped to null after a failure, blocks a reload. Both return
     * paths give false; callers learn of the result through onUserDataUpdated.
     */
    public boolean loadPlayerToHashMap(final HashMap<String, Player> map, final String playerID) {
        if (map.containsKey(playerID)){
            //do nothing
            return false;
        }

        mPlayersClient.loadPlayer(playerID)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<Player>>() {
                    @Override
                    public void onSuccess(AnnotatedData<Player> playerAnnotatedData) {
                        Player opponent = playerAnnotatedData.get().freeze();
                        // The map is filled before the hooks run, so onUserDataUpdated and
                        // playerJoinedDuringGameplay can already read the new player.
                        map.put(opponent.getPlayerId(), opponent);
                        onUserDataUpdated();
                        playerJoinedDuringGameplay(null, opponent.getPlayerId());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("Multiplayer", "Error while loading player.", e);
                        // The failed id is stored as null, so it is never requested again, and the
                        // hooks still run so waiting UI can move on.
                        map.put(playerID, null);
                        onUserDataUpdated();
                        playerJoinedDuringGameplay(null, playerID);
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        // Cancellation stores null and calls onUserDataUpdated, but not
                        // playerJoinedDuringGameplay.
                        Log.e("Multiplayer", "loadPlayerToHashMap onCanceled");
                        map.put(playerID, null);
                        onUserDataUpdated();
                    }
                });

        return false;
    }

    public void playerJoinedDuringGameplay(String playerID, String playerGPGID){

    }

    /**
     * Returns false when nothing is registered for the path, so calling it twice is harmless.
     */
    public boolean removeReferenceListener(DatabaseReference dbRef) {
        if (mReferencesWithListeners.containsKey(dbRef)) {
            ValueEventListener listener = mReferencesWithListeners.get(dbRef);
            dbRef.removeEventListener(listener);
            mReferencesWithListeners.remove(dbRef);
            return true;
        } else {
            return false;
        }
    }

    /**
     * At most one listener per path: a second call returns false and the new listener is never
     * attached.
     */
    public boolean registerReferenceListener(DatabaseReference dbRef, ValueEventListener listener) {

        if (!mReferencesWithListeners.containsKey(dbRef)) {
            mReferencesWithListeners.put(dbRef, listener);
            dbRef.addValueEventListener(listener);
            return true;
        } else {
            return false;
        }
    }

    public void removeAllReferenceListeners() {
        // Detaches each listener and then empties the registry in one step.
        for (HashMap.Entry<DatabaseReference, ValueEventListener> entry : mReferencesWithListeners.entrySet()) {
            DatabaseReference dbRef = entry.getKey();
            ValueEventListener listener = entry.getValue();
            dbRef.removeEventListener(listener);
        }
        mReferencesWithListeners.clear();
    }

    /**
     * Saves the token-changed flag together with the language and its upload flag.
     */
    protected void saveMultiplayerToken() {
        SharedPreferences.Editor gpg = getSharedPreferences("GOOGLE_PLAY_GAMES_2", MODE_PRIVATE).edit();
        gpg.putBoolean("mMultiplayerTokenChanged", mMultiplayerTokenChanged);
        gpg.putString("mDeviceLanguage", mDeviceLanguage);
        gpg.putBoolean("mDeviceLanguageNeedsToBeSubmittedDatabase", mDeviceLanguageNeedsToBeSubmittedDatabase);

        gpg.commit();
    }

    protected void saveMultiplayerFlags() {
        SharedPreferences.Editor gpg = getSharedPreferences("GOOGLE_PLAY_GAMES_2", MODE_PRIVATE).edit();
        gpg.putInt("mOnlineMultiplayerEnabled", mOnlineMultiplayerEnabled);
        gpg.commit();
    }

    /**
     * Returns the same root reference on every call.
     */
    public DatabaseReference getDatabaseReference() {
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance().getReference();
        }

        return mDatabase;
    }

    /**
     * Writes the server timestamp placeholder to "lo" whenever it is called while signed in; the
     * database stores it as the current time.
     */
    public void updateMultiplayerLastOnline() {
        if (isSignedIntoFirebase() && mThisPlayer_GPGId != null) {
            DatabaseReference thisUserLastOnline = getDatabaseReference().child(USERS).child(mThisPlayer_GPGId).child("lo");
            thisUserLastOnline.setValue(ServerValue.TIMESTAMP);
        }
    }

    public DatabaseReference getMatchReference(String matchID){
        // "g" is the same segment as GAMES, so match data lives under GAMES/<matchId>.
        DatabaseReference thisUsersGames = getDatabaseReference().child("g");
        thisUsersGames = thisUsersGames.child(matchID);
        return thisUsersGames;
    }

    /**
     * Default follow-up once the user node exists: listen for invites, then let the subclass load
     * matches.
     */
    public void loadOtherDatabaseData_Specific() {
        loadUserInvitesFromDatabase();
        loadMatchesForUser_Specific();
    }

    public void addServerTimerDelayListener() {
        // ".info/serverTimeOffset" is a special path in the Firebase Realtime Database that
        // reports the client's clock offset, in milliseconds, without reading stored data.
        DatabaseReference offsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");
        registerReferenceListener(offsetRef, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                double offset = dataSnapshot.getValue(double.class);
                mServerTimeOffset = offset;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Overwrites the whole user node with a new MultiplayerUser built from the Firebase display
     * name. The value listener set up in loadUserDataFromDatabase then fires again and finds the
     * user.
     */
    public void createUserInDatabase() {
        Log.d("AIF_SIGNIN", "createUserInDatabase");
        String username = mFirebaseUser.getDisplayName();
        MultiplayerUser user = new MultiplayerUser(username, 1000);
        getDatabaseReference().child(USERS).child(mThisPlayer_GPGId).setValue(user);
    }

    /**
     * With fromSignIn, an undecided multiplayer flag is sent to
     * checkForEmptyMatchList_BeforeSignIn instead; otherwise the UI is told, the token is
     * uploaded, and the user node is watched until it exists.
     */
    public void loadUserDataFromDatabase(boolean fromSignIn) {
        Log.d("AIF_SIGNIN", "loadUserDataFromDatabase");
        if (mThisPlayer_GPGId == null){
            return;
        }
        if (fromSignIn){
            if (mOnlineMultiplayerEnabled == -1){
                checkForEmptyMatchList_BeforeSignIn();
                return;
            }
            updateUIAfterFirebaseSignIn(true);
            sendFirebaseTokenToDatabase();
        }

        addServerTimerDelayListener();

        // Reset on each call, so each call allows its own set of create attempts.
        mCreateUserAttempts = 0;

        DatabaseReference thisUserRef = getDatabaseReference().child(USERS).child(mThisPlayer_GPGId);
        registerReferenceListener(thisUserRef, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // registerDatabaseDownload returns 0 until a count of 10 is reached within the
                // window, so this test is true only from the tenth change in 10 seconds onward.
                if (registerDatabaseDownload("loadUserDataFromDatabase") > 5){
                    if (mMultiplayerUser_Temp == null){
                        sendDatabaseDownloadAlert("loadUser_UserNull", 1);
                    } else {
                        sendDatabaseDownloadAlert("loadUser_UserExists", 1);
                    }
                }

                mMultiplayerUser_Temp = dataSnapshot.getValue(MultiplayerUser.class);

                if (mMultiplayerUser_Temp != null) {
                    Log.d("AIF_SIGNIN", "User Listener  Data Changed");

                    // Runs only on the first snapshot that finds the user: it copies a changed
                    // display name into the node and stamps "lo" with the server time.
                    if (!mUserInDatabase) {
                        if (mFirebaseUser != null) {
                            String username = mFirebaseUser.getDisplayName();
                            if (mMultiplayerUser_Temp.n != null) {
                                if (!mMultiplayerUser_Temp.n.equals(username)) {
                                    getDatabaseReference().child(USERS).child(mThisPlayer_GPGId).child("n").setValue(username);
                                }
                            }
                        }

                        //update last online
                        getDatabaseReference().child(USERS).child(mThisPlayer_GPGId).child("lo").setValue(ServerValue.TIMESTAMP);
                    }

                    // The flag is set before createMatchListListener, which does nothing while it
                    // is false. The user listener is then removed because the node has been found.
                    mUserInDatabase = true;
                    loadOtherDatabaseData_Specific();
                    removeReferenceListener(getDatabaseReference().child(USERS).child(mThisPlayer_GPGId));
                    createMatchListListener();

                } else {
                    Log.d("AIF_SIGNIN", "User Listener  User doesn't exist in database");

                    // Example: attempts 0, 1, 2 and 3 each write a new user, making four writes,
                    // and the fifth empty snapshot detaches the listener instead.
                    if (mCreateUserAttempts > 3) {
                        removeReferenceListener(getDatabaseReference().child(USERS).child(mThisPlayer_GPGId));
                    } else {
                        mCreateUserAttempts++;
                        mUserInDatabase = false;
                        createUserInDatabase();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("AIF_SIGNIN", "loadUserDataFromDatabase  User load onCancelled", databaseError.toException());
                if (onMultiplayerUserListenerCancelled_ShowMessage()) {
                    // Text Translation
                    if (databaseError.getCode() != DatabaseError.DISCONNECTED) {
                        showErrorDialog("Multiplayer Error", "USER_" + String.valueOf(databaseError.getCode()));
                    } else {
                        showErrorDialog("Multiplayer Disconnected", "USER_" + String.valueOf(databaseError.getCode()));
                    }
                }
                if (databaseError.getCode() == DatabaseError.PERMISSION_DENIED){
                    removeReferenceListener(getDatabaseReference().child(USERS).child(mThisPlayer_GPGId));
                }
            }
        });
    }

    /**
     * Counts calls per location within a window of DOWNLOAD_CHECK_TIME_INTERVAL milliseconds.
     * Example: first call at t=0 gives count 1; the ninth call after it, before 10000 ms, gives
     * 10, which sends an alert and returns 10; later calls in the window return 11, 12 and so on;
     * a call after 10000 ms starts a new window at 1 and returns 0.
     */
    public int registerDatabaseDownload(String location) {
        // uptimeMillis does not count deep sleep, so time spent asleep does not close a window.
        long timeNow = SystemClock.uptimeMillis();

        if (mDownloadCounter.containsKey(location)) {
            long lastTime = mDownloadTime.get(location);
            if ((timeNow - lastTime) > DOWNLOAD_CHECK_TIME_INTERVAL) {
                mDownloadCounter.put(location, 1);
                mDownloadTime.put(location, timeNow);
            } else {
                int count = mDownloadCounter.get(location) + 1;
                mDownloadCounter.put(location, count);

                if (count >= 10) {
                    // downloaded at least 10 times within
                    // DOWNLOAD_CHECK_TIME_INTERVAL milliseconds
                    sendDatabaseDownloadAlert(location, count);
                    return count;
                }
            }
        } else {
            mDownloadCounter.put(location, 1);
            mDownloadTime.put(location, timeNow);
        }

        return 0;
    }

    public void onFirebaseAccountDeleteSuccess() {
    }

    public void onFirebaseAccountDeleteFailure() {
    }

    /**
     * createInviteInDatabase writes under INVITES/<opponent>/INVITES/<sender>, so invites to this
     * player arrive below the node watched here.
     */
    public void loadUserInvitesFromDatabase() {
        if (mThisPlayer_GPGId == null){
            return;
        }
        DatabaseReference thisUsersInvites = getDatabaseReference().child(INVITES).child(mThisPlayer_GPGId);

        registerReferenceListener(thisUsersInvites, new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                registerDatabaseDownload("loadUserInvitesFromDatabase");
                Log.d("AIF_SIGNIN", "Invites Listener  Invites changed");
                mMultiplayerInviteList = dataSnapshot.getValue(MultiplayerInviteList.class);
                loadOpponentPlayersFromInvites();
                // The UI refresh is held back while the subclass reports match data still loading.
                if (!getStillLoadingMatchData()) {
                    onUserDataUpdated();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("AIF_SIGNIN", "Invites Listener  Invites load onCancelled", databaseError.toException());
            }
        });
    }

    public void sendDatabaseDownloadAlert(final String location, final int count){

    }

    public void loadMatchesForUser_Specific(){

    }

    public boolean getStillLoadingMatchData(){
        return false;
    }

    /**
     * Moves an opponent to the front of the list, keeping at most three. Example: [A,B,C] plus D
     * drops C and gives [D,A,B]; adding B then gives [B,D,A]. The list is only saved in onDestroy.
     */
    public void addRecentPlayerToList(Player opponent) {
        if (opponent == null) {
            return;
        }
        String gpgID = opponent.getPlayerId();
        if (mRecentPlayers_Ids.contains(gpgID)) {
            int currentSlot = mRecentPlayers_Ids.indexOf(gpgID);
            mRecentPlayers_Ids.remove(currentSlot);
            mRecentPlayers_Players.remove(currentSlot);
        } else if (mRecentPlayers_Ids.size() >= MAX_RECENT_OPPONENTS) {
            mRecentPlayers_Ids.remove(MAX_RECENT_OPPONENTS - 1);
            mRecentPlayers_Players.remove(MAX_RECENT_OPPONENTS - 1);
        }

        mRecentPlayers_Ids.add(0, gpgID);
        mRecentPlayers_Players.add(0, opponent);
    }

    /**
     * The chosen player comes back through onActivityResult under RC_SEARCH_PLAYERS.
     */
    public void searchPlayer() {
        mPlayersClient.getPlayerSearchIntent().addOnCompleteListener(
                new OnCompleteListener<Intent>() {
                    public void onComplete(@NonNull Task<Intent> task) {
                        // the request failed or no intent returned, nothing to start
                        Intent intent = task.isSuccessful() ? task.getResult() : null;
                        if (intent == null) {
                            return;
                        }
                        startActivityForResult(intent, RC_SEARCH_PLAYERS);
                    }
                }
        );
    }

    /**
     * Handles local "NewToken" broadcasts: the token is uploaded now when signed into Firebase,
     * and otherwise the change is recorded and persisted.
     */
    private BroadcastReceiver mTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isSignedIntoFirebase() && mThisPlayer_GPGId != null) {
                sendFirebaseTokenToDatabase();
            } else {
                mMultiplayerTokenChanged = true;
                saveMultiplayerToken();
            }
        }
    };

    public void sendFirebaseTokenToDatabase() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // Sign-in is checked again inside the callback because it may have changed while
                // the token was being fetched.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                if (isSignedIntoFirebase() && mThisPlayer_GPGId != null) {
                    // the messaging token of this device
                    String token = task.getResult();

                    getDatabaseReference().child(TOKENS).child(mThisPlayer_GPGId).child(LANGUAGE).setValue(mDeviceLanguage);
                    // Each token becomes a key whose value is the server time of the last upload,
                    // so sending the same token again only refreshes its time.
                    getDatabaseReference().child(TOKENS).child(mThisPlayer_GPGId).child(TOKENS).child(token).setValue(ServerValue.TIMESTAMP);

                    mMultiplayerTokenChanged = false;
                    mDeviceLanguageNeedsToBeSubmittedDatabase = false;
                    saveMultiplayerToken();
                }
            }
        });
    }

    /**
     * Loads the current player with forceReload set to true. On success it stores the player and
     * name, starts the icon load and, when asked, goes on to Firebase using mGoogleSignInAccount.
     * A failed task shows an error and signs out fully; a null player is only logged and the user
     * stays signed in.
     */
    public void getCurrentPlayerSignedIn(GoogleSignInAccount googleSignInAccount, final boolean firebaseSignIn) {
        mPlayersClient.getCurrentPlayer(true)
                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<Player>>() {
                    @Override
                    public void onComplete(@NonNull Task<AnnotatedData<Player>> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            Log.d("AIF_SIGNIN", "getCurrentPlayerSignedIn  Complete");
                            AnnotatedData<Player> currentPlayerAnnotatedData = task.getResult();
                            mThisPlayer = currentPlayerAnnotatedData.get();
                            if (mThisPlayer != null) {
                                mThisPlayerName = mThisPlayer.getDisplayName();
                                Log.d("AIF_SIGNIN", "getCurrentPlayerSignedIn  Player not null");
                                Uri uri = mThisPlayer.getIconImageUri();
                                mImageManager.loadImage(imageLoadListener, uri);
                                if (firebaseSignIn) {
                                    firebaseAuthWithPlayGames(mGoogleSignInAccount);
                                }
                            } else {
                                Log.w("AIF_SIGNIN", "getCurrentPlayerSignedIn  Player null");
                            }
                        } else {
                            if (task.getException() != null) {
                                showErrorDialog("Error Signing In With Google Play Games. Player data could not be retrieved.", task.getException().getMessage());
                            } else {
                                showErrorDialog("Error Signing In With Google Play Games. Player data could not be retrieved.", "0");
                            }

                            signOut(false);
                        }
                    }
                });
    }

    /**
     * push() makes a new unique key on the client. The match is added to the player's own list,
     * the subclass writes its data, and an invite is created; a match with no opponent is listed
     * in the open-match bucket under the creator's id.
     */
    public void createGameInDatabase(Player opponent){
        if (isSignedIntoFirebase() && mThisPlayer_GPGId != null) {
            DatabaseReference thisUsersGames = getDatabaseReference().child(GAMES);
            DatabaseReference gameReference = thisUsersGames.push();
            String key = gameReference.getKey();
            String opponentKey = null;
            DatabaseReference thisUsersGame = getDatabaseReference().child(USERS).child(mThisPlayer_GPGId).child(GAMES);
            thisUsersGame.child(key).setValue("1");
            addNewGameDataToDatabase(key, gameReference, mThisPlayer_GPGId, opponent);
            // createInviteInDatabase writes nothing for a null opponent, so open matches get no
            // invite.
            createInviteInDatabase(key, opponent);

            if (opponent != null) {
                opponentKey = opponent.getPlayerId();
            } else {
                getDatabaseReference().child(getOpenMatchBucketForNewMatch()).child(key).setValue(mThisPlayer_GPGId);
            }

            if (opponent != null) {
                // The opponent is cached so match screens can show them without loading them
                // again.
                if (!mAllMatchPlayers.containsKey(opponentKey)) {
                    mAllMatchPlayers.put(opponentKey, opponent);
                }
            }

        } else {
            Log.e("Multiplayer", "createGameInDatabase: Not Signed In");
        }
    }

    /**
     * Subclasses can return a different segment to put open matches in a separate pool.
     */
    public String getOpenMatchBucketForNewMatch(){
        return OPEN;
    }

    public void addNewGameDataToDatabase(String key, DatabaseReference gameReference, String username, Player opponent){
    }

    /**
     * The invite is stored under the opponent's id and keyed by the sender's id, so one sender has
     * at most one invite per opponent at a time.
     */
    public void createInviteInDatabase(String key, Player opponent){
        if (isSignedIntoFirebase() && mThisPlayer_GPGId != null) {
            if (opponent != null) {
                MultiplayerInvite_Sending mi = new MultiplayerInvite_Sending(key);
                DatabaseReference opponentInvites = getDatabaseReference().child(INVITES).child(opponent.getPlayerId());
                opponentInvites = opponentInvites.child(INVITES);
                opponentInvites.child(mThisPlayer_GPGId).setValue(mi);
            }
        } else {
            Log.e("Multiplayer", "createInviteInDatabase: Not Signed In");
        }
    }

    /**
     * Removing the id changes the GAMES list, which makes the createMatchListListener listener
     * rebuild mMultiplayerMatchList.
     */
    public void removeMatchFromPlayersList(String match_ID) {
        if (isSignedIntoFirebase() && mThisPlayer_GPGId != null) {
            getDatabaseReference().child(USERS).child(mThisPlayer_GPGId).child(GAMES).child(match_ID).removeValue();
        } else {
            Log.e("Multiplayer", "removeMatchFromPlayersList: Not Signed In");
        }
    }


    /**
     * The opponent id is only tested for null; it is not stored.
     */
    public void addMatchToThisPlayersList(String matchID, String oppenentGPGID) {
        if (isSignedIntoFirebase() && mThisPlayer_GPGId != null) {
            if (oppenentGPGID == null) {
                return;
            }
            getDatabaseReference().child(USERS).child(mThisPlayer_GPGId).child(GAMES).child(matchID).setValue("1");
        } else {
            Log.e("Multiplayer", "addMatchToThisPlayersList: Not Signed In");
        }
    }

    /**
     * key is the sender's player id, since createInviteInDatabase keys invites by sender.
     */
    public void deleteInviteInDatabase(String key){
        if (isSignedIntoFirebase() && mThisPlayer_GPGId != null) {
            DatabaseReference thisUserInvites = getDatabaseReference().child(INVITES).child(mThisPlayer_GPGId);
            thisUserInvites = thisUserInvites.child(INVITES);
            thisUserInvites = thisUserInvites.child(key);
            thisUserInvites.removeValue();
        } else {
            Log.e("Multiplayer", "deleteInviteInDatabase: Not Signed In");
        }
    }

    /**
     * Removes the whole match node without a sign-in check; the players' own GAMES lists are not
     * changed.
     */
    public void deleteMatchInDatabase(String key) {
        DatabaseReference thisUsersGame = getMatchReference(key);
        thisUsersGame.removeValue();
    }

    /**
     * Looks up the match reference and passes it to the subclass hook, which writes the change.
     */
    public void updateMatch_InviteAccepted(String match_ID){
        if (isSignedIntoFirebase() && mThisPlayer_GPGId != null) {
            DatabaseReference thisUsersGame = getMatchReference(match_ID);
            updateMatch_InviteAccepted_Specific(thisUsersGame);
        } else {
            Log.e("Multiplayer", "updateMatch_InviteAccepted: Not Signed In");
        }
    }

    public void updateMatch_InviteAccepted_Specific(DatabaseReference inviteReference){

    }

    /**
     * Looks up the match reference and passes it to the subclass hook, which writes the change.
     */
    public void updateMatch_InviteDeclined(String match_ID){
        if (isSignedIntoFirebase() && mThisPlayer_GPGId != null) {
            DatabaseReference thisUsersGame = getMatchReference(match_ID);
            updateMatch_InviteDeclined_Specific(thisUsersGame);
        } else {
            Log.e("Multiplayer", "updateMatch_InviteDeclined: Not Signed In");
        }
    }

    public void updateMatch_InviteDeclined_Specific(DatabaseReference inviteReference){

    }

}
