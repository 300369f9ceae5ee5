package com.ironsource.adqualitysdk.sdk.proxy;

import android.util.Log;

/** Writes an error that a helper caught to the Android log, with its stack trace. */
final class ErrorLogger {
    /**
     * A null error logs the message alone, with no stack trace.
     */
    static void log(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
