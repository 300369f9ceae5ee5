package com.ironsource.adqualitysdk.sdk.proxy;

/** Marks the proxies that ProxyFactory creates, so that {@link ProxyFactory#isProxy} knows them. */
public interface ProxyMarker {
}
