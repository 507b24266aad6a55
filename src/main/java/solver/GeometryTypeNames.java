package solver;

/**
 * Static helpers on the int-coded types and on string builders.
 *
 * Photo field types are coded 1 FILE, 2 INTEGER, 3 UUID, 4 GEOMETRY, 5 DOUBLE, 6 STRING, 7 DATE,
 * 8 BLOB (0 none); geometry types as in geometry.GeometryTypeCodes (1 POINT .. 7
 * GEOMETRYCOLLECTION).
 */
public final class GeometryTypeNames {

    private GeometryTypeNames() {
    }

    /**
     * Value of geometry_columns.geometry_type (SpatiaLite 4, XY) for a geometry type, as SQL text:
     * MULTIPOLYGON (6) gives "6". Unknown types give "0" (GEOMETRY).
     */
    public static String spatialiteName(int geometryType) {
        return String.valueOf(geometryType >= 1 && geometryType <= 7 ? geometryType : 0);
    }

    /**
     * True when both codes name the same type.
     */
    public static boolean isSameType(int type, int otherType) {
        return type == otherType;
    }

    /**
     * Position of a field type in its set, counting from 0: FILE gives 0, INTEGER 1 ... BLOB 7.
     */
    public static int typeIndex(int fieldType) {
        return fieldType - 1;
    }

    /**
     * Position of a field type in its set, counting from 0 (as typeIndex).
     */
    public static int ordinal(int fieldType) {
        return fieldType - 1;
    }

    /**
     * Appends value and then separator to sb, and returns sb.
     */
    public static StringBuilder appendWithSeparator(StringBuilder sb, String value, String separator) {
        sb.append(value);
        sb.append(separator);
        return sb;
    }
}
