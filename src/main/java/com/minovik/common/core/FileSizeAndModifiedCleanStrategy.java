/*
 * Adds nothing to its parent class. Only a file's last-modified age, in milliseconds, decides
 * removal; size plays no part.
 */
package com.minovik.common.core;

import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;

/**
 * Cleans log files last modified longer ago than the given time.
 */
public class FileSizeAndModifiedCleanStrategy extends FileLastModifiedCleanStrategy {

    public FileSizeAndModifiedCleanStrategy(long maxTimeMillis) {
        super(maxTimeMillis);
    }
}
