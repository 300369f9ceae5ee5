package com.ironsource.adqualitysdk.sdk.proxy;

/** Shared working state of JsonHelper.decodeText: the lock it holds and its loop values. */
final class DecodeState {
    /**
     * The static fields below are shared by every call, so touch them only under this lock.
     */
    static final Object lock = new Object();
    /** Position of the char being shifted or reversed. */
    static int index;
    /** Char read at {@link #index}. */
    static char current;
    /** How far the shifted chars are rotated. */
    static int shift;
}
