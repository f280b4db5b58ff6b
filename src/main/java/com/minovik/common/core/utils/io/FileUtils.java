/*
 * File helpers that report failure or ignore it rather than throwing.
 */
package com.minovik.common.core.utils.io;

import java.io.File;

/**
 * File helpers that never throw.
 */
public class FileUtils {

    /** A directory that exists or could be made, and can be written. */
    public static boolean isValidDir(File dir) {
        // A path held by a plain file is neither a directory nor creatable, so it gives false.
        return dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    /** Deletes a file or a whole directory tree; failures are ignored. */
    public static void deleteQuietly(File file) {
        if (file == null) {
            return;
        }
        // listFiles is null for a plain file, which ends the recursion; children are deleted first
        // because a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteQuietly(child);
            }
        }
        file.delete();
    }
}
