/*
 * Holds three untyped lists: imported, not-found and error entries.
 */
package app.finisher;

import java.util.List;

public final class ImportStats
{
    public List imported;

    public List notFound;

    public List errors;

}
