package com.ironsource.adqualitysdk.sdk.proxy;

/** Shared working state of ProxyFactory's decrypt: the lock it holds and its loop values. */
final class DecoderState {
    /**
     * Guards the static length and index, which every decrypt call shares.
     */
    static final Object lock = new Object();
    /** Length of the input being decoded. */
    static int length;
    /** Position of the char being decoded. */
    static int index;
}
