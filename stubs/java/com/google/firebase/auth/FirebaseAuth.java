// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here serves:
// a custom-token sign-in succeeds for any non-empty token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private String token;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) return Tasks.forException(new IllegalArgumentException("empty token"));
        this.token = token;
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    public void signOut() {
        token = null;
    }
}
