/*
 * Implements the compressor interface by returning the input bytes unchanged and ignoring the
 * compression level.
 */
package com.eltenix.analytics.internal.network.request

import com.eltenix.analytics.internal.dataCompression.IDataCompressor

class NoOpDataCompressor : IDataCompressor {
    override fun compressData(data: ByteArray, compressionLevel: Int): ByteArray {
        return data
    }
}
