package es.vellanor.ita.crtcyl.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Filtro de nombres de fichero por expresión regular (modo 0) o por prefijo (resto de modos).
 */
public final class FilenameMatcher implements FilenameFilter {

    public final int mode;

    public final String pattern;

    /**
     * Constructor
     *
     * @param pattern
     *            Expresión regular o prefijo.
     * @param mode
     *            0 para expresión regular, otro valor para prefijo.
     */
    public FilenameMatcher(String pattern, int mode) {
        this.mode = mode;
        this.pattern = pattern;
    }

    @Override
    public boolean accept(File dir, String name) {
        switch (mode) {
        case 0:
            if (pattern != null) {
                // The pattern is compiled on every call and must match the whole name, ignoring
                // case.
                java.util.regex.Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(name);
                return matcher.matches();
            }

            // A null pattern in regex mode rejects every name.
            return false;

        // Mode 1 and any other non-zero mode both test a case-sensitive prefix.
        case 1:
            return name.startsWith(pattern);

        default:
            return name.startsWith(pattern);
        }

    }

}
