// Stand-in for Huawei's ads identifier client (com.huawei.hms:ads-identifier), which no registry
// here serves. It answers as a device without Huawei Mobile Services does: not available.
package com.huawei.hms.ads.identifier

import android.content.Context
import java.io.IOException

object AdvertisingIdClient {
    class Info(val id: String, val isLimitAdTrackingEnabled: Boolean)

    /**
     * Always throws here, unlike the Huawei client, which returns an Info where the service runs.
     */
    fun getAdvertisingIdInfo(context: Context): Info =
        throw IOException("Huawei ads identifier service not available")
}
