// Stand-in for Play Games' PlayersClient: the signed-in player, players who signed in on this
// device, and the intent for the host's player search screen.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class PlayersClient {

    private final Context mContext;
    private final GoogleSignInAccount mAccount;

    PlayersClient(Context context, GoogleSignInAccount account) {
        mContext = context.getApplicationContext();
        mAccount = account;
    }

    /**
     * forceReload is ignored here; the real client can force a fresh load from the server when it
     * is true.
     */
    public Task<AnnotatedData<Player>> getCurrentPlayer(boolean forceReload) {
        if (mAccount == null) {
            return Task.forException(new ApiException(4, "Sign-in required"));
        }
        return Task.forResult(new AnnotatedData<Player>(new Player(mAccount.getId(), mAccount.getDisplayName(), mAccount.getPhotoUrl())));
    }

    public Task<AnnotatedData<Player>> loadPlayer(String playerId) {
        String[] known = GoogleSignIn.knownPlayer(mContext, playerId);
        if (known == null) {
            return Task.forException(new ApiException(7, "Player not found: " + playerId));
        }
        return Task.forResult(new AnnotatedData<Player>(new Player(playerId, known[0], known[1].isEmpty() ? null : Uri.parse(known[1]))));
    }

    /**
     * The host's search screen returns "player_search_results", an ArrayList of Player. Fails while
     * no account is signed in.
     */
    public Task<Intent> getPlayerSearchIntent() {
        if (GoogleSignIn.getLastSignedInAccount(mContext) == null) {
            return Task.forException(new ApiException(4, "Sign-in required"));
        }
        return Task.forResult(new Intent("com.google.android.gms.games.PLAYER_SEARCH"));
    }
}
