package com.ironsource.adqualitysdk.sdk.proxy;

/** Keys that JsonHelper treats specially in the objects it copies and merges. */
final class JsonKeys {
    /** Internal key that a stripped copy or merge drops from the result. */
    static final String RESERVED_KEY = "_reserved";
}
