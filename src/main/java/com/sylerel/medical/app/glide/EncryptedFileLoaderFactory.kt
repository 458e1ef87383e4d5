/*
 * Glide factory that registers EncryptedFileModelLoader for EncryptedFileContainer models; the
 * loader holds no state, so a new one is returned on each build.
 */
package com.sylerel.medical.app.glide

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.sylerel.medical.app.data.models.EncryptedFileContainer
import java.io.InputStream

class EncryptedFileLoaderFactory :
    ModelLoaderFactory<EncryptedFileContainer, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<EncryptedFileContainer,
            InputStream> {
        return EncryptedFileModelLoader()
    }

    // Nothing to release
    override fun teardown() {}
}
