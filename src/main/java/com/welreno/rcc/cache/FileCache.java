/*
 * Maps a url to a file path in the app's cache directory and can empty that directory; it reads
 * and writes no image data itself.
 */
package com.welreno.rcc.cache;

import android.content.Context;

import java.io.File;

/**
 * Keeps downloaded images in the app's cache folder, one file per url, named by the url's hash.
 */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The file may not exist yet. A null url gets the file of the text "null".
     */
    public File getFile(String url) {
        // Two urls with equal String hashes share one file.
        return new File(cacheDir, String.valueOf(String.valueOf(url).hashCode()));
    }

    public void clear() {
        // Removes every file directly in the cache directory, not only ones this class named;
        // listFiles gives null when the directory cannot be listed.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }
}
