package alvolio.share.io;

import java.io.Closeable;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Stream helpers.
 */
public final class IOUtil {

    private static final Logger LOG = Logger.getLogger(IOUtil.class.getName());

    private IOUtil() {
    }

    /**
     * Closes each of the given resources; {@code null} ones are skipped and failures are logged.
     */
    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    // Each close has its own try, so one failure does not skip the rest.
                    closeable.close();
                } catch (IOException e) {
                    LOG.warning("Failed to close " + closeable + ": " + e);
                }
            }
        }
    }

}
