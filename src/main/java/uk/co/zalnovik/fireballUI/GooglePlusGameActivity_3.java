/*
 * Abstract activity that adds Google Play Games sign-in UI handling and turn-based multiplayer to
 * BaseGameActivity; subclasses fill in view IDs, string IDs, feature flags and game-specific hooks
 * by overriding stubs. A match can start from the inbox, the opponent picker or a quick match;
 * picker results come back through onActivityResult, and every match-creation result passes
 * through processResult and checkStatusCode before reaching updateMatch or startMatch. mMatch and
 * isDoingTurn are shared turn state: updateMatch stores the match, checkMatchStatus and the result
 * handlers clear or set isDoingTurn, and rematch and getNextParticipantId need mMatch to be set.
 * Set mMoveToAfterSignIn before sign-in to choose which Games screen onSignInSucceeded opens.
 */
package uk.co.zalnovik.fireballUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.example.games.basegameutils.HelperAPIs;

import java.util.ArrayList;

public abstract class GooglePlusGameActivity_3 extends BaseGameActivity implements OnInvitationReceivedListener, OnTurnBasedMatchUpdateReceivedListener {

  public static final int RC_RESOLVE = 5000;
  /**
   * Request code for the achievements and leaderboard screens; onActivityResult has no branch for
   * it, so only the superclass sees those results.
   */
  public static final int RC_UNUSED = 5001;

  /**
   * Passed as the duration argument of every Toast shown in this class.
   */
  static final int TOAST_DELAY = 2000;
  final static String TAG = "Multiplayer";

  /**
   * The two request codes below are the only ones onActivityResult routes itself.
   */
  static final int RC_SELECT_PLAYERS = 10000;
  static final int RC_LOOK_AT_MATCHES = 10001;

  /**
   * Current match: updateMatch stores it, rematch clears it, and getNextParticipantId dereferences
   * it without a null check.
   */
  public TurnBasedMatch mMatch;
  /**
   * True only while the stored match is at this player's turn; status checks, cancel, leave and
   * rematch reset it to false.
   */
  public boolean isDoingTurn = false;
  /**
   * isYourMultiplayerTurn returns false unless this is set; nothing in this class sets it, so
   * subclasses must.
   */
  protected boolean mMultiplayer = false;
  protected String mNetworkMessage = null;
  protected boolean mRecapMoveInProgress = false;

  /**
   * Caches a passed compatibility check; a failed check is not cached, so it is repeated on each
   * call.
   */
  protected boolean googlePlusCompatible = false;
  /**
   * Consulted only when not signed in: a signed-in player counts as switched on whatever this
   * holds.
   */
  protected boolean googlePlusSwitchedOff = false;
  
  /**
   * Leaderboard ID opened after sign-in when mMoveToAfterSignIn is 3.
   */
  public String mMoveToAfterSignIn_specific;

  /**
   * Holds only the most recent dialog; each showWarning replaces the reference without dismissing
   * the earlier one.
   */
  private AlertDialog mAlertDialog;
  /**
   * UsesMultiplayer gates listener registration, and UsesCloudSave gates loadFromCloud, both in
   * onSignInSucceeded.
   */
  public abstract boolean UsesMultiplayer();
  public abstract boolean UsesCloudSave();
  // Amazon builds never use Google Plus
  public abstract boolean IsAmazonVersion();

  /**
   * Amazon builds always get false; otherwise the result is true once the OS is Gingerbread or
   * later, and that answer is then cached in googlePlusCompatible.
   */
  @Override
  protected boolean isGooglePlusCompatible() {
    boolean result = false;
    if (!IsAmazonVersion()) {
      if (googlePlusCompatible) result = true;
      else {
        // require 2.3 and up for G+
        if (HelperAPIs.getAndroidVersion() >= android.os.Build.VERSION_CODES.GINGERBREAD) {
          googlePlusCompatible = true;
          result = true;
        }
      }
    }
    return (result);
  }

