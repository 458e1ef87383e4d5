/*
 * Hands links tapped in text views to the system as an ACTION_VIEW intent.
 */
package com.sylerel.medical.app.ui.mainscreen.widgets

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import me.saket.bettermovementmethod.BetterLinkMovementMethod

/**
 * Opens a tapped link with whatever handles it.
 */
class LinkClickListener(private val activity: Activity) : BetterLinkMovementMethod.OnLinkClickListener {
    override fun onClick(textView: TextView, url: String): Boolean {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        // Returning true tells the movement method that the click is consumed.
        return true
    }
}
