// Stand-in for Play services' GoogleSignIn (host: Google Play services on a device). The last
// account, the server auth codes issued and the players who signed in here are kept in the
// application's SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.UUID;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The last signed-in account, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String[] f = split(prefs(context).getString("last", null), 5);
        if (f == null) {
            return null;
        }
        return new GoogleSignInAccount(f[0], f[1], f[2].isEmpty() ? null : Uri.parse(f[2]), scopes(f[4]), f[3].isEmpty() ? null : f[3]);
    }

    /** The account chosen in the host's sign-in screen: extras "id", "name" and "photo". */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return Task.forException(new ApiException(12501, "Sign-in cancelled"));
        }
        Context context = app();
        String[] pending = split(prefs(context).getString("pending", null), 2);
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        if (pending != null) {
            if (!pending[0].isEmpty()) {
                builder.requestServerAuthCode(pending[0]);
            }
            for (Scope scope : scopes(pending[1])) {
                builder.requestScopes(scope);
            }
        }
        String photo = data.getStringExtra("photo");
        return Task.forResult(signIn(context, id, data.getStringExtra("name"), photo == null ? null : Uri.parse(photo), builder.build()));
    }

    /** Whether the account holds all of these scopes. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope[] scopes) {
        // A null account throws NullPointerException here, whereas Play services returns false.
        return Arrays.asList(account.getGrantedScopes()).containsAll(Arrays.asList(scopes));
    }

    static GoogleSignInAccount signIn(Context context, String id, String name, Uri photo, GoogleSignInOptions options) {
        String code = null;
        SharedPreferences.Editor editor = prefs(context).edit();
        if (options.getServerClientId() != null) {
            // The code is a random UUID made locally; Play services gets one from Google's
            // servers.
            code = UUID.randomUUID().toString();
            editor.putString("code." + code, join(id, name));
        }
        editor.putString("player." + id, join(name, photo == null ? null : photo.toString()));
        editor.putString("last", join(id, name, photo == null ? null : photo.toString(), code, scopeUris(options)));
        editor.commit();
        return getLastSignedInAccount(context);
    }

    static void setPendingOptions(Context context, GoogleSignInOptions options) {
        prefs(context).edit().putString("pending", join(options.getServerClientId(), scopeUris(options))).commit();
    }

    /** Id and name of the player a server auth code was issued to, or null for an unknown code. */
    public static String[] playerForCode(String code) {
        return split(prefs(app()).getString("code." + code, null), 2);
    }

    /** Name and photo of a player who has signed in on this device, or null. */
    public static String[] knownPlayer(Context context, String id) {
        return split(prefs(context).getString("player." + id, null), 2);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gms_signin_standin", Context.MODE_PRIVATE);
    }

    /** The running application, for the services that are reached without a Context. */
    public static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String scopeUris(GoogleSignInOptions options) {
        StringBuilder scopes = new StringBuilder();
        for (Scope scope : options.getScopeArray()) {
            scopes.append(scopes.length() > 0 ? " " : "").append(scope.getScopeUri());
        }
        return scopes.toString();
    }

    private static Scope[] scopes(String uris) {
        String[] split = uris.isEmpty() ? new String[0] : uris.split(" ");
        Scope[] scopes = new Scope[split.length];
        for (int i = 0; i < split.length; i++) {
            scopes[i] = new Scope(split[i]);
        }
        return scopes;
    }

    private static String join(String... fields) {
        String[] clean = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            clean[i] = fields[i] == null ? "" : fields[i];
        }
        return TextUtils.join("\n", clean);
    }

    private static String[] split(String joined, int count) {
        return joined == null ? null : joined.split("\n", count);
    }
}
