package com.eltenix.analytics.internal.dataCompression

/**
 * Compresses a request body at the given level; may throw, which the caller reports as a payload
 * error.
 */
interface IDataCompressor {
    fun compressData(data: ByteArray, compressionLevel: Int): ByteArray
}
