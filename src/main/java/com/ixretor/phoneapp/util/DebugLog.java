package com.ixretor.phoneapp.util;

import android.util.Log;

/**
 * Writes debug messages to the error log under one tag.
 */
public class DebugLog {

    private static final String TAG = "PhoneApp";

    /**
     * A null message is logged as "null", as Log refuses a null message.
     */
    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
