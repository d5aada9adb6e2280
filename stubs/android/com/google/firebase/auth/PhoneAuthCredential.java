// Stand-in for the Firebase Authentication library (com.google.firebase:firebase-auth), for running under Robolectric.
package com.google.firebase.auth;

// A verification id together with the SMS code entered or auto-retrieved for it.
public class PhoneAuthCredential extends AuthCredential {

    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
