/*
 * Turns an asset image URL into a readable image stream. It reads the matching ".bin" asset and
 * XORs each byte with the app's package name bytes, cycling through them. The work runs on a
 * background executor that writes into a pipe, and the caller reads the other end. mimeType is
 * guessed from the URL's extension, and isEncryptedFile picks which URLs take this path.
 */
package com.sylerel.medical.app.data.models

import android.util.Log
import android.webkit.MimeTypeMap
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.utils.ExecutorProvider
import java.io.InputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.nio.charset.Charset
import java.util.Locale

/**
 * This class represents container for encrypted file entity
 */
class EncryptedFileContainer(val url: String) {
    val encoding: String
        get() = "UTF-8"

    /**
     * Each access starts a new background job and returns a new pipe, so every read of this
     * property decodes the asset again.
     */
    val decryptedStream: InputStream
        get() {
            val pipeOut = PipedOutputStream()
            val pipeIn = PipedInputStream(pipeOut)
            // The writer must run on a thread other than the reader's: a pipe fills up and blocks
            // its writer until someone reads.
            ExecutorProvider.getExecutor().execute {
                pipeOut.use {
                    var assetStream: InputStream? = null
                    try {
                        val imageName =
                            url.replace("file:///android_asset/m/" + StaticData.lang + "/", "")
                        val context = MyApplication.getAppContext()
                        val am = context.assets
                        assetStream =
                            am.open("m/" + StaticData.lang + "/" + imageName + ".bin")
                        val packageName = context.packageName
                        val xorBytes = packageName.toByteArray(Charset.defaultCharset())

                        val buffer = ByteArray(1024 * 4)
                        var bytesRead: Int
                        // pos keeps counting across 4 KB chunks, so the key position carries over
                        // between reads; with a 20-byte package name, byte 4096 is XORed with key
                        // byte 4096 % 20 = 16.
                        var pos = 0
                        bytesRead = assetStream.read(buffer)
                        while (bytesRead != -1) {
                            for (i in 0 until bytesRead) {
                                buffer[i] =
                                    (buffer[i].toInt() xor xorBytes[pos++ % xorBytes.size].toInt()).toByte()
                            }

                            pipeOut.write(buffer, 0, bytesRead)
                            bytesRead = assetStream.read(buffer)
                        }
                    } catch (e: Exception) {
                        // On failure the error is only logged; the pipe is still closed, so the
                        // reader sees end of stream after whatever bytes were already written.
                        Log.e("EncryptedFile", "getDecryptedStream", e)
                    } finally {
                        assetStream?.close()
                    }
                    pipeOut.flush()
                }
            }
            return pipeIn
        }

    val mimeType: String
        get() {
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            if (extension != null) {
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension.lowercase(
                        Locale.ROOT
                    )
                )
                if (mimeType != null) {
                    return mimeType
                }
            }
            // Falls back to a generic image type when the URL has no extension or the extension
            // maps to no known type.
            return "image/*"
        }

    companion object {
        fun isEncryptedFile(url: String): Boolean {
            return url.startsWith("file:///android_asset/m")
        }
    }
}
