package com.garrira.hassan.amardig;

import android.content.Context;

import java.io.File;

/**
 * The app's files folder, for code that has no Context at hand. It is reached through the
 * application object that the framework keeps for the process.
 */
final class StorageHelper {
    private StorageHelper() {
    }

    /**
     * True when the app's files folder can be written.
     */
    static boolean isStorageAvailable() {
        File filesDir = getFilesDir();
        return filesDir != null && filesDir.canWrite();
    }

    /**
     * Null before the application exists.
     */
    static File getFilesDir() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return application != null ? application.getFilesDir() : null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
