package alvolio.share.util;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Tells whether the string holds more than white space.
     */
    public static boolean hasContent(String s) {
        // Null, empty and all-blank strings give false. trim removes only characters up to U+0020.
        return s != null && !s.trim().isEmpty();
    }

}
