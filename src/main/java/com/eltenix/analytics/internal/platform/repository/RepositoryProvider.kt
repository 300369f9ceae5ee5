/*
 * Builds each repository object for one Context on first access and returns that same instance on
 * every later access.
 */
package com.eltenix.analytics.internal.platform.repository

import android.content.Context
import com.eltenix.analytics.internal.platform.repository.android.AndroidConstants
import com.eltenix.analytics.internal.platform.repository.android.AndroidContextProvider
import com.eltenix.analytics.internal.platform.repository.android.AppInstallInfo
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerClient
import com.eltenix.analytics.internal.platform.repository.utils.DeviceUdidProvider

internal class RepositoryProvider(val context: Context) {
    /**
     * PUBLICATION mode lets concurrent first reads run the initializer more than once, but only
     * the first finished value is stored and returned to all callers.
     */
    val applicationHolder: AndroidApplicationHolder by lazy(LazyThreadSafetyMode.PUBLICATION){ AndroidApplicationHolder(AppInstallInfo(context)) }
    val deviceDisplayInfo: DeviceDisplayInfo by lazy(LazyThreadSafetyMode.PUBLICATION) { DeviceDisplayInfo(AndroidConstants(), AndroidContextProvider(context), DeviceUdidProvider()) }
    val androidContextProvider: ContextRepository by lazy(LazyThreadSafetyMode.PUBLICATION) { ContextRepository(context) }

    /**
     * Exposed as the InstallReferrerSource interface, backed by an adapter over an
     * InstallReferrerClient built from the same context.
     */
    val referrerSource: InstallReferrerSource by lazy(LazyThreadSafetyMode.PUBLICATION) {InstallReferrerClientAdapter(InstallReferrerClient(context))}

    val udidProvider: UdidRepository by lazy(LazyThreadSafetyMode.PUBLICATION) {UdidRepository(context)}

}
