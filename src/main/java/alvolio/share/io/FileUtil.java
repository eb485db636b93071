package alvolio.share.io;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads, writes and lists files.
 */
public final class FileUtil {

    /**
     * Shared, which works because an empty array cannot change.
     */
    private static final File[] NO_FILES = new File[0];

    private FileUtil() {
    }

    /**
     * Reads a whole text file in UTF-8.
     */
    public static String readTextFile(File file) throws IOException {
        // Reads the whole file into memory. Bytes that are not valid UTF-8 become replacement
        // characters.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Writes the text to the file in UTF-8, replacing what it held.
     */
    public static void saveTextFile(File file, String text) throws IOException {
        // Creates the file, or truncates it first.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lists the files in a directory.
     * @return The files, or an empty array when nothing can be listed (never {@code null}).
     */
    public static File[] listFiles(File dir) {
        return listFiles(dir, null);
    }

    /**
     * Lists the files in a directory that the filter accepts.
     * @return The files, or an empty array when nothing can be listed (never {@code null}).
     */
    public static File[] listFiles(File dir, FileFilter filter) {
        // File.listFiles gives null for a non-directory or an I/O error. A null filter accepts
        // all.
        File[] files = dir.listFiles(filter);
        return files == null ? NO_FILES : files;
    }

}
