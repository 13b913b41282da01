/*
 * Base activity that keeps a set of sign-in views in step with the sign-in state and runs a
 * turn-based multiplayer flow on top of BaseGameActivity. Game-specific behaviour is left to
 * overridable hooks, and most of them do nothing by default. onSignInSucceeded runs any action
 * queued in mMoveToAfterSignIn and then passes this activity to the multiplayer API. Match
 * requests go through the games API with a callback that hands each result to the processResult
 * overload for its type. Those overloads go through checkStatusCode and updateMultiplayerMatch,
 * and they share the stored match in mMatch and the isDoingTurn flag.
 */
package uk.co.zalnovik.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.j;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.d;
import com.google.android.gms.games.multiplayer.e;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.c;

import java.util.ArrayList;

/**
 * Subclasses must supply UsesCloudSave, UsesMultiplayer and IsAmazonVersion. Every other hook has
 * a default that does nothing or returns -1, 0, false or null, so a subclass overrides only what
 * its game needs.
 */
abstract public class GooglePlusGameActivity_3 extends BaseGameActivity implements d, com.google.android.gms.games.multiplayer.turnbased.a_2 {
	/**
	 * Turn flag. It is set true only from u() == 1 checks, in finishMatch, updateMultiplayerMatch,
	 * the processResult overloads and onActivityResult. Cancel, rematch, leave and the non-turn
	 * statuses clear it.
	 */
	public boolean isDoingTurn = false;
	protected String mNetworkMessage = null;
    protected boolean mRecapMoveInProgress = false;
    
	/**
	 * Cache for isGooglePlusCompatible: once it is true it stays true and the version check is
	 * skipped.
	 */
	protected boolean googlePlusCompatible = false;
	/**
	 * Read by isGooglePlusSwitchedOn, and it matters only while signed out; nothing in this class
	 * writes it.
	 */
	protected boolean googlePlusSwitchedOff = false;
    
    /**
     * Action to run when onSignInSucceeded fires, where 1 to 6 select one of its branches. It is
     * reset to -1 after every successful sign-in whether or not a branch ran, so it must be set
     * before sign-in starts.
     */
    public int mMoveToAfterSignIn = -1;
    /**
     * Extra argument, used only when mMoveToAfterSignIn is 3.
     */
    public String mMoveToAfterSignIn_specific;

    public abstract boolean UsesCloudSave();
    
    public void loadFromCloud() {
    	
	}
    
    public void saveGameBeforeLogin() {
    }

    /**
     * Passes 1 as the requested-clients value to BaseGameActivity.
     */
    public GooglePlusGameActivity_3() {
        super(1);
    }

    public GooglePlusGameActivity_3(int mRequestedClients){
        super(mRequestedClients);
    }

	public abstract boolean UsesMultiplayer();
    
	public abstract boolean IsAmazonVersion();
    
