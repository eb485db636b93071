package alvolio.share.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts the files whose name ends with one of the given extensions, in any case.
 */
public class FileNameExtensionFilter implements FileFilter {

    private final String[] extensions;

    /**
     * @param description What the accepted files are, such as "JAR files".
     * @param extensions The extensions without the dot, such as "jar".
     */
    public FileNameExtensionFilter(String description, String... extensions) {
        // Copied so that later changes to the caller's array do not change what is accepted.
        this.extensions = extensions.clone();
    }

    @Override
    public boolean accept(File file) {
        // Directories and missing files are rejected even when they are named like "x.jar".
        if (!file.isFile()) {
            return false;
        }
        // Locale.ROOT keeps case folding the same whatever the default locale is.
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith("." + extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

}
