/*
 * A base RecyclerView adapter over one Cursor that it owns. Subclasses bind rows by position,
 * while this class counts the rows and picks view types from the cursor's columns.
 */
package com.sylerel.medical.app.ui.common.adapters

import android.content.Context
import android.database.Cursor
import androidx.recyclerview.widget.RecyclerView
import com.sylerel.medical.app.data.models.StaticData

/**
 * Shows the rows of a cursor. The view type tells the rows apart: word lists (id, name,
 * is_favorites) are 0, full-text search results (id, name, definition) 1, each plus 2 when the
 * pictures are not shipped (StaticData.moduleAssets false).
 */
abstract class CursorRecyclerAdapter<VH : RecyclerView.ViewHolder>(context: Context) :
    RecyclerView.Adapter<VH>() {
    private var currentCursor: Cursor? = null

    /**
     * This throws when no cursor has been set, so callers check isCursorValid first.
     */
    val cursor: Cursor
        get() = currentCursor!!

    val isCursorValid: Boolean
        get() = currentCursor?.isClosed == false

    abstract fun onBindCursorViewHolder(viewHolder: VH?, position: Int)

    override fun onBindViewHolder(holder: VH, position: Int) {
        onBindCursorViewHolder(holder, position)
    }

    override fun getItemCount(): Int = if (isCursorValid) cursor.count else 0

    override fun getItemViewType(position: Int): Int {
        // For example, search rows lack is_favorites and the images are remote, so the type is 1 +
        // 2 = 3.
        val fullText = if (isCursorValid && cursor.getColumnIndex("is_favorites") < 0) 1 else 0
        return fullText + if (StaticData.moduleAssets) 0 else 2
    }

    /**
     * Shows the new cursor and closes the old one.
     */
    open fun changeCursor(cursor: Cursor) {
        val old = currentCursor
        // Passing the cursor already shown returns early, so the list's own cursor is never closed
        // under it.
        if (old === cursor) return
        currentCursor = cursor
        notifyDataSetChanged()
        // The old cursor closes only after the adapter points at the new one.
        old?.close()
    }
}
