package app.importer;

import java.util.ArrayList;

/**
 * Cheap container for any required info
 * summarizing the result of an import task.
 */
public final class ImportReport {

	public final ArrayList added = new ArrayList(); // added elements
	public final ArrayList notFound = new ArrayList(); // Not found identifiers for spatial match
	public final ArrayList failed = new ArrayList(); // failing identifiers
    /**
     * Non-null only when no database files were loaded; the three lists then stay empty.
     */
    public String message = null; // message shown when no SIGPAC databases are found
}
