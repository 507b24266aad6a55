package app.dialog;

/**
 * One column of a table's list SQL and the alias it is shown under (null when it has none).
 */
public final class ColumnAlias {
    public final String column;
    public final String alias;

    public ColumnAlias(String column, String alias) {
        this.column = column;
        this.alias = alias;
    }
}
