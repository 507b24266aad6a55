/*
 * Mutable holder of search criteria; each query task reads a different subset of its fields.
 */
package app.query.tasks;

import geo.IndexedName;

public final class QueryArgs {
    public String text;
    public IndexedName startDate;
    public IndexedName endDate;

    public IndexedName minValue;
    public IndexedName maxValue;

    public IndexedName status;
    public IndexedName owner;
}
