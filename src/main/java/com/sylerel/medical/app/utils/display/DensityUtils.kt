/*
 * Converts 4dp to whole pixels with the system display density, truncating: a density of 2.75
 * gives 11.
 */
package com.sylerel.medical.app.utils.display

import android.content.res.Resources

object DensityUtils {
    @JvmStatic
    val fourDpInPixels: Int
        get() {
            val density = Resources.getSystem().displayMetrics.density
            return (4f * density).toInt()
        }
}
