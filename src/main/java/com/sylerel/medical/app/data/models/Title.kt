/*
 * Builds a list entry for a word: its id, display name, favorite flag and preview image URL. The
 * preview comes from ContentRepository.getSmallImageUrl and is "" when no image is found. When
 * StaticData.moduleAssets is false, the local asset prefix is rewritten to a remote image base.
 * The first constructor bolds the name and reads the favorite flag from the word's database row.
 * The second takes the name and flag as given.
 */
package com.sylerel.medical.app.data.models

import android.content.Context
import com.sylerel.medical.app.data.db.ContentRepository
import java.io.IOException

class Title {
    var id: Int = 0
    lateinit var name: String
    lateinit var definition: String
    var previewUrl: String? = null

    var isFavorite: Int = 0

    /**
     * previewUrl stays null here if the word row is missing, since both the flag and the preview
     * are set only after moveToFirst succeeds.
     */
    constructor(context: Context, id: Int, name: String, definition: String) {
        this.id = id
        this.name = "<b>$name</b>"
        this.definition = definition

        try {
            ContentRepository.getTitleCursor(id).use { c ->
                if (c.moveToFirst()) {
                    isFavorite = c.getInt(c.getColumnIndex("is_favorites"))
                    this.previewUrl = ContentRepository.getSmallImageUrl(id) ?: ""
                    if (!StaticData.moduleAssets) {
                        previewUrl =
                            previewUrl!!.replaceFirst("file:///android_asset/m".toRegex(), "https://images.example/buckets0")
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    constructor(context: Context, id: Int, name: String, isFavorite: Int) {
        this.id = id
        this.name = name
        this.isFavorite = isFavorite

        try {
            this.previewUrl = ContentRepository.getSmallImageUrl(id) ?: ""
            if (!StaticData.moduleAssets) {
                previewUrl =
                    previewUrl!!.replaceFirst("file:///android_asset/m".toRegex(), "https://images.example/buckets0")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
