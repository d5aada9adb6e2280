// Stand-in for the Firebase common library (com.google.firebase:firebase-common), for running under Robolectric.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
