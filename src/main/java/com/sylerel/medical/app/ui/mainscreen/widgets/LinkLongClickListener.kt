/*
 * Treats a long press on a link in a text view the same as a tap.
 */
package com.sylerel.medical.app.ui.mainscreen.widgets

import android.app.Activity
import android.widget.TextView
import me.saket.bettermovementmethod.BetterLinkMovementMethod

/**
 * A long press opens the link as a tap does.
 */
class LinkLongClickListener(private val activity: Activity) : BetterLinkMovementMethod.OnLinkLongClickListener {
    /**
     * LinkClickListener holds only the activity, so a new one for each press behaves the same as a
     * shared one.
     */
    override fun onLongClick(textView: TextView, url: String): Boolean =
        LinkClickListener(activity).onClick(textView, url)
}
