package strings;

/**
 * String building helpers.
 */
public final class HashUtils {
    private HashUtils() {
    }

    /** Appends both strings to the builder and returns its text. */
    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
