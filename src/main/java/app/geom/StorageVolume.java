/*
 * Immutable record of one storage mount: its path plus read-only and removable flags, created by
 * StorageUtils while scanning mounts.
 */
package app.geom;

import app.dialog.FragmentHelpers;

/**
 * Encapsula los parámetros de una unidad de almacenamiento externo (tarjeta, memoria USB...)
 */
public final class StorageVolume {

    public final String path;
    public final boolean removable;
    public final boolean readOnly;

    /**
     * Arguments come as path, read-only flag, removable flag, an order that differs from the field
     * order.
     */
    public StorageVolume(final String path, final boolean ro, final boolean removable) {
        this.path = path;
        this.readOnly = ro;
        this.removable = removable;
    }

    @Override
    public final String toString() {
        // With a null path it falls back to Object's default text; otherwise it prints, for
        // example, /mnt/sd | READWRITE | REMOVABLE.
        String pathStr = null;
        if (path != null) {
            pathStr = readOnly ? FragmentHelpers.newBuilder(path).append(" | READONLY").toString()
                    : FragmentHelpers.newBuilder(path).append(" | READWRITE").toString();
            pathStr = removable ? FragmentHelpers.newBuilder(pathStr).append(" | REMOVABLE").toString()
                    : FragmentHelpers.newBuilder(pathStr).append(" | NOT REMOVABLE").toString();
        }
        if (pathStr == null) {
            pathStr = super.toString();
        }
        return pathStr;
    }
}
