/*
 * Ties the life of a coroutine scope to a view staying attached to its window.
 */
package com.sylerel.medical.app.ui.common

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

object ViewScope {
    /**
     * Cancels the scope's work once the view leaves the window.
     */
    class AttachScopeListener(private val view: View, private val scope: CoroutineScope) :
        View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        override fun onViewDetachedFromWindow(v: View) {
            // The listener removes itself first, so it runs only once and the view keeps no link
            // to the cancelled scope after a later re-attach.
            view.removeOnAttachStateChangeListener(this)
            scope.cancel()
        }
    }
}
