package com.garrira.hassan.amardig;

import java.io.File;

/**
 * The outcome of a track fetch: the cached file, or null when the fetch failed.
 */
final class DownloadResult {
    final File file;

    DownloadResult(File file) {
        this.file = file;
    }
}
