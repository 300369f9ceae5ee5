package com.ironsource.adqualitysdk.sdk.proxy;

/** Reports an error caught inside a proxy call to the log, with its stack trace when asked. */
final class ErrorReporter {
    static void report(String tag, String message, Throwable error, boolean withTrace) {
        if (withTrace) {
            ErrorLogger.log(tag, message, error);
        } else {
            // Without the trace, the error's toString is appended to the message and no throwable
            // is logged.
            ErrorLogger.log(tag, message + ": " + error, null);
        }
    }
}