  /**
   * Example: compatible, not signed in and switched off gives false; compatible and signed in
   * gives true even when switched off; incompatible always gives false.
   */
  protected boolean isGooglePlusSwitchedOn() {
    boolean result = false;
    if (isGooglePlusCompatible()) {
      if (isSignedIn()) {
        result = true;
      }
      else {
        if (!googlePlusSwitchedOff) {
          result = true;
        }
      }
    }
    return (result);
  }

  public GooglePlusGameActivity_3() {
    super(1);
  }

  public GooglePlusGameActivity_3(int requestedClients) {
    super(requestedClients);
  }

  public void startGame() {
    // Stub; override if needed
  }

  public void loadFromCloud() {
    // Called from onSignInSucceeded if UsesCloudSave; override to implement
  }

  public void saveGameBeforeLogin() {
    // Stub; override if you want to do any saving before logging in/ out
  }

  /**
   * Returns null unless overridden, so callers must handle a null builder.
   */
  public RoomConfig.Builder makeBasicRoomConfigBuilder() {
    // Stub; override if needed
    return null;
  }

  public void processGoogleLogging() {
    // If you implement a logging function, override this
  }

  public OnInvitationReceivedListener getOnInvitationReceivedListener() {
    // Stub; return a listener if multiplayer is implemented
    return null;
  }

  public void onStateLoaded(int AStatusCode, int AStateKey, byte[] aState) {
    // Stub; override if UsesCloudSave
  }
  
  /**
   * Returns null by default; override it to choose which data wins when local and server saves
   * differ.
   */
  public byte[] onStateConflict(byte[] aLocalData, byte[] aServerData) {
    // Stub; override if UsesCloudSave
    return(null);
  }
  

  // Call this when you want to start the base match selector
  public void onCheckGamesClicked() {
    // The chosen match comes back in onActivityResult under RC_LOOK_AT_MATCHES.
    Intent intent = Games.TurnBasedMultiplayer.getInboxIntent(getApiClient());
    startActivityForResult(intent, RC_LOOK_AT_MATCHES);
    Log.d(TAG, "onCheckGamesClicked");
  }

  // Call this when you want to start a new match
  public void onStartMatchClicked() {
    // Asks for exactly one opponent (minimum and maximum 1); the last argument allows automatch in
    // the picker.
    Intent intent = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(getApiClient(), 1, 1, true);
    startActivityForResult(intent, RC_SELECT_PLAYERS);
    Log.d(TAG, "onStartMatchClicked");
  }

