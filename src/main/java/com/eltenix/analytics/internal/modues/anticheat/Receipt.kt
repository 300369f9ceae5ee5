/*
 * Bundles a purchase receipt with its signature and public key, where platform defaults to
 * android.
 */
package com.eltenix.analytics.internal.modues.anticheat

data class Receipt(val platform: String = "android", val receipt: String = "", val signature: String = "", val publicKey: String = "")
