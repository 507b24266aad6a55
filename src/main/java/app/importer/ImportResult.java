package app.importer;

import java.util.ArrayList;

/**
 * Outcome of LineImportTask; every data line after the header lands in exactly one list.
 */
public final class ImportResult {

    public final ArrayList successes = new ArrayList(); // lines read
    public final ArrayList errors = new ArrayList(); // lines with errors + error message
}
