package com.elvovia.ad.internal.storage;

import com.elvovia.ad.DiagnosticLogger;

import java.io.File;

/**
 * An instance of this class represents a directory where the library
 * stores various data / resources for the internal use.
 */
public class CacheDirectory {
    public final DataDirectory dataDirectory;

    /**
     * Constructor.
     *
     * @param baseDir the parent of the "com.elvovia" data directory.
     * @param logger  {@link DiagnosticLogger} implementation.
     */
    public CacheDirectory(File baseDir, DiagnosticLogger logger) {
        File cacheDir = new File(baseDir, "com.elvovia");
        this.dataDirectory = new DataDirectory(cacheDir, logger);
    }
}
