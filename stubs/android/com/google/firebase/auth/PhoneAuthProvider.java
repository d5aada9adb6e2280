// Stand-in for the Firebase Authentication library (com.google.firebase:firebase-auth), for running under Robolectric.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

// "Sends" a fresh 6-digit code for each verification and delivers it as SMS auto-retrieval would.
public class PhoneAuthProvider {

    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();

    // The code sent under each verification id.
    static final Map<String, String> sentCodes = new ConcurrentHashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    // May be called from any thread; the callbacks run on the main thread:
    // onCodeSent(verificationId, token), then onVerificationCompleted(credential carrying the code).
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        // The number, timeout and activity are ignored, and onVerificationFailed never runs;
        // Firebase Auth texts the number, reports bad numbers through that callback, and calls
        // onVerificationCompleted only on auto-retrieval or instant verification.
        final String verificationId = UUID.randomUUID().toString();
        final String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(verificationId, code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
                callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, code));
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
