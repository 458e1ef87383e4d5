/*
 * Reads the alphabet section rows once, when the indexer is built, and keeps only the rows of the
 * current language.
 */
package com.sylerel.medical.app.ui.mainscreen.widgets

import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.db.DatabaseHelper
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.LanguageIds

/**
 * The letters of the current language's alphabet sections, in order, with the list position
 * where each starts.
 */
class AlphabetIndexer {
    val sections: Array<Any>
    private val positions: IntArray

    init {
        // StaticData.lang is read only here, so a later change of language needs a new indexer.
        val lang = LanguageIds.getId(StaticData.lang)
        val letters = ArrayList<Any>()
        val starts = ArrayList<Int>()
        // Each row is (language id, letter, start position). The letters and starts stay parallel,
        // so section i starts at positions[i].
        DatabaseHelper.getInstance(MyApplication.getAppContext()).queryAlphabetSections().use { c ->
            while (c.moveToNext()) {
                if (c.getInt(0) == lang) {
                    letters.add(c.getString(1))
                    starts.add(c.getInt(2))
                }
            }
        }
        sections = letters.toTypedArray()
        positions = starts.toIntArray()
    }

    /**
     * A section outside the range throws ArrayIndexOutOfBoundsException.
     */
    fun getPositionForSection(section: Int): Int = positions[section]
}
