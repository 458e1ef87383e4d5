/*
 * Shows rows of a cursor in a RecyclerView using four row layouts: with or without preview images,
 * and each of those with or without a definition line for full-text search results.
 * onCreateViewHolder maps the view type to a layout and a matching holder class.
 * onBindCursorViewHolder copies the row's columns from the cursor, builds a Title on an IO
 * coroutine and then fills the holder's views on Main. Each holder keeps the Title and the
 * coroutine scope from its latest bind, and its click listeners read that Title when tapped to
 * open DetailActivity or toggle the favorite flag. changeCursor resets the alphabetIndexer whose
 * sections the sections property returns.
 */
package com.sylerel.medical.app.ui.mainscreen.widgets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.sylerel.medical.app.R
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.Favorite
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.data.models.Title
import com.sylerel.medical.app.utils.ads.AdsManager
import com.sylerel.medical.app.ui.common.ViewScope.AttachScopeListener
import com.sylerel.medical.app.ui.common.adapters.CursorRecyclerAdapter
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.saket.bettermovementmethod.BetterLinkMovementMethod

/**
 * Takes an Activity but gives the base adapter only its application context. The activity itself
 * is held only through activityRef, and is used solely for the link listeners on the premium
 * notice.
 */
class CursorBinderAdapter(activity: Activity) : CursorRecyclerAdapter<RecyclerView.ViewHolder>(
    activity.applicationContext
) {
    /**
     * The four row layouts, chosen by view type in onCreateViewHolder: 0 (and any type not matched
     * there) uses layoutItem, 1 the full-search layout, 2 the layout without pictures, 3 the
     * full-search layout without pictures.
     */
    private val layoutItem = R.layout.mainscreen_item_list_content
    private val layoutItemFullSearch = R.layout.mainscreen_item_list_content_fullsearch
    private val layoutItemWithoutPics = R.layout.mainscreen_item_list_content_without_pics
    private val layoutItemFullSearchWithoutPics = R.layout.mainscreen_item_list_content_fullsearch_without_pics
    /**
     * A weak reference does not keep the activity reachable on its own. get() can return null once
     * the activity has been collected, and the bind code then skips attaching the link listeners.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    /**
     * Only changeCursor replaces this, since the setter is private. Other code reads it, or reads
     * its sections through the sections property.
     */
    var alphabetIndexer =
        AlphabetIndexer()
            private set

    /**
     * Binds by view type. Types 0 and 2 read id, name and an integer favorite flag; types 1 and 3
     * read id, name and a definition string. The columns are copied out of the cursor
     * synchronously, before the coroutine starts, so later moves of the shared cursor by other
     * binds cannot change what this row's coroutine works with.
     */
    override fun onBindCursorViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        // The base signature allows a null holder, but it is asserted non-null here, so a null
        // holder throws NullPointerException before any work is done.
        when (viewHolder!!.itemViewType) {
            0 -> { // с картинкой, без полного поиска
                val cursorViewHolder: ViewHolderType0 = viewHolder as ViewHolderType0
                // Both checks throw IllegalStateException with the given message. The first fails
                // when the base reports no valid cursor. The second fails when position is outside
                // the cursor's rows: on a 10-row cursor, position 10 fails, because valid
                // positions are 0 to 9.
                check(isCursorValid) { "this should only be called when the cursor is valid" }
                check(cursor.moveToPosition(position)) { "couldn't move cursor to position $position" }
                // Columns are read by index, so the cursor must have the integer id at 0, the name
                // at 1 and, for this view type, an integer favorite flag at 2.
                val id = cursor.getInt(0)
                val name = cursor.getString(1)
                val favorite = cursor.getInt(2)
                val view = viewHolder.itemView
                // Each bind starts its own IO scope, tied to the item view through the attach
                // listener. Title is built here, off the main thread, and is set on the holder with
                // the views afterwards on Main. Rebinding the holder cancels the previous bind's
                // scope, so an older, slower bind cannot overwrite the row.
                val scope = CoroutineScope(Dispatchers.IO)
                cursorViewHolder.bindScope?.cancel()
                cursorViewHolder.bindScope = scope
                // The listener is added before the launch and removed as the coroutine's last
                // step. That removal runs whether the Main block ran, was skipped, or threw an
                // Exception that the catch printed.
                val listener = AttachScopeListener(view, scope)
                view.addOnAttachStateChangeListener(listener)
                scope.launch {
                    // A failure in the Title constructor only prints a stack trace, and title
                    // stays null.
                    var title: Title? = null
                    try {
                        title = Title(viewHolder.rootView.context, id, name, favorite)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    // isActive turns false once this scope has been cancelled, for example by a
                    // later bind of the same holder. In that case the Main block is skipped and
                    // the stale Title is never stored.
                    if (isActive)
                        try {
                            withContext(Dispatchers.Main) {
                                // A null title leaves the holder's previous Title in place, and
                                // the title!! reads below then use that one. If there is none,
                                // they throw NullPointerException into the catch, and the views
                                // keep their old content.
                                if (title != null) cursorViewHolder.title = title
                                val previewContainer = viewHolder.previewImage.parent as View
                                // The preview image's parent container is set to GONE on every
                                // bind of this type, so no preview is shown in these rows.
                                previewContainer.visibility = View.GONE
                                // Any isFavorite above 0 shows btn_star_big_on; 0 or a negative
                                // value shows btn_star_big_off.
                                cursorViewHolder.favoriteIcon.setImageResource(
                                    if (cursorViewHolder.title!!.isFavorite > 0)
                                        R.drawable.btn_star_big_on else
                                        R.drawable.btn_star_big_off
                                )
                                // The name is parsed as HTML, so markup in it is rendered as
                                // styled text instead of appearing literally.
                                cursorViewHolder.titleText.text = Html.fromHtml(cursorViewHolder.title!!.name)
                                // The size is read from the global StaticData.fontSize on each
                                // bind, so a changed setting reaches rows as they are rebound.
                                cursorViewHolder.titleText.textSize = StaticData.fontSize.toFloat()
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    view.removeOnAttachStateChangeListener(listener)
                }
            }

            // Same flow as type 0, but column 2 is read as a definition string and passed to the
            // Title constructor. The favorite star here depends only on the Title's isFavorite.
            1 -> { // с картинкой, с полным поиском
                val cursorViewHolder: ViewHolderType1 = viewHolder as ViewHolderType1
                check(isCursorValid) { "this should only be called when the cursor is valid" }
                check(cursor.moveToPosition(position)) { "couldn't move cursor to position $position" }
                val id = cursor.getInt(0)
                val name = cursor.getString(1)
                val definition = cursor.getString(2)
                val view = viewHolder.itemView
                val scope = CoroutineScope(Dispatchers.IO)
                cursorViewHolder.bindScope?.cancel()
                cursorViewHolder.bindScope = scope
                val listener = AttachScopeListener(view, scope)
                view.addOnAttachStateChangeListener(listener)
                scope.launch {
                    var title: Title? = null
                    try {
                        title = Title(viewHolder.rootView.context, id, name, definition)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    if (isActive)
                        try {
                            withContext(Dispatchers.Main) {
                                if (title != null) cursorViewHolder.title = title
                                // Read on Main at each bind. It is null once the activity has been
                                // collected, and then the link listeners below are not attached.
                                val activity = activityRef.get()
                                val previewContainer = viewHolder.previewImage.parent as View
                                previewContainer.visibility = View.GONE
                                cursorViewHolder.favoriteIcon.setImageResource(
                                    if (cursorViewHolder.title!!.isFavorite > 0)
                                        R.drawable.btn_star_big_on else
                                        R.drawable.btn_star_big_off
                                )
                                cursorViewHolder.titleText.text = Html.fromHtml(cursorViewHolder.title!!.name)
                                // Three outcomes for the definition line. A non-null, non-empty
                                // definition is shown as HTML. Otherwise, if
                                // AdsManager.isAdsAllowed() is true, the need_restart string is
                                // shown. In every other case the fulltext_search_in_premium notice
                                // is shown.
                                if (!cursorViewHolder.title!!.definition.isNullOrEmpty()) {
                                    cursorViewHolder.definitionText.text =
                                        Html.fromHtml(cursorViewHolder.title!!.definition)
                                } else if (AdsManager.isAdsAllowed()) {
                                    val context: Context = MyApplication.getAppContext()
                                    cursorViewHolder.definitionText.text =
                                        Html.fromHtml(context.resources.getString(R.string.need_restart))
                                } else {
                                    if (activity != null) {
                                        // Puts a BetterLinkMovementMethod on definitionText so
                                        // that link taps go to LinkClickListener and long presses
                                        // go to LinkLongClickListener, both built with the current
                                        // activity.
                                        BetterLinkMovementMethod.linkifyHtml(cursorViewHolder.definitionText)
                                            .setOnLinkClickListener(LinkClickListener(activity))
                                            .setOnLinkLongClickListener(LinkLongClickListener(activity))
                                    }
                                    val context: Context = MyApplication.getAppContext()
                                    cursorViewHolder.definitionText.text =
                                        Html.fromHtml(context.resources.getString(R.string.fulltext_search_in_premium))
                                }
                                // The definition is drawn at 0.8 of the title size. With fontSize
                                // 20 the title gets 20f and the definition 16f; with fontSize 15
                                // they get 15f and 12f.
                                cursorViewHolder.titleText.textSize = StaticData.fontSize.toFloat()
                                cursorViewHolder.definitionText.textSize =
                                    (StaticData.fontSize * 0.8).toFloat()
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    view.removeOnAttachStateChangeListener(listener)
                }
            }

            // Text-only row: the same steps as type 0, but there is no preview container to hide,
            // because this holder has no previewImage.
            2 -> {// без картинок, показывается только текст
                val cursorViewHolder: ViewHolderType2 = viewHolder as ViewHolderType2
                check(isCursorValid) { "this should only be called when the cursor is valid" }
                check(cursor.moveToPosition(position)) { "couldn't move cursor to position $position" }
                val id = cursor.getInt(0)
                val name = cursor.getString(1)
                val favorite = cursor.getInt(2)
                val view = viewHolder.itemView
                val scope = CoroutineScope(Dispatchers.IO)
                cursorViewHolder.bindScope?.cancel()
                cursorViewHolder.bindScope = scope
                val listener = AttachScopeListener(view, scope)
                view.addOnAttachStateChangeListener(listener)
                scope.launch {
                    var title: Title? = null
                    try {
                        title = Title(viewHolder.rootView.context, id, name, favorite)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    if (isActive)
                        try {
                            withContext(Dispatchers.Main) {
                                if (title != null) cursorViewHolder.title = title
                                cursorViewHolder.favoriteIcon.setImageResource(
                                    if (cursorViewHolder.title!!.isFavorite > 0)
                                        R.drawable.btn_star_big_on else
                                        R.drawable.btn_star_big_off
                                )
                                cursorViewHolder.titleText.text = Html.fromHtml(cursorViewHolder.title!!.name)
                                cursorViewHolder.titleText.textSize = StaticData.fontSize.toFloat()
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    view.removeOnAttachStateChangeListener(listener)
                }
            }

            // Text-only full-search row: the same steps as type 1, without the preview container.
            3 -> { // это для полнотекстового без картинок
                val cursorViewHolder: ViewHolderType3 = viewHolder as ViewHolderType3
                check(isCursorValid) { "this should only be called when the cursor is valid" }
                check(cursor.moveToPosition(position)) { "couldn't move cursor to position $position" }
                val id = cursor.getInt(0)
                val name = cursor.getString(1)
                val definition = cursor.getString(2)
                val view = viewHolder.itemView
                val scope = CoroutineScope(Dispatchers.IO)
                cursorViewHolder.bindScope?.cancel()
                cursorViewHolder.bindScope = scope
                val listener = AttachScopeListener(view, scope)
                view.addOnAttachStateChangeListener(listener)
                scope.launch {
                    var title: Title? = null
                    try {
                        title = Title(viewHolder.rootView.context, id, name, definition)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    if (isActive) {
                        try {
                            withContext(Dispatchers.Main) {
                                if (title != null) cursorViewHolder.title = title
                                val activity = activityRef.get()
                                cursorViewHolder.favoriteIcon.setImageResource(
                                    if (cursorViewHolder.title!!.isFavorite > 0)
                                        R.drawable.btn_star_big_on else
                                        R.drawable.btn_star_big_off
                                )
                                cursorViewHolder.titleText.text = Html.fromHtml(cursorViewHolder.title!!.name)
                                if (!cursorViewHolder.title!!.definition.isNullOrEmpty()) {
                                    cursorViewHolder.definitionText.text =
                                        Html.fromHtml(cursorViewHolder.title!!.definition)
                                } else if (AdsManager.isAdsAllowed()) {
                                    val context: Context = MyApplication.getAppContext()
                                    cursorViewHolder.definitionText.text =
                                        Html.fromHtml(context.resources.getString(R.string.need_restart))
                                } else {
                                    if (activity != null) {
                                        BetterLinkMovementMethod.linkifyHtml(cursorViewHolder.definitionText)
                                            .setOnLinkClickListener(LinkClickListener(activity))
                                            .setOnLinkLongClickListener(LinkLongClickListener(activity))
                                    }
                                    val context: Context = MyApplication.getAppContext()
                                    cursorViewHolder.definitionText.text =
                                        Html.fromHtml(context.resources.getString(R.string.fulltext_search_in_premium))
                                }
                                cursorViewHolder.titleText.textSize = StaticData.fontSize.toFloat()
                                cursorViewHolder.definitionText.textSize =
                                    (StaticData.fontSize * 0.8).toFloat()
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                    view.removeOnAttachStateChangeListener(listener)
                }
            }
        }
    }

    /**
     * The view type picks both the layout and the holder class, and the two when blocks must stay
     * in step, because each holder's findViewById calls expect the ids of its own layout. Any type
     * other than 1, 2 or 3 gets layoutItem and ViewHolderType0.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var layoutView = layoutItem
        when (viewType) {
            1 -> layoutView = layoutItemFullSearch
            2 -> layoutView = layoutItemWithoutPics
            3 -> layoutView = layoutItemFullSearchWithoutPics
        }
        // The parent is passed so the root gets the RecyclerView's layout params, but with false
        // the view is not attached; RecyclerView attaches item views itself.
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(layoutView, viewGroup, false)
        return when (viewType) {
            1 -> ViewHolderType1(view)
            2 -> ViewHolderType2(view)
            3 -> ViewHolderType3(view)
            else -> ViewHolderType0(view)
        }
    }

    /**
     * Reads the sections from the current indexer.
     */
    val sections: Array<Any>
        get() = alphabetIndexer.sections

    /**
     * A fresh AlphabetIndexer is created before the base class takes the new cursor. Sections read
     * after the swap therefore come from the new instance, not from the one used with the previous
     * cursor.
     */
    override fun changeCursor(cursor: Cursor) {
        alphabetIndexer = AlphabetIndexer()
        super.changeCursor(cursor)
    }

    /**
     * Holder for view type 0. title and bindScope start null and are written by
     * onBindCursorViewHolder. The click listeners read title, and the next bind reads bindScope to
     * cancel it.
     */
    private class ViewHolderType0 constructor(v: View) :
            RecyclerView.ViewHolder(v) {
        var title: Title? = null
        var bindScope: CoroutineScope? = null
        /**
         * The same object as itemView; the bind code takes the Context for the Title constructor
         * from it.
         */
        val rootView: View = v
        val titleText: TextView =
                itemView.findViewById(R.id.textTitle)
        val favoriteIcon: ImageView =
                itemView.findViewById(R.id.imageViewTitleList)
        var previewImage: ImageView =
                itemView.findViewById(R.id.imgPreview)

        /**
         * The listeners are set inside a runnable posted to the item view, so they are registered
         * only once that runnable runs on the main thread. Each listener reads title at click
         * time, so it acts on the Title from the latest bind that stored one, and throws
         * NullPointerException if no bind has stored one yet.
         */
        init {
            itemView.post {
                // Only positive ids are toggled; for an id of 0 or below a tap does nothing. The
                // Boolean result of Favorite.toggleFavorite picks the outcome: true shows the
                // filled star and the addfavorite toast, false shows the empty star and the
                // deletefavorite toast.
                favoriteIcon.setOnClickListener { v ->
                    if (title!!.id > 0) {
                        val toggle = Favorite.toggleFavorite(
                            v.context,
                            title!!.id
                        )
                        // v is the tapped favoriteIcon. Because findViewById on a view returns the
                        // view itself when its own id matches, imgStar is that same icon.
                        val imgStar =
                            v.findViewById<ImageView>(R.id.imageViewTitleList)
                        if (toggle) {
                            imgStar.setImageResource(R.drawable.btn_star_big_on)
                            Toast.makeText(
                                v.context, v.context.getString(R.string.addfavorite),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            imgStar.setImageResource(R.drawable.btn_star_big_off)
                            Toast.makeText(
                                v.context, v.context.getString(R.string.deletefavorite),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
                // Tapping the preview or the title opens DetailActivity from the tapped view's
                // context and passes the Title id under the item_id extra.
                previewImage.setOnClickListener { v: View ->
                    val context = v.context
                    val intent = Intent(context, DetailActivity::class.java)
                    intent.putExtra("item_id", title!!.id)
                    context.startActivity(intent)
                }
                titleText.setOnClickListener { v: View ->
                    val context = v.context
                    val intent = Intent(context, DetailActivity::class.java)
                    intent.putExtra("item_id", title!!.id)
                    context.startActivity(intent)
                }
            }
        }

        /**
         * Appends the current title text, in single quotes, to the default holder string.
         */
        override fun toString(): String {
            return super.toString() + " '" + titleText.text + "'"
        }
    }

    /**
     * Holder for view type 1: the same fields as ViewHolderType0 plus definitionText. Taps on the
     * title and the definition open DetailActivity; no listener is set on previewImage.
     */
    private class ViewHolderType1 constructor(v: View) :
            RecyclerView.ViewHolder(v) {
        var title: Title? = null
        var bindScope: CoroutineScope? = null
        val rootView: View = v
        val titleText: TextView =
                itemView.findViewById(R.id.textTitle)
        /**
         * The full-search layouts must contain textDefinition. The bind code writes into it either
         * the definition or one of the two notices.
         */
        val definitionText: TextView =
                itemView.findViewById(R.id.textDefinition)
        val favoriteIcon: ImageView =
                itemView.findViewById(R.id.imageViewTitleList)
        var previewImage: ImageView =
                itemView.findViewById(R.id.imgPreview)

        init {
            // As in ViewHolderType0, the listeners are registered only when the posted runnable
            // runs, and they read title at click time.
            itemView.post {
                titleText.setOnClickListener { v: View ->
                    val context = v.context
                    val intent = Intent(context, DetailActivity::class.java)
                    intent.putExtra("item_id", title!!.id)
                    context.startActivity(intent)
                }
                definitionText.setOnClickListener { v: View ->
                    val context = v.context
                    val intent = Intent(context, DetailActivity::class.java)
                    intent.putExtra("item_id", title!!.id)
                    context.startActivity(intent)
                }
                // The same toggle handling as in ViewHolderType0: ids of 0 or below are ignored,
                // and the Boolean result picks the star and the toast.
                favoriteIcon.setOnClickListener { v ->
                    if (title!!.id > 0) {
                        val toggle = Favorite.toggleFavorite(
                            v.context,
                            title!!.id
                        )
                        val imgStar =
                            v.findViewById<ImageView>(R.id.imageViewTitleList)
                        if (toggle) {
                            imgStar.setImageResource(R.drawable.btn_star_big_on)
                            Toast.makeText(
                                v.context, v.context.getString(R.string.addfavorite),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            imgStar.setImageResource(R.drawable.btn_star_big_off)
                            Toast.makeText(
                                v.context, v.context.getString(R.string.deletefavorite),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }

        override fun toString(): String {
            return super.toString() + " '" + titleText.text + "'"
        }
    }

    /**
     * Holder for view type 2: title text and favorite star only, with no preview image and no
     * definition line.
     */
    private class ViewHolderType2 constructor(v: View) :
            RecyclerView.ViewHolder(v) {
        var title: Title? = null
        var bindScope: CoroutineScope? = null
        val rootView: View = v
        val titleText: TextView =
                itemView.findViewById(R.id.textTitle)
        val favoriteIcon: ImageView =
                itemView.findViewById(R.id.imageViewTitleList)

        init {
            // The title tap opens DetailActivity with the item_id extra, and the star toggles the
            // favorite as in ViewHolderType0. Both are registered only when the posted runnable
            // runs.
            itemView.post {
                titleText.setOnClickListener { v: View ->
                    val context = v.context
                    val intent = Intent(context, DetailActivity::class.java)
                    intent.putExtra("item_id", title!!.id)
                    context.startActivity(intent)
                }
                favoriteIcon.setOnClickListener { v ->
                    if (title!!.id > 0) {
                        val toggle = Favorite.toggleFavorite(
                            v.context,
                            title!!.id
                        )
                        val imgStar =
                            v.findViewById<ImageView>(R.id.imageViewTitleList)
                        if (toggle) {
                            imgStar.setImageResource(R.drawable.btn_star_big_on)
                            Toast.makeText(
                                v.context, v.context.getString(R.string.addfavorite),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            imgStar.setImageResource(R.drawable.btn_star_big_off)
                            Toast.makeText(
                                v.context, v.context.getString(R.string.deletefavorite),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }

        override fun toString(): String {
            return super.toString() + " '" + titleText.text + "'"
        }
    }

    /**
     * Holder for view type 3: like ViewHolderType1 without the preview image. Both text views open
     * DetailActivity for the current Title.
     */
    private class ViewHolderType3 constructor(v: View) :
            RecyclerView.ViewHolder(v) {
        var title: Title? = null
        var bindScope: CoroutineScope? = null
        val rootView: View = v
        val titleText: TextView =
                itemView.findViewById(R.id.textTitle)
        val definitionText: TextView =
                itemView.findViewById(R.id.textDefinition)
        val favoriteIcon: ImageView =
                itemView.findViewById(R.id.imageViewTitleList)

        init {
            itemView.post {
                titleText.setOnClickListener { v: View ->
                    val context = v.context
                    val intent = Intent(context, DetailActivity::class.java)
                    intent.putExtra("item_id", title!!.id)
                    context.startActivity(intent)
                }
                definitionText.setOnClickListener { v: View ->
                    val context = v.context
                    val intent = Intent(context, DetailActivity::class.java)
                    intent.putExtra("item_id", title!!.id)
                    context.startActivity(intent)
                }
                favoriteIcon.setOnClickListener { v ->
                    if (title!!.id > 0) {
                        // The id passed is read from title when tapped, so a rebind that stores a
                        // new Title changes which entry the star toggles.
                        val toggle = Favorite.toggleFavorite(v.context, title!!.id)
                        val imgStar =
                            v.findViewById<ImageView>(R.id.imageViewTitleList)
                        if (toggle) {
                            imgStar.setImageResource(R.drawable.btn_star_big_on)
                            Toast.makeText(
                                v.context, v.context.getString(R.string.addfavorite),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            imgStar.setImageResource(R.drawable.btn_star_big_off)
                            Toast.makeText(
                                v.context, v.context.getString(R.string.deletefavorite),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }

        override fun toString(): String {
            return (super.toString() + " '"
                    + titleText.text + "'")
        }
    }
}
