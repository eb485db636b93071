package alvolio.share.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns stack traces into text.
 */
public final class StackTrace {

    private StackTrace() {
    }

    /**
     * Gives the stack trace of the throwable as text, as it would be printed.
     */
    public static String trace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // The text includes the cause chain, as printStackTrace writes it.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

}
