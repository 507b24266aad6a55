/*
 * Describes one table column by name, ColumnType and primary-key flag, and prints it through
 * toString.
 */
package app.schema;

import app.dialog.FragmentHelpers;

public final class ColumnDef {

    public String name;
    public ColumnType type;
    public boolean primary;

    @Override
    public String toString() {
        // With a null name, Object's default string is kept even if a type is set. A name alone
        // prints as itself, and a name with a type gets a space and the type after it.
        String s = super.toString();
        String name = this.name;
        if (name != null) {
            s = this.type != null
                    ? FragmentHelpers.newBuilderPair(name, " ").append(this.type).toString()
                    : name;
        }
        return s;
    }
}
