/*
 * Helpers that return a file only once it exists on disk, creating an empty one when missing, and
 * throw IllegalStateException otherwise.
 */
package app.renranix.drawer;

import java.io.File;
import java.io.IOException;

public final class FileUtil {

    public static File ensureFile(File file) {
        boolean exists = false;
        if (!file.exists()) {
            try {
                exists = file.createNewFile();
            } catch (IOException ignored) {
            }
        } else {
            exists = true;
        }

        // Also reached when createNewFile returns false, such as when the file appeared after the
        // exists() check.
        if (!exists) {
            throw new IllegalStateException("Fails to create file at: " + file.getAbsolutePath());
        }
        return file;
    }

    public static File getOrCreateFile(File dir, String name) {
        return ensureFile(new File(dir, name));
    }
}
