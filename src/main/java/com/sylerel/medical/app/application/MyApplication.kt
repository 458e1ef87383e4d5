/*
 * Keeps the running Application in a static field so code outside Android components can reach a
 * context. It also registers the loader that lets Glide open encrypted asset files.
 */
package com.sylerel.medical.app.application

import android.app.Application
import android.content.Context
import com.bumptech.glide.Glide
import com.sylerel.medical.app.data.models.EncryptedFileContainer
import com.sylerel.medical.app.glide.EncryptedFileLoaderFactory
import java.io.InputStream

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // This is set before anything else, so get() and getAppContext() work for any component
        // started later; both throw if called before onCreate runs.
        instance = this
        // Asset images under file:///android_asset/m load as EncryptedFileContainer models.
        Glide.get(this).registry.prepend(
            EncryptedFileContainer::class.java, InputStream::class.java, EncryptedFileLoaderFactory()
        )
    }

    companion object {
        private lateinit var instance: MyApplication

        @JvmStatic
        fun get(): MyApplication = instance

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext
    }
}
