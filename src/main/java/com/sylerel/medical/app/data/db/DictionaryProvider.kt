/*
 * Answers content-resolver calls by matching the URI path to a code and running the matching
 * DatabaseHelper query or update. Each call first fetches the shared DatabaseHelper and opens its
 * database, so nothing has to be set up before the first query. Reads return raw cursors, update
 * toggles a favourite flag, insert records a history visit and delete empties the history.
 */
package com.sylerel.medical.app.data.db

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import com.sylerel.medical.app.data.contract.ProviderContract

/**
 * Serves ProviderContract's URIs from DatabaseHelper's base database.
 */
class DictionaryProvider : ContentProvider() {
    /**
     * Codes come from each path's place in the list, so the list order must stay in step with the
     * constants below. For example, "title/#" is the fourth entry and matches TITLE, 3, and
     * detail/42 matches DETAIL with id 42.
     */
    private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        val authority = ProviderContract.baseUri.authority
        listOf(
            "titles", "favorites", "search", "title/#", "detail/#", "detail_by_url/*", "block_content/#",
            "base_image4item/#", "list_images4item/#", "favorite/#", "history"
        ).forEachIndexed { code, path -> addURI(authority, path, code) }
    }

    /**
     * The helper is fetched fresh and opened on every use, so each query, update and insert finds
     * an open database.
     */
    private val helper: DatabaseHelper
        get() = DatabaseHelper.getInstance(context).also { it.openDatabase() }

    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        val helper = helper
        // The id is lazy so that parseId runs only for paths ending in a number; on titles,
        // favorites or search it would fail to parse.
        val id by lazy { ContentUris.parseId(uri) }
        return when (matcher.match(uri)) {
            TITLES -> helper.queryWords(false)
            FAVORITES -> helper.queryWords(true)
            // A missing search term becomes the empty string.
            SEARCH -> helper.search(selectionArgs?.firstOrNull() ?: "")
            TITLE -> helper.queryWordById(id.toInt())
            DETAIL -> helper.database.query("SELECT _id, Name, Ref, KwRef FROM dictionary WHERE _id=?", arrayOf(id))
            // The last path segment is an entry name and is matched exactly.
            DETAIL_BY_URL -> helper.database.query("SELECT _id, Name, Ref, KwRef FROM dictionary WHERE Name=?", arrayOf(uri.lastPathSegment))
            BLOCK_CONTENT -> helper.database.query("SELECT Content FROM blocks WHERE _id=?", arrayOf(id))
            // Both image paths give the same rows for the word id.
            BASE_IMAGE, IMAGE_LIST -> helper.queryImageById(id.toInt())
            else -> throw IllegalArgumentException("Unknown uri $uri")
        }
    }

    /**
     * favorite/# flips the word's is_favorites.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        require(matcher.match(uri) == FAVORITE) { "Unknown uri $uri" }
        val helper = helper
        val id = ContentUris.parseId(uri).toInt()
        val flipped = ContentValues()
        // The word's row is read first; if the row is missing, nothing is updated and 0 is
        // returned.
        helper.queryWordById(id).use { c ->
            if (!c.moveToFirst()) return 0
            // Column 2 is read as the current flag: any value above 0 writes 0, and 0 writes 1.
            flipped.put("is_favorites", if (c.getInt(2) > 0) 0 else 1)
        }
        return helper.database.update("dictionary", flipped, "_id=?", arrayOf(id.toString()))
    }

    /**
     * history takes values with itemId and answers the history row's uri.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        require(matcher.match(uri) == HISTORY) { "Unknown uri $uri" }
        return helper.getOrAddHistoryUri(values!!.getAsInteger("itemId"))
    }

    /**
     * history deletes every history row.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        require(matcher.match(uri) == HISTORY) { "Unknown uri $uri" }
        helper.clearHistory()
        return 0
    }

    override fun getType(uri: Uri): String? = null

    private companion object {
        const val TITLES = 0
        const val FAVORITES = 1
        const val SEARCH = 2
        const val TITLE = 3
        const val DETAIL = 4
        const val DETAIL_BY_URL = 5
        const val BLOCK_CONTENT = 6
        const val BASE_IMAGE = 7
        const val IMAGE_LIST = 8
        const val FAVORITE = 9
        const val HISTORY = 10
    }
}
