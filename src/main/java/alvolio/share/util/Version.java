package alvolio.share.util;

/**
 * A version made of dot-separated numbers, such as {@code 1.10}. Versions compare by number, so
 * 1.10 is newer than 1.9, and a missing part counts as 0.
 */
public final class Version implements Comparable<Version> {

    private final String text;

    private final int[] parts;

    private Version(String text, int[] parts) {
        this.text = text;
        this.parts = parts;
    }

    /**
     * Parses a version name.
     * @return The version, or {@code null} if the name is not dot-separated numbers.
     */
    public static Version parse(String text) {
        // At most nine digits per part keeps parseInt within int range. Leading zeros are allowed,
        // so "01" parses as 1. Forms such as "", "1." and "1..2" give null.
        if (text == null || !text.matches("\\d{1,9}(\\.\\d{1,9})*")) {
            return null;
        }
        String[] names = text.split("\\.");
        int[] parts = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            parts[i] = Integer.parseInt(names[i]);
        }
        return new Version(text, parts);
    }

    @Override
    public int compareTo(Version other) {
        // Missing parts count as 0, so 1 and 1.0 compare as 0 although their texts differ.
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                // For 1.10 against 1.9, 10 > 9 gives 1.
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Gives the parsed text.
     */
    @Override
    public String toString() {
        return text;
    }

}
