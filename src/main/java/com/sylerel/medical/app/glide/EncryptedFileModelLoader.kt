/*
 * Glide model loader that accepts every EncryptedFileContainer and pairs an EncryptedFileFetcher
 * with a cache key built from the container's URL. Because the key compares only URLs, two
 * containers with the same URL share Glide's memory and disk cache entries.
 */
package com.sylerel.medical.app.glide

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.sylerel.medical.app.data.models.EncryptedFileContainer
import java.io.InputStream
import java.security.MessageDigest

class EncryptedFileModelLoader :
    ModelLoader<EncryptedFileContainer,
            InputStream> {
    override fun handles(model: EncryptedFileContainer): Boolean {
        return true
    }

    override fun buildLoadData(
        model: EncryptedFileContainer,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream>? {
        // The key decides cache hits; the fetcher runs only on a miss.
        return ModelLoader.LoadData(
            EncryptedFileKey(
                model
            ), EncryptedFileFetcher(
                model
            )
        )
    }

    class EncryptedFileKey(private val container: EncryptedFileContainer) :
        Key {
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            // Key.CHARSET is Glide's UTF-8 charset, so the disk cache key depends only on the URL
            // text.
            messageDigest.update(container.url.toByteArray(Key.CHARSET))
        }

        override fun equals(obj: Any?): Boolean {
            if (this === obj) return true
            if (obj == null || javaClass != obj.javaClass) return false
            val that = obj as EncryptedFileKey
            return container.url == that.container.url
        }

        /**
         * Hashes the same field that equals compares, keeping the two consistent for cache map
         * lookups.
         */
        override fun hashCode(): Int {
            return container.url.hashCode()
        }
    }
}
