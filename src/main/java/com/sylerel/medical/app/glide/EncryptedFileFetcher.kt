/*
 * Glide data fetcher that hands Glide the decoded pipe stream from an EncryptedFileContainer. It
 * keeps that stream so cleanup can close it once Glide is done with it.
 */
package com.sylerel.medical.app.glide

import android.util.Log
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.sylerel.medical.app.data.models.EncryptedFileContainer
import java.io.IOException
import java.io.InputStream

class EncryptedFileFetcher(private val model: EncryptedFileContainer) :
    DataFetcher<InputStream> {
    private var isCancelled = false
    private var stream: InputStream? = null

    override fun loadData(
        priority: Priority,
        callback: DataFetcher.DataCallback<in InputStream>
    ) {
        try {
            if (!isCancelled) {
                // This starts the background decoding job; creating the pipe is the only work that
                // can throw here.
                stream = model.decryptedStream
            }
        } catch (e: Exception) {
            Log.e("EncryptedFileFetcher", "can't load data", e)
            callback.onLoadFailed(e)
            return
        }
        // Glide is handed the pipe right away, and bytes arrive as the background writer produces
        // them.
        callback.onDataReady(stream)
    }

    override fun cleanup() {
        try {
            if (stream != null) {
                // Closing the read end also makes any further writes by the background job fail,
                // which that job catches and logs.
                stream!!.close()
            }
        } catch (e: IOException) {
            Log.e("EncryptedFileFetcher", "can't close stream", e)
        }
    }

    override fun cancel() {
        isCancelled = true
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    override fun getDataSource(): DataSource {
        // LOCAL tells Glide the data comes from the device, not the network.
        return DataSource.LOCAL
    }
}
