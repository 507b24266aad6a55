/*
 * Orders photo records by one chosen PhotoField, through the raw Comparator interface. compare
 * casts both arguments to PhotoMetadata and passes them to compareFiles. compareFiles picks the
 * matching property, compares it with nulls first, and negates the result for descending order.
 */
package app.photo.metadata;

import java.util.Comparator;

/**
 * This class compares two photo records by one of their fields
 */

public final class FieldComparator implements Comparator {
    public final PhotoField field;
    public final boolean ascending;

    public FieldComparator(PhotoField field, boolean ascending) {
        this.field = field;
        this.ascending = ascending;
    }

    // Compares two values, a null value goes before any other
    public static int compareNullable(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return 0;
        }
        // Either o1 or o2 is null.
        if (o1 == null) {
            // Nulls come first in ascending order: compareNullable(null, 5) gives -1.
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        // Both values are expected to implement "Comparable".
        return ((Comparable) o1).compareTo(o2);

    }

    public int compareFiles(PhotoMetadata f1, PhotoMetadata f2) {
        int result = 0;
        // image_file and geometry have no case, so result stays 0 and those fields never reorder
        // records.
        switch (this.field) {
            case file:
                // Compares bare file names, not paths, so the same name in two folders ties;
                // f1.file must not be null.
                result = compareNullable(f1.file.getName(), f2.file.getName());
                break;
            case pk_uid:
                result = compareNullable(f1.key, f2.key);
                break;
            case c_uuid:
                result = compareNullable(f1.uuid, f2.uuid);
                break;
            case description:
                result = compareNullable(f1.description, f2.description);
                break;
            case direction:
                result = compareNullable(f1.direction, f2.direction);
                break;
            case datetime:
                result = compareNullable(f1.date, f2.date);
                break;
        }
        // Descending negates the result: -1 becomes 1, so nulls then sort last.
        return !ascending ? result * -1 : result;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareFiles(((PhotoMetadata) lhs), ((PhotoMetadata)rhs));
    }
}
