// Stand-in for Firebase Messaging: this install's token, made once and kept in the application's
// SharedPreferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    public Task<String> getToken() {
        SharedPreferences prefs = GoogleSignIn.app().getSharedPreferences("firebase_messaging_standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // A random UUID that is reused from then on; Firebase tokens come from its servers and
            // can be refreshed.
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return Task.forResult(token);
    }
}