	//if there's no R.id resource id, return this
	public int getGooglePlusText_ViewID() {
		return -1;
	}
	public int getGooglePlusText1_StringID() {
		return -1;
	}
	public int getGooglePlusText2_StringID() {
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
	public int getSwitchOffButton_ViewID() {
		return -1;
	}
	
	/**
	 * Loaded from the asset on first use by prepareSignInButtons and reused after that; only the
	 * sign-in button is given this font.
	 */
	public Typeface mGoogleFont = null;
	
	/**
	 * Returns false whenever IsAmazonVersion() is true, even if the cache is already set.
	 * Otherwise it returns true once getAndroidVersion() reports 9 or higher, and stores that
	 * answer in googlePlusCompatible.
	 */
	@Override
	protected boolean isGooglePlusCompatible() {
		if (IsAmazonVersion()) {
			return false;
		}
		if (googlePlusCompatible) return true;
		if (HelperAPIs.getAndroidVersion() >= 9) {
			googlePlusCompatible = true;
			return true;
		}
		return false;
	}
	
	/**
	 * A signed-in user always gives true, even when googlePlusSwitchedOff is set. Compatible but
	 * signed out gives the inverse of googlePlusSwitchedOff, and incompatible gives false.
	 */
	protected boolean isGooglePlusSwitchedOn() {
		if (isGooglePlusCompatible()) {
			if (isSignedIn()) return true;
			else if (googlePlusSwitchedOff) return false;
			else return true;
		}
		return false;
	}
	
	public void processGoogleLogging() {
	}

	/**
	 * Wires pListener to the sign-in and sign-out buttons and shows the layout for the current
	 * sign-in state; nothing happens when isGooglePlusCompatible() is false. Each view is found
	 * through its ID hook and skipped when findViewById returns null, which is what a -1 default
	 * ID gives.
	 */
	public void prepareSignInButtons(View.OnClickListener pListener, Typeface tp, int style) {
		if (isGooglePlusCompatible()) {
			if (mGoogleFont == null) {
				mGoogleFont = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
			}
			// The sign-in button takes the bundled font, while the text view and the sign-out
			// button take the caller's tp and style.
			if (findViewById(getSignInButton_ViewID()) != null) {
				((Button) findViewById(getSignInButton_ViewID())).setTypeface(mGoogleFont, Typeface.NORMAL);
			}
			if (findViewById(getSignInButton_ViewID()) != null) {
				findViewById(getSignInButton_ViewID()).setOnClickListener(pListener);
			}
			if (findViewById(getSignOutButton_ViewID()) != null) {
				findViewById(getSignOutButton_ViewID()).setOnClickListener(pListener);
				((Button) findViewById(getSignOutButton_ViewID())).setTypeface(tp, style);
			}
		    // Signed in: show the second string, hide sign-in, and show sign-out and the plus-one
		    // view. The else branch is the mirror image and uses the first string.
		    if (isSignedIn()) {
				if (findViewById(getGooglePlusText_ViewID()) != null) {
					((TextView) findViewById(getGooglePlusText_ViewID())).setText(getGooglePlusText2_StringID());
					((TextView) findViewById(getGooglePlusText_ViewID())).setTypeface(tp, style);
				}
				if (findViewById(getSignInButton_ViewID()) != null) {
					findViewById(getSignInButton_ViewID()).setVisibility(View.GONE);
				}
				if (findViewById(getSignOutButton_ViewID()) != null) {
					findViewById(getSignOutButton_ViewID()).setVisibility(View.VISIBLE);
				}
				// The plus-one view is optional, so its ID is compared with -1 before the lookup
				// as well.
				if (getPlusOneButton_ViewID() != -1) {
					if (findViewById(getPlusOneButton_ViewID()) != null) {
						findViewById(getPlusOneButton_ViewID()).setVisibility(View.VISIBLE);
					}
				}
		    }
		    else {
				if (findViewById(getGooglePlusText_ViewID()) != null) {
					((TextView) findViewById(getGooglePlusText_ViewID())).setText(getGooglePlusText1_StringID());
					((TextView) findViewById(getGooglePlusText_ViewID())).setTypeface(tp, style);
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
	}

	/**
	 * Gives the same view state as the signed-out branch of prepareSignInButtons, but leaves
	 * typefaces and click listeners alone.
	 */
	@Override
	public void onSignInFailed() {
		if (findViewById(getGooglePlusText_ViewID()) != null) {
			((TextView) findViewById(getGooglePlusText_ViewID())).setText(getGooglePlusText1_StringID());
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

	/**
	 * Order of steps: switch to the signed-in layout, grey out and disable the switch-off
	 * checkbox, and call processGoogleLogging. It then runs and resets any queued
	 * mMoveToAfterSignIn action. Last, it calls the multiplayer and cloud hooks when
	 * UsesMultiplayer and UsesCloudSave return true.
	 */
	@Override
	public void onSignInSucceeded() {
		if (findViewById(getGooglePlusText_ViewID()) != null) {
	        ((TextView) findViewById(getGooglePlusText_ViewID())).setText(getGooglePlusText2_StringID());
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
		// While signed in the switch-off checkbox is disabled, which matches
		// isGooglePlusSwitchedOn ignoring the switch whenever isSignedIn is true.
		if (getSwitchOffButton_ViewID() != -1) {
			if (findViewById(getSwitchOffButton_ViewID()) != null) {
				((CheckBox) findViewById(getSwitchOffButton_ViewID())).setTextColor(Color.GRAY);
				((CheckBox) findViewById(getSwitchOffButton_ViewID())).setEnabled(false);
			}
		}
        processGoogleLogging();
        // Each queued action checks isSignedIn again. Values 1 to 3 launch an intent with request
        // code 5001 (RC_UNUSED), which the switch in onActivityResult has no case for. Values 4 to
        // 6 reuse the match click handlers; for example, with 5 queued before sign-in this chain
        // reaches onQuickMatchClicked and the match request is sent.
        if (mMoveToAfterSignIn == 1) {
    		if (isSignedIn()) {
				startActivityForResult(com.google.android.gms.games.a_2.j.a(getApiClient()), 5001);
    		}
        }
        else if (mMoveToAfterSignIn == 2) {
    		if (isSignedIn()) {
				startActivityForResult(com.google.android.gms.games.a_2.m.a(getApiClient()), 5001);
    		}
        }
        else if (mMoveToAfterSignIn == 3) {
    		if (isSignedIn()) {
				startActivityForResult(com.google.android.gms.games.a_2.m.a(getApiClient(), mMoveToAfterSignIn_specific), 5001);
    		}
        }
        else if (mMoveToAfterSignIn == 4) {
    		if (isSignedIn()) {
    			onStartMatchClicked();
    		}
        }
        else if (mMoveToAfterSignIn == 5) {
    		if (isSignedIn()) {
    			onQuickMatchClicked();
    		}
        }
        else if (mMoveToAfterSignIn == 6) {
    		if (isSignedIn()) {
    			onCheckGamesClicked();
    		}
        }
        // Cleared even when no branch matched or isSignedIn was false, so a queued action runs at
        // most once.
        mMoveToAfterSignIn = -1;
        // Passes this activity, which implements d and a_2, to n.a and o.a, and only then lets the
        // subclass resume through multiplayerResume.
        if (UsesMultiplayer()) {
            com.google.android.gms.games.a_2.n.a(getApiClient(), this);
            com.google.android.gms.games.a_2.o.a(getApiClient(), this);

            multiplayerResume();
        }
        if (UsesCloudSave()) {
        	loadFromCloud();
        }
	}
	
	public void multiplayerResume() {
		
	}
	
	public void startGame() {
	}
	
    ////////////////////////////////////////////////////////////////////////////////////////////
    ////common functions
    ////////////////////////////////////////////////////////////////////////////////////////////

    final static int RC_SELECT_PLAYERS = 10000;
    /**
     * onActivityResult switches on RC_SELECT_PLAYERS and RC_LOOK_AT_MATCHES; onStartMatchClicked
     * and onCheckGamesClicked send them.
     */
    final static int RC_LOOK_AT_MATCHES = 10001;

    public static final int RC_RESOLVE = 5000;
    public static final int RC_UNUSED = 5001;

    /**
     * Stored match. updateMultiplayerMatch sets it, and so do the non-turn paths of the load and
     * update result handlers. getNextParticipantIndex, getNextParticipantId_AddOne,
     * getMultiplayerParticipantCount and getMultiplayerMyParticipantSlot read it without a null
     * check.
     */
    public TurnBasedMatch mMatch;

    /**
     * Passed as the duration argument of each Toast in the invitation and match callbacks.
     */
    static final int TOAST_DELAY = 2000;

    final static String TAG = "Multiplayer";

    /**
     * Holds the last dialog built by showWarning, and each call replaces it.
     */
    private AlertDialog mAlertDialog;
    
    ////////////////////////////////////////////////////////////////////////////////////////////
    ////specific functions
    ////////////////////////////////////////////////////////////////////////////////////////////

    public int getMultiplayerVariant_Specific() {
    	// Variant value given to the match config builder, both by onQuickMatchClicked and by the
    	// invite path in onActivityResult.
    	return 0;
    }
    
    public void testForEndOfMatch_Specific() {
    	
    }
    
    /**
     * Gate for onTurnBasedMatchReceived and for the load, update and leave result handlers. With
     * this default of false those paths stop before touching the match, so a subclass must
     * override it to react to them.
     */
    public boolean testMatchNeedsToBeUpdated(TurnBasedMatch match) {
    	return false;
    }
    
    public void startMultiplayerMatch(TurnBasedMatch match) {
    }

    public void updateBoardLockMultiplayer() {
    }

    /**
     * updateMultiplayerMatch passes true as seekUI only when turnStatus is 1, and its own seekUI
     * flag arrives here as skipMessage.
     */
    public void updateMultiplayerMatch_Specific(TurnBasedMatch match, boolean seekUI, boolean skipMessage) {
    }
    
    public void showUIPleaseWait_Specific() {
    }

	/**
	 * Receives the message chosen by checkStatusCode. match can be null, because the load and
	 * cancel result handlers pass null.
	 */
	public void showErrorMessage(TurnBasedMatch match, int statusCode, String message) {
	}

    public d getOnInvitationReceivedListener() {
        return null;
    }

    public com.google.android.gms.games.multiplayer.realtime.b_2.a_2 makeBasicRoomConfigBuilder() {
        return null;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////
    ////common functions
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onInvitationReceived(Invitation invitation) {
        // Only shows a toast at the top of the screen naming the sender from r().getDisplayName();
        // the invitation is neither accepted nor stored here.
        Log.d(TAG, "onInvitationReceived");
        // show a toast
        Toast toast = Toast.makeText(this, "An invitation has arrived from "
                        + invitation.r().getDisplayName(), TOAST_DELAY);
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        Log.d(TAG, "onInvitationRemoved");
        Toast toast = Toast.makeText(this, "An invitation was removed.",
                TOAST_DELAY);
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch match) {
        // Always shows the toast, then passes the match to updateMultiplayerMatch with seekUI
        // false, but only if testMatchNeedsToBeUpdated accepts it.
        Log.d(TAG, "onTurnBasedMatchReceived ----------------------------------------------------------------");
        Toast toast = Toast.makeText(this, "A match was updated.", TOAST_DELAY);
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
        toast.show();
        if (!testMatchNeedsToBeUpdated(match)) return;
        updateMultiplayerMatch(match, false);
    }

    @Override
    public void onTurnBasedMatchRemoved(String matchId) {
        Log.d(TAG, "onTurnBasedMatchRemoved");
        Toast toast = Toast.makeText(this, "A match was removed.", TOAST_DELAY);
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Returns false without sending anything when signed out, and returns true once the request is
     * issued; the result goes to the processResult overload for b_2.
     */
    public boolean onQuickMatchClicked() {
        Log.d(TAG, "onQuickMatchClicked");
        if (!isSignedIn()) {
            Log.d(TAG, "onQuickMatchClicked NOT SIGNED IN");
            return false;
        }
        // quick-start a game with 1 randomly selected opponent
        final int MIN_OPPONENTS = 1, MAX_OPPONENTS = 1;
        Bundle autoMatchCriteria = com.google.android.gms.games.multiplayer.realtime.b_2.a(MIN_OPPONENTS,
        		MAX_OPPONENTS, 0);
        // The builder gets the variant and these criteria but no invitee list, unlike the invite
        // path in onActivityResult.
        c.a_2 builder = c.a();
        builder.a(getMultiplayerVariant_Specific());
        builder.a(autoMatchCriteria);
        c tbmc_2 = builder.a();

        // kick the match off
        j<com.google.android.gms.games.multiplayer.turnbased.d.b_2> callback = 
        	new j<com.google.android.gms.games.multiplayer.turnbased.d.b_2>() {
        	@Override
        	public void onResult(com.google.android.gms.games.multiplayer.turnbased.d.b_2 result) {
        		processResult(result);
        	}
        };
        com.google.android.gms.games.a_2.o.a(getApiClient(), tbmc_2).a(callback);
        return true;
    }

    /**
     * Opens the intent from o.a under RC_SELECT_PLAYERS; onActivityResult reads the returned
     * players and sends the match request itself.
     */
    public void onStartMatchClicked() {
        Log.d(TAG, "onStartMatchClicked");
        if (!isSignedIn()) {
            Log.d(TAG, "onStartMatchClicked NOT SIGNED IN");
            return;
        }
        Intent intent = com.google.android.gms.games.a_2.o.a(getApiClient(), 1, 1, true);
        startActivityForResult(intent, RC_SELECT_PLAYERS);
    }

    /**
     * Opens the intent from o.a under RC_LOOK_AT_MATCHES, and the chosen match comes back through
     * onActivityResult.
     */
    public void onCheckGamesClicked() {
        Log.d(TAG, "onCheckGamesClicked");
        if (!isSignedIn()) {
            Log.d(TAG, "onCheckGamesClicked NOT SIGNED IN");
            return;
        }
        Intent intent = com.google.android.gms.games.a_2.o.a(getApiClient());
        startActivityForResult(intent, RC_LOOK_AT_MATCHES);
    }

	/**
	 * Does nothing when no match is stored. isDoingTurn is cleared right after the request is
	 * issued, without waiting for the result, which goes to the processResult overload for a_2.
	 */
	public void cancelMatch() {
        Log.d(TAG, "cancelMatch");
        if (mMatch == null) return;
    	com.google.android.gms.games.a_2.o.d(getApiClient(), mMatch.p()).a(
		    	new j<com.google.android.gms.games.multiplayer.turnbased.d.a_2>() {
			
					@Override
					public void onResult(com.google.android.gms.games.multiplayer.turnbased.d.a_2 arg0) {
						processResult(arg0);
					}
		    	}
		    );
        isDoingTurn = false;
   }

	public boolean checkMatchStatus(TurnBasedMatch match) {
		Log.d(TAG, "----checkMatchStatus");
		int status = match.getStatus();
		@SuppressWarnings("unused")
		int turnStatus = match.u();

        // Statuses other than 4, 3, 0 and 2 fall through and return true without touching
        // isDoingTurn, so an in-progress match keeps its current flag. A complete match (2)
        // returns false, so updateMultiplayerMatch can finish it.
        switch (status) {
	        case 4:
	            Log.d(TAG, "----checkMatchStatus, TurnBasedMatch.MATCH_STATUS_CANCELED");
	            isDoingTurn = false;
	            return false;
	        case 3:
	            Log.d(TAG, "----checkMatchStatus, TurnBasedMatch.MATCH_STATUS_EXPIRED");
	            isDoingTurn = false;
	            return false;
	        // Status 0 clears isDoingTurn but still returns true, so updateMultiplayerMatch goes
	        // on to its turnStatus switch.
	        case 0:
	            Log.d(TAG, "----checkMatchStatus, TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING");
	            isDoingTurn = false;
	            return true;
	        case 2:
	            Log.d(TAG, "----checkMatchStatus, TurnBasedMatch.MATCH_STATUS_COMPLETE");
	            isDoingTurn = false;
	            return false;
        }
		return true;
	}

	/**
	 * Sends the o.e request only when u() of the stored match is 1; otherwise it only logs. Either
	 * way isDoingTurn ends up false: it is cleared after the request, or it was already set false
	 * by the u() test.
	 */
	public void finishMatch() {
        Log.d(TAG, "finishMatch");
        if (mMatch == null) return;
        isDoingTurn = mMatch.u() == 1;
        if (isDoingTurn) {
	        com.google.android.gms.games.a_2.o.e(getApiClient(), mMatch.p()).a(
			    	new j<com.google.android.gms.games.multiplayer.turnbased.d.e>() {

						@Override
						public void onResult(com.google.android.gms.games.multiplayer.turnbased.d.e arg0) {
							processResult(arg0);
						}
			    	}
			    );
            isDoingTurn = false;
            Log.d(TAG, "finishMatch done, as it was your turn");
        }
        else {
        	Log.d(TAG, "finishMatch not done - wasn't your turn");
        }
	}

	/**
	 * Acts on the match passed in, not on mMatch, so match must be non-null. The result goes to
	 * the processResult overload for b_2, which handles it like a newly started match.
	 */
	public void rematch(TurnBasedMatch match) {
        Log.d(TAG, "REMATCH");
    	com.google.android.gms.games.a_2.o.a(getApiClient(), match.p()).a(
		    	new j<com.google.android.gms.games.multiplayer.turnbased.d.b_2>() {
		
					@Override
					public void onResult(com.google.android.gms.games.multiplayer.turnbased.d.b_2 arg0) {
						processResult(arg0);
					}
		    	}
		    );
        isDoingTurn = false;
        Log.d(TAG, "rematch");
	}

    /**
     * Returns true only for codes 0 and 5. Every other code, listed or not, calls showErrorMessage
     * with a fixed text and returns false. Example: 6505 shows the rematch message, and the
     * calling handler stops.
     */
    protected boolean checkStatusCode(TurnBasedMatch match, int statusCode) {
        Log.d(TAG, "checkStatusCode");
        switch (statusCode) {
            case 0:
                Log.d(TAG, "checkStatusCode, STATUS_OK");
                return true;
                
            case 5:
                Log.d(TAG, "checkStatusCode, STATUS_NETWORK_ERROR_OPERATION_DEFERRED");
                // a deferred operation counts as success
                return true;

            case 1:
                Log.d(TAG, "checkStatusCode, STATUS_INTERNAL_ERROR");
                showErrorMessage(match, statusCode, "Internal error");
                break;

            case 6001:
                Log.d(TAG, "checkStatusCode, STATUS_MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER");
                showErrorMessage(match, statusCode, "Anyone you invite must be a trusted tester");
                break;

            case 6505:
                Log.d(TAG, "checkStatusCode, STATUS_MATCH_ERROR_ALREADY_REMATCHED");
                showErrorMessage(match, statusCode, "This rematch has already been started!");
                break;

            case 6:
                Log.d(TAG, "checkStatusCode, STATUS_NETWORK_ERROR_OPERATION_FAILED");
                showErrorMessage(match, statusCode, "Network error: Operation failed");
                break;

            case 2:
                Log.d(TAG, "checkStatusCode, STATUS_CLIENT_RECONNECT_REQUIRED");
                showErrorMessage(match, statusCode, "Games client reconnect required");
                break;

            case 6501:
                Log.d(TAG, "checkStatusCode, STATUS_MATCH_ERROR_INACTIVE_MATCH");
                showErrorMessage(match, statusCode, "This match is inactive.");
                break;

            case 6507:
                Log.d(TAG, "checkStatusCode, STATUS_MATCH_ERROR_LOCALLY_MODIFIED");
                showErrorMessage(match, statusCode, "This match has locally-modified data.  This operation cannot be performed until the match is sent to the server.");
                break;

            case 6500:
                Log.d(TAG, "checkStatusCode, STATUS_MATCH_ERROR_INVALID_PARTICIPANT_STATE");
                showErrorMessage(match, statusCode, "Invalid participant - move possibly made out of turn");
                break;

            // Codes not listed still reach showErrorMessage with the generic text, and their
            // number is logged.
            default:
            	String warning = "Unexpected status";
                Log.d(TAG, "checkStatusCode, default");
                showErrorMessage(match, statusCode, warning);
                Log.d(TAG, "Did not have warning or string to deal with: "
                                + statusCode);
                break;
        }
        return false;
    }

	//* Called when a match update is received or a match result arrives.
    //*
    //** @param match The match to be displayed.
    public void updateMultiplayerMatch(TurnBasedMatch match, boolean seekUI) {
    	
    	// Stored before any checks so that the early-return path can call finishMatch, which reads
    	// mMatch rather than a parameter.
    	mMatch = match;
        Log.d(TAG, "--updateMultiplayerMatch");
        int statusCode = match.getStatus();
        int turnStatus = match.u();

        // checkMatchStatus returns false for statuses 4, 3 and 2 (canceled, expired and complete).
        if (!checkMatchStatus(match)) {
        	// match complete but our turn status isn't complete yet
        	if (statusCode == 2 && turnStatus != 3) {
        		//make sure it's registered as complete on the server
        		finishMatch();
        	}
        	// Runs for every canceled, expired or complete match, whether or not finishMatch was
        	// called.
        	testForEndOfMatch_Specific();
        	Log.d(TAG, "--updateMultiplayerMatch returned early");
        	return;
        }

        // Only turnStatus values 0 to 3 lead anywhere. Any other value makes no call and leaves
        // isDoingTurn unchanged.
        switch (turnStatus) {
        case 1:
            Log.d(TAG, "--updateMultiplayerMatch, MATCH_TURN_STATUS_MY_TURN");
            // turnStatus is 1 here, so this sets isDoingTurn to true before the subclass hook
            // runs.
            isDoingTurn = (mMatch.u() == 1);
    		updateMultiplayerMatch_Specific(match, true, seekUI);
            Log.d(TAG, "--updateMultiplayerMatch: TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN");
            break;
        case 2:
            Log.d(TAG, "--updateMultiplayerMatch, MATCH_TURN_STATUS_THEIR_TURN");
    		updateMultiplayerMatch_Specific(match, false, seekUI);
            isDoingTurn = false;
            break;
        case 0:
            Log.d(TAG, "--updateMultiplayerMatch, MATCH_TURN_STATUS_INVITED");
            // For 0 only the board lock is refreshed, and updateMultiplayerMatch_Specific is not
            // called.
            updateBoardLockMultiplayer();
            isDoingTurn = false;
            break;
        case 3:
            Log.d(TAG, "--updateMultiplayerMatch, MATCH_TURN_STATUS_COMPLETE");
    		updateMultiplayerMatch_Specific(match, false, seekUI);
            isDoingTurn = false;
            break;
        }
    }

    /**
     * Handles a loaded match. It stops when testMatchNeedsToBeUpdated rejects the match or
     * checkStatusCode rejects the code. When u() is 1 it goes through updateMultiplayerMatch;
     * otherwise it only stores the match and refreshes the board lock.
     */
    private void processResult(com.google.android.gms.games.multiplayer.turnbased.d.d_2 result) {
        Log.d(TAG, "TurnBasedMultiplayer.LoadMatchResult");
        TurnBasedMatch match = result.ja();
        if (!testMatchNeedsToBeUpdated(match)) return;

        // Passes null as the match, so showErrorMessage gets no match when a load fails.
        if (!checkStatusCode(null, result.getStatus().na())) {
            return;
        }

        isDoingTurn = (match.u() == 1);
        if (isDoingTurn) {
            updateMultiplayerMatch(match, false);
            return;
        }

        // Do not try to do anything here.  Let the user click.
        mMatch = match;
        updateBoardLockMultiplayer();
    }

    public void loadMatch(String matchId) {
        Log.d(TAG, "loadMatch");
        // The result reaches the processResult overload for d_2.
        com.google.android.gms.games.a_2.o.b(getApiClient(), matchId).a(
		    	new j<com.google.android.gms.games.multiplayer.turnbased.d.d_2>() {

					@Override
					public void onResult(com.google.android.gms.games.multiplayer.turnbased.d.d_2 arg0) {
						processResult(arg0);
					}
		    	}
		    );
    }

    /**
     * Receives the results of onQuickMatchClicked, the invite path and rematch, and skips the
     * testMatchNeedsToBeUpdated gate. When getData() is non-null it goes through
     * updateMultiplayerMatch with seekUI true. With null data, startMultiplayerMatch gets the
     * match and the board lock is refreshed, but mMatch is not assigned on that path.
     */
    private void processResult(com.google.android.gms.games.multiplayer.turnbased.d.b_2 result) {
        Log.d(TAG, "TurnBasedMultiplayer.InitiateMatchResult");
        TurnBasedMatch match = result.ja();
        
        if (!checkStatusCode(match, result.getStatus().na())) {
            return;
        }

        isDoingTurn = (match.u() == 1);
        if (match.getData() != null) {
        	updateMultiplayerMatch(match, true);
            return;
        }

        startMultiplayerMatch(match);
        updateBoardLockMultiplayer();
    }
    
    /**
     * Same flow as the load handler, except that the match is passed on to checkStatusCode; it
     * receives the result of finishMatch.
     */
    public void processResult(com.google.android.gms.games.multiplayer.turnbased.d.e result) {
        Log.d(TAG, "TurnBasedMultiplayer.UpdateMatchResult");
        TurnBasedMatch match = result.ja();
        if (!testMatchNeedsToBeUpdated(match)) return;

        if (!checkStatusCode(match, result.getStatus().na())) {
            return;
        }

        isDoingTurn = (match.u() == 1);
        if (isDoingTurn) {
            updateMultiplayerMatch(match, false);
            return;
        }

        // Do not try to do anything here.  Let the user click.
        mMatch = match;
        updateBoardLockMultiplayer();
    }
    
    /**
     * No match is read, so null goes to checkStatusCode. On success it clears isDoingTurn,
     * refreshes the board lock and calls testForEndOfMatch_Specific, as updateMultiplayerMatch
     * does for an ended match.
     */
    private void processResult(com.google.android.gms.games.multiplayer.turnbased.d.a_2 result) {
        Log.d(TAG, "TurnBasedMultiplayer.CancelMatchResult");
        if (!checkStatusCode(null, result.getStatus().na())) return;

        isDoingTurn = false;
        updateBoardLockMultiplayer();
        testForEndOfMatch_Specific();
    }

    /**
     * Handles both leave requests from leaveMatch. It stops on a null match, on a match
     * testMatchNeedsToBeUpdated rejects, or on a rejected code. Otherwise it clears isDoingTurn
     * and refreshes the board lock without storing the match.
     */
    private void processResult(com.google.android.gms.games.multiplayer.turnbased.d.c result) {
        Log.d(TAG, "TurnBasedMultiplayer.LeaveMatchResult");
        TurnBasedMatch match = result.ja();
        if (match == null) return;
        
        if (!testMatchNeedsToBeUpdated(match)) return;

        if (!checkStatusCode(match, result.getStatus().na())) {
            return;
        }

        isDoingTurn = false;

        updateBoardLockMultiplayer();
    }

    /**
     * Picks the request by u() of the stored match: when it is 1, a next participant id goes with
     * the request through o.a, otherwise o.c is used. isDoingTurn is cleared at once in both
     * cases.
     */
    public void leaveMatch() {
        Log.d(TAG, "leaveMatch");
        if (mMatch == null) return;
        
        if (mMatch.u() == 1) {
            // leaving during our turn passes the turn to the next participant
            String playerIdToLeaveWith = getNextParticipantId_AddOne();
	        // getNextParticipantId_AddOne returns null when the id from a(myID) is last in B() and
	        // j() is above 0, and that null is passed on as the id.
	        com.google.android.gms.games.a_2.o.a(getApiClient(), mMatch.p(),
	        		playerIdToLeaveWith).a(
				    	new j<com.google.android.gms.games.multiplayer.turnbased.d.c>() {
				
							@Override
							public void onResult(com.google.android.gms.games.multiplayer.turnbased.d.c arg0) {
								processResult(arg0);
							}
				    	}
				    );
        }
    	else {
    		//it will be someone else's go
	        com.google.android.gms.games.a_2.o.c(getApiClient(), mMatch.p()).a(
			    	new j<com.google.android.gms.games.multiplayer.turnbased.d.c>() {
			
						@Override
						public void onResult(com.google.android.gms.games.multiplayer.turnbased.d.c arg0) {
							processResult(arg0);
						}
			    	}
			    );
    	}
        isDoingTurn = false;
    }

    /**
     * Looks up the id that a(myID) gives in B() and returns the index after it, wrapping to 0 past
     * the end. With three ids and a hit at index 1, desiredIndex is 2 and is returned; a hit at 2
     * gives 3, which is not below 3, so 0. With no hit desiredIndex stays -1, which is below the
     * size, so -1 is returned.
     */
    public int getNextParticipantIndex() {
        //find the next participant in the match.
        Log.d(TAG, "getNextParticipantIndex");
        String myID = com.google.android.gms.games.a_2.r.a(getApiClient());
        // get participants and my ID:
        String myParticipantId = mMatch.a(myID);
        // get the list of participants from the mMatch:
        ArrayList<String> participantIds = mMatch.B();
        int desiredIndex = -1;
        // The loop does not break, so if the id occurs twice the later position wins.
        for (int i = 0; i < participantIds.size(); i++) {
        	if (participantIds.get(i).equals(myParticipantId)) {
        		desiredIndex = i + 1;
        	}
        }
        if (desiredIndex < participantIds.size()) {
        	return desiredIndex;
        }
        // else
        return 0;
    }

    /**
     * Delegates to getNextParticipantId_AddOne, so both methods give the same id.
     */
    public String getNextParticipantId() {
    	return getNextParticipantId_AddOne();
    }
    
    /**
     * Same search as getNextParticipantIndex, but it returns the id itself. Past the end it wraps
     * to the first id only when j() is 0 or less, and returns null otherwise. Example with ids x,
     * y and z and a hit on y: desiredIndex is 2, giving z.
     */
    public String getNextParticipantId_AddOne() {
        Log.d(TAG, "getNextParticipantId ORIGINAL");
        String myID = com.google.android.gms.games.a_2.r.a(getApiClient());
        // get participants and my ID:
        String myParticipantId = mMatch.a(myID);
        // get the list of participants from the mMatch:
        ArrayList<String> participantIds = mMatch.B();
        int desiredIndex = -1;
        for (int i = 0; i < participantIds.size(); i++) {
        	if (participantIds.get(i).equals(myParticipantId)) {
        		desiredIndex = i + 1;
        	}
        }
        if (desiredIndex < participantIds.size()) {
        	return participantIds.get(desiredIndex);
        }
        if (mMatch.j() <= 0) {
        	return participantIds.get(0);
        }
        return null;
    }
    
    public int getMultiplayerParticipantCount() {
        // Size of B(); mMatch must be non-null.
        return mMatch.B().size();
    }
    
    /**
     * Returns null when no match is stored.
     */
    public String getMultiplayerPlayerName(int playerNumber, boolean returnYouIfMe) {
        // playerNumber indexes ka(), not the id list B() that getMultiplayerMyParticipantSlot
        // uses. An index past the end also returns null. The result is "You" only when
        // returnYouIfMe is set and that entry's E() equals myParticipantId.
        String myID = com.google.android.gms.games.a_2.r.a(getApiClient());
        // get participants and my ID:
        String myParticipantId = mMatch == null ? null : mMatch.a(myID);
        // get the list of participants from the mMatch:
        e match = mMatch;
        if (match != null) {
        	ArrayList<Participant> participants = match.ka();
	        if (playerNumber <= participants.size() - 1) {
		        Participant mp = participants.get(playerNumber);
		        if (TextUtils.equals(mp.E(), myParticipantId) && returnYouIfMe) return "You";
		        else return mp.getDisplayName();
	        }
        }
        return null;
    }

    /**
     * Returns 0 when no match is stored or playerNumber is past the end, so those cases look the
     * same as a participant whose getStatus() is 0.
     */
    public int getMultiplayerPlayerStatus(int playerNumber) {
        e match = mMatch;
        if (match != null) {
        	ArrayList<Participant> participants = match.ka();
	        if (playerNumber <= participants.size() - 1) {
                return participants.get(playerNumber).getStatus();
	        }
        }
        return 0;
    }
    
    //get this player slot (-1 if no slot found)
    public int getMultiplayerMyParticipantSlot() {
        // Position of myParticipantId in B(), or -1 when it is absent. Unlike
        // getNextParticipantIndex it returns the first occurrence, and mMatch must be non-null.
        String myID = com.google.android.gms.games.a_2.r.a(getApiClient());
        // get participants and my ID:
        String myParticipantId = mMatch.a(myID);
        // get the list of participants from the mMatch:
        ArrayList<String> participants = mMatch.B();
        for (int i = 0; i < participants.size(); i++) {
        	if (participants.get(i).equals(myParticipantId)) return i;
        }
        return -1;
    }
    
    /**
     * Returns l() of the participant at playerNumber in ka(), or null when no match is stored or
     * the index is past the end.
     */
    public Uri getMultiplayerPlayerSmallAvatar(int playerNumber) {
        e match = mMatch;
        if (match != null) {
        	ArrayList<Participant> participants = match.ka();
	        if (playerNumber <= participants.size() - 1) {
                return participants.get(playerNumber).l();
	        }
        }
        return null;
    }

	/**
	 * Requests the avatar for image only when one exists and either the view has no drawable or
	 * showCachedIcon is set, and returns true exactly when that request was made. Example: a view
	 * that already shows a drawable, with showCachedIcon false, is left alone and the method
	 * returns false.
	 */
	public boolean showPlayerProfileIcon(ImageView image, int playerNumber, boolean showCachedIcon) {
        ImageManager imageManager = ImageManager.create(this);
    	
        Drawable usePlayerButton1 = image.getDrawable();
        
        boolean showPlayerIcon = false;
        
        Uri player_headshot = this.getMultiplayerPlayerSmallAvatar(playerNumber);
        if (player_headshot != null) {
        	if (usePlayerButton1 == null || showCachedIcon) {
                imageManager.a(image, player_headshot);
        		showPlayerIcon = true;
        	}
        }
        return showPlayerIcon;
	}

    /**
     * The dialog cannot be cancelled with back or by touching outside it. Only the OK button
     * closes it, and that button's listener does nothing more.
     */
    public void showWarning(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title).setMessage(message);
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
    }

    /**
     * The default returns null whatever the two arrays hold.
     */
    public byte[] onStateConflict(byte[] local, byte[] server) {
		return null;
    }
    
    public void onStateLoaded(int statusCode, int stateKey, byte[] data) {
    	
    }
    
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        Log.d(TAG, "onActivityResult Start");
        // super runs first, so BaseGameActivity sees every request code, including ones this
        // switch ignores such as 5001.
        super.onActivityResult(requestCode, responseCode, intent);

        switch (requestCode) {
            case RC_LOOK_AT_MATCHES:
                // Returning from the 'Select Match' dialog
                if (responseCode != Activity.RESULT_OK) {
                    // User canceled
                    Log.d(TAG, "onActivityResult RC_LOOK_AT_MATCHES, USER CANCELLED ");
                    return;
                }

                // A match with no getData() is treated as new: isDoingTurn comes from u() and
                // startMultiplayerMatch gets the match. A match with data goes through
                // updateMultiplayerMatch with seekUI true, and a missing extra skips both.
                TurnBasedMatch match = intent.getParcelableExtra("turn_based_match");

                if (match != null) {
	                byte[] turnData = match.getData();
	
	                if (turnData == null) {
	            		isDoingTurn = (match.u() == 1);
	                    startMultiplayerMatch(match);
	                    updateBoardLockMultiplayer();
	                }
	                else {
	                	updateMultiplayerMatch(match, true);
	                }
                }

                Log.d(TAG, "onActivityResult RC_LOOK_AT_MATCHES = " + match);
                break;
            case RC_SELECT_PLAYERS:
                // Returning from 'Select players to Invite' dialog
                if (responseCode != Activity.RESULT_OK) {
                    // User canceled
                    Log.d(TAG, "onActivityResult RC_SELECT_PLAYERS, USER CANCELLED ");
                    return;
                }
                // get the invitee list
                ArrayList<String> invitees = intent.getStringArrayListExtra("players");

                // get automatch criteria
                int minAutoMatchPlayers = intent.getIntExtra("min_automatch_players", 0);
                int maxAutoMatchPlayers = intent.getIntExtra("max_automatch_players", 0);

                Bundle autoMatchCriteria = null;
                // Criteria are built only when the minimum is above 0; otherwise the builder gets
                // null.
                if (minAutoMatchPlayers > 0) {
                    autoMatchCriteria = com.google.android.gms.games.multiplayer.realtime.b_2.a(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
                }

                // Here the builder gets invitees, variant and criteria in that order, while the
                // quick match path sets no invitees.
                c.a_2 builder = c.a();
                builder.a(invitees);
                builder.a(getMultiplayerVariant_Specific());
                builder.a(autoMatchCriteria);

                c tbmc = builder.a();

                // Start the match
                j<com.google.android.gms.games.multiplayer.turnbased.d.b_2> rcb = 
                	new j<com.google.android.gms.games.multiplayer.turnbased.d.b_2>() {
                	@Override
                	public void onResult(com.google.android.gms.games.multiplayer.turnbased.d.b_2 result) {
                		processResult(result);
                	}
                };
                
                // The result goes to the processResult overload for b_2, and
                // showUIPleaseWait_Specific runs as soon as the request is issued.
                com.google.android.gms.games.a_2.o.a(getApiClient(), tbmc).a(rcb);

	            Log.d(TAG, "onActivityResult RC_SELECT_PLAYERS");
                //pop the UI....
                showUIPleaseWait_Specific();
                
                break;
        }
    }

}
