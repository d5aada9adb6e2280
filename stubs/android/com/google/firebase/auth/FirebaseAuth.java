// Stand-in for the Firebase Authentication library (com.google.firebase:firebase-auth), for running under Robolectric.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

// Signs in only with the code that PhoneAuthProvider sent under the credential's verification id.
public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Non-phone credentials always fail here, and the task comes back already complete; Firebase
     * Auth completes it after a server check.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
            String sentCode = phoneCredential.verificationId == null ? null : PhoneAuthProvider.sentCodes.get(phoneCredential.verificationId);
            if (sentCode != null && sentCode.equals(phoneCredential.getSmsCode())) {
                return Tasks.forResult(new AuthResult() {
                });
            }
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
    }

    // No signed-in user is kept, so there is nothing to clear.
    public void signOut() {
    }
}
