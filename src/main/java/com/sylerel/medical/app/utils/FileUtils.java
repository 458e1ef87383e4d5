/*
 * Deletes a file tree depth first.
 */
package com.sylerel.medical.app.utils;

import java.io.File;

public final class FileUtils {
    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteFile(File file) {
        // listFiles gives null for a plain file, so only folders recurse. Failures inside the tree
        // are ignored, and only the result of the top delete is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
