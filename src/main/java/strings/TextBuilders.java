package strings;

/**
 * String building helpers of the KML writer.
 */
public final class TextBuilders {

    private TextBuilders() {
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder concat(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder concatAll(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /**
     * Appends the value of a system property (e.g. line.separator) and returns the text.
     */
    public static String appendProperty(String key, StringBuilder builder) {
        return builder.append(System.getProperty(key)).toString();
    }
}