  // Call this when you want a quick match
  public void onQuickMatchClicked() {
    // One auto-matched opponent (minimum and maximum 1) with exclusive bit mask 0, so no role
    // filtering.
    Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 1, 0);
    TurnBasedMatchConfig tbmc = TurnBasedMatchConfig.builder()
            .setAutoMatchCriteria(autoMatchCriteria).build();
    ResultCallback<TurnBasedMultiplayer.InitiateMatchResult> cb = new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
      @Override
      public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
        processResult(result);
      }
    };
    // The callback runs asynchronously; processResult then decides between updateMatch and
    // startMatch.
    Games.TurnBasedMultiplayer.createMatch(getApiClient(), tbmc).setResultCallback(cb);
    Log.d(TAG, "onQuickMatchClicked");
  }

  /**
   * super runs first so BaseGameActivity sees every result, including the sign-in resolution
   * results it handles itself.
   */
  @Override
  public void onActivityResult(int request, int response, Intent data) {
    super.onActivityResult(request, response, data);

    if (request == RC_LOOK_AT_MATCHES) {
      // Returning from the 'Select Match' dialog
      if (response == Activity.RESULT_OK) {
        // On RESULT_OK the intent is used without a null check; a null match is logged but not
        // passed on.
        TurnBasedMatch match = data.getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);
        if (match != null) {
          // aAfterSelection true tells updateMatch_Specific that the match came from the inbox.
          updateMatch(match, true);
        }
        Log.d(TAG, "onActivityResult RC_LOOK_AT_MATCHES = " + match);
      }
    }
    else if (request == RC_SELECT_PLAYERS) {
      // Returning from 'Select players to Invite' dialog
      if (response != Activity.RESULT_OK) {
        // user canceled
        return;
      }
      // get the invitee list
      final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
      // get automatch criteria
      Bundle autoMatchCriteria = null;
      // Both default to 0 when the picker sent no automatch extras.
      int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
      int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
      // Criteria stay null unless automatch was requested; e.g. min 1 and max 1 adds one
      // auto-matched player alongside the invitees.
      if (minAutoMatchPlayers > 0) {
        autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
      }
      // create the match
      TurnBasedMatchConfig tbmc = TurnBasedMatchConfig.builder()
              .addInvitedPlayers(invitees)
              .setAutoMatchCriteria(autoMatchCriteria)
              .build();
      Games.TurnBasedMultiplayer.createMatch(getApiClient(), tbmc).setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
        @Override
        public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
          processResult(result);
        }
      });
      Log.d(TAG, "onActivityResult RC_SELECT_PLAYERS");
    }
  }


  public void startMatch(TurnBasedMatch aMatch) {
    // Just implement this stub
  }

  public void rematch() {
    // Needs mMatch to be non-null; the match ID is read before mMatch is cleared below.
    Games.TurnBasedMultiplayer.rematch(getApiClient(), mMatch.getMatchId()).setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
      @Override
      public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
        processResult(result);
      }
    });
    // Cleared before the callback arrives, so mMatch stays null until processResult's updateMatch
    // or a startMatch override supplies the new match.
    mMatch = null;
    isDoingTurn = false;
    Log.d(TAG, "rematch");
  }

  /**
   * -1 means no screen; 1, 2 and 3 select a screen as listed in onSignInSucceeded, which resets
   * this to -1 after each sign-in.
   */
  public int mMoveToAfterSignIn = -1;
  
  
  /**
   * Needs mMatch set and the current player among its participants. Example with [p0, p1]: for p0
   * the index is 1, so p1 is returned; for p1 the index is 2, equal to the size, so p0 is returned
   * when no automatch slots remain, otherwise null.
   */
  public String getNextParticipantId() {

    String playerId = Games.Players.getCurrentPlayerId(getApiClient());
    String myParticipantId = mMatch.getParticipantId(playerId);

    ArrayList<String> participantIds = mMatch.getParticipantIds();

    int desiredIndex = -1;

    for (int i = 0; i < participantIds.size(); i++) {
      if (participantIds.get(i).equals(myParticipantId)) {
        desiredIndex = i + 1;
      }
    }

    if (desiredIndex < participantIds.size()) {
      return participantIds.get(desiredIndex);
    }

    if (mMatch.getAvailableAutoMatchSlots() <= 0) {
      // You've run out of automatch slots, so we start over.
      return participantIds.get(0);
    } else {
      // You have not yet fully automatched, so null will find a new
      // person to play against.
      return null;
    }
  }
  
  /**
   * aPlayer indexes the participant list; returns null when there is no match or the index is past
   * the end.
   */
  public String getMultiplayerPlayerName(int aPlayer) {
    if(mMatch != null) {
      ArrayList<Participant> participants = mMatch.getParticipants();
      if(aPlayer <= (participants.size() - 1)) {
        Participant p = participants.get(aPlayer);
        return p.getDisplayName();
      }
    }
    return null;
  }
  
  /**
   * Besides reading isDoingTurn, this may show a warning dialog through checkMatchStatus.
   */
  public boolean isYourMultiplayerTurn() {
    if(mMatch != null && mMultiplayer) {
      if(checkMatchStatus(mMatch))
        return isDoingTurn;
      else
        return false;
    }
    else
      return false;
  }
  
  /**
   * Returns false, after showing a warning, if the match can't be played.
   */
  public boolean checkMatchStatus(TurnBasedMatch aMatch) {
    // Defaults to true: an active match, or any status not listed in the switch, passes with no
    // warning and leaves isDoingTurn untouched.
    boolean result = true;
    // Get all of the possible respective states for the match, and the
    // result
    // (win / loss / etc) if the state is complete.
    final int status = aMatch.getStatus();
    final int turnStatus = aMatch.getTurnStatus();

    switch (status) {
      case TurnBasedMatch.MATCH_STATUS_CANCELED:
        showWarning("Canceled!", "This game was canceled!");
        isDoingTurn = false;
        result = false;
        
        break;
      case TurnBasedMatch.MATCH_STATUS_EXPIRED:
        showWarning("Expired!", "This game is expired.  So sad!");
        isDoingTurn = false;
        result = false;
        
        break;
      case TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING:
        showWarning("Waiting for auto-match...", "We're still waiting for an automatch partner.");
        isDoingTurn = false;
        result = false;

        break;
      case TurnBasedMatch.MATCH_STATUS_COMPLETE:
        // A complete match returns false only when this player's turn is also complete.
        if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE) {
          showWarning("Complete!", "This game is over; someone finished it, and so did you!  There is nothing to be done.");
          isDoingTurn = false;
          result = false;
          break;
        }

        // The match can still be finished by this player, so it stays playable.
        showWarning("Complete!", "This game is over; someone finished it!  You can only finish it now.");

        break;
      }
    
    return(result);
}
  
  /**
   * Game-specific hook; updateMatch calls it only for MY_TURN (aMyTurn true) and THEIR_TURN
   * (aMyTurn false).
   */
  public void updateMatch_Specific(TurnBasedMatch match, boolean aMyTurn, boolean aAfterSelection) {
  }

  /**
   * Store the match, then update the game state with it.
   */
  public void updateMatch(TurnBasedMatch match, boolean aAfterSelection) {
    Log.d(TAG, "updateMatch");
    
    // Stored before the status check, so even an unplayable match becomes the current one.
    mMatch = match;
    if(checkMatchStatus(match)) {
      int turnStatus = match.getTurnStatus();
  
      // Turn statuses not listed here, such as a completed turn, leave isDoingTurn unchanged and
      // skip the hook.
      switch (turnStatus) {
        case TurnBasedMatch.MATCH_TURN_STATUS_INVITED:
          showWarning("Good inititative!", "Still waiting for invitations.\n\nBe patient!");
          isDoingTurn = false;
          
          break;
          
        case TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN:
          updateMatch_Specific(match, true, aAfterSelection);
          
          isDoingTurn = (match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);
          break;
  
        case TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN:
          showWarning("Alas...", "It's not your turn.");
          updateMatch_Specific(match, false, aAfterSelection);
          
          isDoingTurn = false;
          break;
      }
    }
  }


  /**
   * No match object is available here, so showErrorMessage receives null for it on failure.
   */
  private void processResult(TurnBasedMultiplayer.CancelMatchResult result) {
    Log.d(TAG, "TurnBasedMultiplayer.CancelMatchResult");
    final int status = result.getStatus().getStatusCode();
    if (!checkStatusCode(null, status)) {
      return;
    }
    isDoingTurn = false;
    showWarning("Match", "This match is canceled.  All other players will have their game ended.");
  }

  /**
   * A match that already carries data is treated as in progress and goes to updateMatch; one
   * without data goes to startMatch for setup.
   */
  private void processResult(TurnBasedMultiplayer.InitiateMatchResult result) {
    Log.d(TAG, "TurnBasedMultiplayer.InitiateMatchResult");
    TurnBasedMatch match = result.getMatch();
    final int status = result.getStatus().getStatusCode();
    // Status 5 counts as success here, so a deferred creation still proceeds to the data check.
    if (!checkStatusCode(match, status)) {
      return;
    }
    
    if (match.getData() != null) {
      updateMatch(match, false);
      return;
    }

    startMatch(match);
  }

  private void processResult(TurnBasedMultiplayer.LeaveMatchResult result) {
    Log.d(TAG, "TurnBasedMultiplayer.LeaveMatchResult");
    final TurnBasedMatch match = result.getMatch();
    if (!checkStatusCode(match, result.getStatus().getStatusCode())) {
      return;
    }
    isDoingTurn = false;
    showWarning("Left", "You've left this match.");
  }

  /**
   * When the turn has passed to someone else, this only clears isDoingTurn and shows nothing; the
   * match is reloaded only when it is this player's turn.
   */
  public void processResult(TurnBasedMultiplayer.UpdateMatchResult result) {

    Log.d(TAG, "TurnBasedMultiplayer.UpdateMatchResult");
    TurnBasedMatch match = result.getMatch();
    if (!checkStatusCode(match, result.getStatus().getStatusCode())) {
      return;
    }
    isDoingTurn = (match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);
    if (isDoingTurn) {
      updateMatch(match, false);
      return;
    }
  }

  @Override
  public void onInvitationReceived(Invitation invitation) {
    Log.d(TAG, "onInvitationReceived");
    Toast toast = Toast.makeText(this, "An invitation has arrived from " + invitation.getInviter().getDisplayName(), TOAST_DELAY);
    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    toast.show();
  }

  @Override
  public void onInvitationRemoved(String invitationId) {
    Log.d(TAG, "onInvitationRemoved");
    Toast toast = Toast.makeText(this, "An invitation was removed.", TOAST_DELAY);
    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    toast.show();
  }

  /**
   * aAfterSelection is false because the update was pushed by the service, not picked from the
   * inbox.
   */
  @Override
  public void onTurnBasedMatchReceived(TurnBasedMatch match) {
    Log.d(TAG, "onTurnBasedMatchReceived");
    Toast toast = Toast.makeText(this, "A match was updated.", TOAST_DELAY);
    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    toast.show();
    updateMatch(match, false);
  }

  @Override
  public void onTurnBasedMatchRemoved(String matchId) {
    Log.d(TAG, "onTurnBasedMatchRemoved");
    Toast toast = Toast.makeText(this, "A match was removed.", TOAST_DELAY);
    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    toast.show();
  }

  /**
   * The default ignores the match and status code and shows only the text; override to act on
   * them.
   */
  public void showErrorMessage (TurnBasedMatch match, int statusCode, String aString) {
    showWarning("Warning", aString);
  }
  
  /**
   * Generic warning/information popup.
   */
  public void showWarning(String title, String message) {
    // Builds a new dialog on each call; it cannot be cancelled, so only OK dismisses it.
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    alertDialogBuilder.setTitle(title)
            .setMessage(message);

    alertDialogBuilder.setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // just close
      }
    });

    mAlertDialog = alertDialogBuilder.create();
    mAlertDialog.show();
  }


  // Returns false if something went wrong, showing an error message.
  private boolean checkStatusCode(TurnBasedMatch match, int statusCode) {
    // Only codes 0 and 5 return true; every other code shows an error and returns false.
    switch (statusCode) {
      case 0: // OK
        return true;
      case 5: // network error, operation deferred
        // This is OK; the action is stored and will be dealt with later.
        Toast toast = Toast.makeText(this, "Stored action for later.  (Please remove this toast before release.)", TOAST_DELAY);
          toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
          toast.show();
        return true;
      case 6: // network error, operation failed
        showErrorMessage(match, statusCode, "Network error: Operation failed");
        return false;
      case 1: // internal error
        showErrorMessage(match, statusCode, "Internal error");
        return false;
      case 2: // client reconnect required
        showErrorMessage(match, statusCode, "Games client reconnect required");
        return false;
      case 6001: // invitee not a trusted tester
        showErrorMessage(match, statusCode, "Anyone you invite must be a trusted tester");
        return false;
      case 6501: // inactive match
        showErrorMessage(match, statusCode, "This match is inactive.");
        return false;
      case 6505: // already rematched
       showErrorMessage(match, statusCode, "This rematch has already been started!");
        return false;
      case 6507: // locally modified
        showErrorMessage(match, statusCode, "This match has locally-modified data.  This operation cannot be performed until the match is sent to the server.");
        return false;
      default:
        showErrorMessage(match, statusCode, "Unexpected status");
        Log.d(TAG, "Did not have warning or string to deal with: "
                + statusCode);
    }

    // Reached only from the default branch, which has no return of its own.
    return false;
  }
  
  /**
   * -1 equals View.NO_ID, for which findViewById returns null, so the null checks below skip views
   * a subclass does not provide.
   */
  public int getGooglePlusText1_StringID() {
    // If you have a text to show when not signed in, override this
    return (-1);
  }
  
  public int getGooglePlusText2_StringID() {
    // If you have a text to show when signed in, override this
    return (-1);
  }
  
  public int getGooglePlusText_ViewID() {
    // If you have a text widget to hold text1 and text2, override this
    return (-1);
  }
  
  public int getSignInButton_ViewID() {
    // If you have a signin button, override this
    return (-1);
  }

  public int getSignOutButton_ViewID() {
    // If you have a signout button, override this
    return (-1);
  }
  
  public int getPlusOneButton_ViewID() {
    // If you have a plusone button, override this
    return (-1);
  }

  public int getSwitchOffButton_ViewID() {
    // If you have a switch-off checkbox for Google, override this
    return (-1);
  }

  /**
   * Does nothing when Google Plus is incompatible; otherwise it wires the listener, then sets view
   * visibility to match the current sign-in state, as the sign-in callbacks do. The font is
   * applied to the sign-out button and the text view, not to the sign-in button.
   */
  public void prepareSignInButtons(View.OnClickListener ocl, Typeface aFont, int aStyle) {

    if (isGooglePlusCompatible()) {
      if (findViewById(getSignInButton_ViewID()) != null) {
        findViewById(getSignInButton_ViewID()).setOnClickListener(ocl);
      }
      if (findViewById(getSignOutButton_ViewID()) != null) {
        findViewById(getSignOutButton_ViewID()).setOnClickListener(ocl);
        ((Button) findViewById(getSignOutButton_ViewID())).setTypeface(aFont, aStyle);
      }

      if (isSignedIn()) {
        if (findViewById(getGooglePlusText_ViewID()) != null) {
          ((TextView) findViewById(getGooglePlusText_ViewID())).setText(getGooglePlusText2_StringID());
          ((TextView) findViewById(getGooglePlusText_ViewID())).setTypeface(aFont, aStyle);
        }
        if (findViewById(getSignInButton_ViewID()) != null) {
          findViewById(getSignInButton_ViewID()).setVisibility(View.GONE);
        }
        if (findViewById(getSignOutButton_ViewID()) != null) {
          findViewById(getSignOutButton_ViewID()).setVisibility(View.VISIBLE);
        }
        if ((getPlusOneButton_ViewID() != -1) && (findViewById(getPlusOneButton_ViewID()) != null)) {
          findViewById(getPlusOneButton_ViewID()).setVisibility(View.VISIBLE);
        }
      }
      else {
        if (findViewById(getGooglePlusText_ViewID()) != null) {
          ((TextView) findViewById(getGooglePlusText_ViewID())).setText(getGooglePlusText1_StringID());
          ((TextView) findViewById(getGooglePlusText_ViewID())).setTypeface(aFont, aStyle);
        }
        if (findViewById(getSignInButton_ViewID()) != null) {
          findViewById(getSignInButton_ViewID()).setVisibility(View.VISIBLE);
        }
        if (findViewById(getSignOutButton_ViewID()) != null) {
          findViewById(getSignOutButton_ViewID()).setVisibility(View.GONE);
        }
        if (getPlusOneButton_ViewID() != -1) {
          if (findViewById(getPlusOneButton_ViewID()) != null)
            findViewById(getPlusOneButton_ViewID()).setVisibility(View.GONE);
        }
      }
    }
  }


  /**
   * Order: update views, run logging, open any requested Games screen, reset the request, register
   * listeners, then load cloud data.
   */
  @Override
  public void onSignInSucceeded() {
    
    // show sign-out button, hide the sign-in button
    if (findViewById(getGooglePlusText_ViewID()) != null) {
      ((TextView) findViewById(getGooglePlusText_ViewID())).setText(getGooglePlusText2_StringID());
    }
    if (findViewById(getSignInButton_ViewID()) != null) {
      findViewById(getSignInButton_ViewID()).setVisibility(View.GONE);
    }
    if (findViewById(getSignOutButton_ViewID()) != null) {
      findViewById(getSignOutButton_ViewID()).setVisibility(View.VISIBLE);
    }
    if ((getPlusOneButton_ViewID() != -1) && (findViewById(getPlusOneButton_ViewID()) != null)) {
      findViewById(getPlusOneButton_ViewID()).setVisibility(View.VISIBLE);
    }
    // The switch-off checkbox is greyed and disabled while signed in.
    if ((getSwitchOffButton_ViewID() != -1) && (findViewById(getSwitchOffButton_ViewID()) != null)) {
      ((CheckBox) findViewById(getSwitchOffButton_ViewID())).setTextColor(Color.GRAY);
      ((CheckBox) findViewById(getSwitchOffButton_ViewID())).setEnabled(false);
    }
    
    /* Process any app specific logging */
    processGoogleLogging();

    // 1 = achievements, 2 = all leaderboards, 3 = a specific leaderboard
    if (mMoveToAfterSignIn == 1) {
      // Each screen opens only if the client is still signed in; the result comes back under
      // RC_UNUSED.
      if (isSignedIn()) {
        startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), RC_UNUSED);
      }
    }
    else if (mMoveToAfterSignIn == 2) {
      if (isSignedIn()) {
        startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_UNUSED);
      }
    }
    else if (mMoveToAfterSignIn == 3) {
      if (isSignedIn()) {
        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), mMoveToAfterSignIn_specific), RC_UNUSED);
      }
    }
    // Reset for next time
    mMoveToAfterSignIn = -1;

    // register listener so we are notified if we receive an invitation to play
    // while we are in the game

    if (UsesMultiplayer()) {
      // Listeners are registered only here, so invitations and match updates arrive only after a
      // successful sign-in with UsesMultiplayer true.
      Games.Invitations.registerInvitationListener(getApiClient(), this);
      Games.TurnBasedMultiplayer.registerMatchUpdateListener(getApiClient(), this);
    }
    
    if(UsesCloudSave())
      loadFromCloud();
  }


  /**
   * Mirrors the not-signed-in branch of prepareSignInButtons, but sets no font and leaves the
   * switch-off checkbox as it is.
   */
  @Override
  public void onSignInFailed() {

    // Sign in has failed. So show the user the sign-in button
    // so they can try to sign in again.
    if (findViewById(getGooglePlusText_ViewID()) != null) {
      ((TextView) findViewById(getGooglePlusText_ViewID())).setText(getGooglePlusText1_StringID());
    }
    if (findViewById(getSignInButton_ViewID()) != null) {
      findViewById(getSignInButton_ViewID()).setVisibility(View.VISIBLE);
    }
    if (findViewById(getSignOutButton_ViewID()) != null) {
      findViewById(getSignOutButton_ViewID()).setVisibility(View.GONE);
    }
    if ((getPlusOneButton_ViewID() != -1) && (findViewById(getPlusOneButton_ViewID()) != null)) {
      findViewById(getPlusOneButton_ViewID()).setVisibility(View.GONE);
    }
  }
}
