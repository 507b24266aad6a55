package text;

/**
 * Concatenación de textos sobre un StringBuilder.
 */
public final class StringBuilderHelpers {

    private StringBuilderHelpers() {
    }

    /** Añade ambos textos al builder y devuelve su contenido. */
    public static String appendStrings(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
