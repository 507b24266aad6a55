/*
 * Pairs a sequence index with an optional label and a mutable geometry. Equality, hashing and
 * ordering all depend only on the index, so two instances with different labels or geometries are
 * equal and sort together. The label only affects the text built by toString.
 */
package geo;

import app.dialog.FragmentHelpers;

import com.vividsolutions.jts.geom.Geometry;

/**
 * Índice secuencial con opción a nombre. Permite asociar un nombre opcional a
 * un índice numérico.
 */
public final class IndexedName implements Comparable {

    public final int index;
    public final String label;
    /**
     * Not final and not used by equals, hashCode or compareTo, so changing it never alters set or
     * map membership.
     */
    public Geometry geometry;

    public IndexedName(final int index, final String label) {
        super();
        this.index = index;
        this.label = label;
    }

    @Override
    public final boolean equals(final Object object) {
        // Label and geometry are ignored here, so equal indexes with different labels are treated
        // as the same entry.
        boolean equals = object != null;
        if (equals) {
            equals = object instanceof IndexedName;
            if (equals) {
                equals = Integer.valueOf(this.index).equals(
                        ((IndexedName) object).index);
            }
        }
        return equals;
    }

    @Override
    public final int hashCode() {
        return Integer.valueOf(this.index).hashCode();
    }

    @Override
    public final String toString() {
        // A negative index counts as having no number, and a null label as having no text; when
        // both are absent the text stays empty.
        String toString = "";
        if (this.index >= 0) {
            toString = FragmentHelpers.concatIntToString(toString, this.index);
        }
        if (this.label != null && this.index >= 0) {
            toString = toString + " - ";
        }
        if (this.label != null) {
            toString = toString + this.label;
        }
        // An empty result, for example index -1 with a null label, falls back to the default
        // Object text.
        if ("".equalsIgnoreCase(toString)) {
            toString = super.toString();
        }
        return toString;
    }

    @Override
    public final int compareTo(final Object object) {
        // A null argument compares as 0, and any argument that is not an IndexedName fails the
        // cast.
        return (object != null)
                ? Integer.valueOf(this.index).compareTo(
                        Integer.valueOf(((IndexedName) object).index))
                : 0;
    }
}
