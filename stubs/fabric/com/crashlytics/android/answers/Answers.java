/*
 * Stand-in for Answers, the analytics service: each call writes one line to the Android log.
 * It sends nothing anywhere.
 */
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Unlike the real Answers, this is not a Kit, and getInstance works without Fabric being set up.
 */
public class Answers {
    private static final String TAG = "Answers";
    private static final Answers mInstance = new Answers();

    public static Answers getInstance() {
        return mInstance;
    }

    public void logContentView(ContentViewEvent event) {
        Log.d(TAG, event.toString());
    }

    public void logCustom(CustomEvent event) {
        Log.d(TAG, event.toString());
    }

    public void logLogin(LoginEvent event) {
        Log.d(TAG, event.toString());
    }
}
