/*
 * Callback for unpacking progress; MainActivity posts each report to the UI thread.
 */
package com.sylerel.medical.app.data.unzip;

public interface UnzipProgressListener {
    /**
     * Called with the step's message and its percent done.
     */
    void onProgress(String step, int percent);
}
