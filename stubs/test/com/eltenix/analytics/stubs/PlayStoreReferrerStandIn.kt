// STAND-IN, not the real service: the Play Store's install referrer service, which this machine
// lacks. Under Robolectric, install() puts a Play Store package (com.android.vending, at a version
// the install referrer client accepts) with the referrer service into the package manager and binds
// the service's intent to an in-process IGetInstallReferrerService that answers the given referrer.
// It also records the app as installed by the Play Store, and, as a device does, unbinding does not
// call onServiceDisconnected. The connection is delivered on the main looper: idle it.
package com.eltenix.analytics.stubs

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.robolectric.Shadows.shadowOf

object PlayStoreReferrerStandIn {
    private const val PLAY_STORE = "com.android.vending"
    private val service =
        ComponentName(PLAY_STORE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService")

    /** Serves [referrer] (an install referrer query string) as clicked and installed at these times. */
    fun install(context: Context, referrer: String, clickSeconds: Long = 0L, installSeconds: Long = 0L) {
        val packageManager = shadowOf(context.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            packageName = PLAY_STORE
            @Suppress("DEPRECATION")
            versionCode = 80837300
            applicationInfo = ApplicationInfo().apply { packageName = PLAY_STORE }
        })
        packageManager.addServiceIfNotPresent(service)
        packageManager.addIntentFilterForService(service, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        val binder = object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle): Bundle = Bundle().apply {
                putString("install_referrer", referrer)
                putLong("referrer_click_timestamp_seconds", clickSeconds)
                putLong("install_begin_timestamp_seconds", installSeconds)
                // This is always false, unlike the Play Store, which reports true for an instant
                // app.
                putBoolean("google_play_instant", false)
            }
        }
        packageManager.setInstallSourceInfo(context.packageName, PLAY_STORE, PLAY_STORE)
        shadowOf(context.applicationContext as Application).apply {
            setComponentNameAndServiceForBindService(service, binder)
            setUnbindServiceCallsOnServiceDisconnected(false)
        }
    }
}
