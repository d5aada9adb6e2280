// Stand-in for the Firebase Authentication library (com.google.firebase:firebase-auth), for running under Robolectric.
package com.google.firebase.auth;

public abstract class AuthCredential {

    AuthCredential() {
    }
}
