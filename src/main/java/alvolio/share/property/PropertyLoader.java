/*
 * Reads a properties file as UTF-8 into a new Properties object, closing the reader even when
 * loading fails.
 */
package alvolio.share.property;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Loads properties files.
 */
public final class PropertyLoader {

    private PropertyLoader() {
    }

    /**
     * Loads the properties in the given file, read as UTF-8.
     */
    public static Properties loadFromFile(File file) throws IOException {
        Properties properties = new Properties();
        Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8);
        try {
            // Loading from a Reader takes characters as decoded, so non-ASCII values need no
            // escapes.
            properties.load(reader);
        } finally {
            reader.close();
        }
        return properties;
    }

}
