/*
 * Provides the content database lookups for a word's row and its small preview image URL, all
 * through one DatabaseHelper instance that is created the first time this object is used.
 */
package com.sylerel.medical.app.data.db

import android.database.Cursor
import com.sylerel.medical.app.AppConfig
import com.sylerel.medical.app.application.MyApplication

object ContentRepository {
    /**
     * Resolved from the application context on first access of this object, so MyApplication must
     * already be set up by then.
     */
    private val contentDatabase: DatabaseHelper =
        DatabaseHelper.getInstance(MyApplication.get())

    @JvmStatic
    fun getTitleCursor(id: Int): Cursor {
        // The caller owns the returned cursor and must close it.
        return contentDatabase.queryWordById(id)
    }

    @JvmStatic
    fun getSmallImageUrl(id: Int): String? {
        // Image rows are looked up by the word id plus AppConfig.idOffset, not by the raw id.
        contentDatabase.queryImageById(id + AppConfig.idOffset).use { cursor ->
            if (cursor.moveToFirst()) {
                // Returns null both when no image row exists and when its urlSmall column holds
                // SQL NULL, and the cursor is closed on every path.
                val urlSmall = cursor.getColumnIndex("urlSmall")
                if (cursor.isNull(urlSmall)) {
                    return null
                } else {
                    return cursor.getString(urlSmall)
                }
            }
        }
        return null
    }
}
