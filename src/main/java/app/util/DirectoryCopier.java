/*
 * Recursively copies a file or folder tree from src to dst, replacing existing files, and calls
 * the observer with each destination file path after its copy.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Observer;

/**
 * Copies a folder tree; the observer, when given, is told each file copied.
 */
public final class DirectoryCopier {
    private DirectoryCopier() {
    }

    public static boolean copy(String src, String dst, Observer observer) {
        File from = new File(src);
        File to = new File(dst);
        try {
            if (from.isDirectory()) {
                to.mkdirs();
                File[] children = from.listFiles();
                // Stops at the first failing child and returns false; files copied before it stay
                // in place.
                for (File child : children) {
                    if (!copy(child.getPath(), new File(to, child.getName()).getPath(), observer)) {
                        return false;
                    }
                }
                return true;
            }
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (observer != null) {
                // The Observable argument is null; the argument passed is the destination path
                // string.
                observer.update(null, dst);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
