package app.util;

/**
 * The selection handed to a FilterListener. No member of it is called.
 */
public final class StreamUtils {
}
