package org.xmlpull.mxp1;

/**
 * Names of the int-coded types.
 *
 * Int codes used here: geometry types as in geometry.GeometryTypeCodes (1 POINT .. 7
 * GEOMETRYCOLLECTION), metadata layouts 1 SQLITE, 2 SPATIALITE_LEGACY, 3 FDO_OGR, 4 SPATIALITE,
 * 5 OGC_GPKG, photo field types 1 FILE, 2 INTEGER, 3 UUID, 4 GEOMETRY, 5 DOUBLE, 6 STRING,
 * 7 DATE, 8 BLOB. 0 stands for none in every set.
 */
public final class TypeCodeNames {

    /**
     * Name prefixes of the SQLite and SpatiaLite system tables, indexed by the codes of
     * systemTablePrefixCodes().
     */
    public static final String[] SYSTEM_TABLE_PREFIXES = {null, "sqlite_", "idx_", "spatial_ref_sys",
            "geometry_columns", "views_geometry_columns", "virts_geometry_columns", "spatialite_history",
            "sql_statements_log", "data_licenses", "raster_coverages", "vector_coverages", "topologies",
            "networks", "SE_external_graphics", "SE_fonts", "SE_vector_st", "SE_raster_st",
            "rl2map_configurations", "wms_", "gpkg_", "rtree_"};

    public static final String[] METADATA_TYPES = {null, "SQLITE", "SPATIALITE_LEGACY", "FDO_OGR",
            "SPATIALITE", "OGC_GPKG"};

    public static final String[] FIELD_TYPES = {null, "FILE", "INTEGER", "UUID", "GEOMETRY", "DOUBLE",
            "STRING", "DATE", "BLOB"};

    private TypeCodeNames() {
    }

    /**
     * Codes of the system table prefixes, 1 to SYSTEM_TABLE_PREFIXES.length - 1.
     */
    public static int[] systemTablePrefixCodes() {
        int[] codes = new int[SYSTEM_TABLE_PREFIXES.length - 1];
        for (int k = 0; k < codes.length; k++) {
            codes[k] = k + 1;
        }
        return codes;
    }

    /**
     * Prefix of a system table code.
     */
    public static String systemTablePrefix(int code) {
        return code > 0 && code < SYSTEM_TABLE_PREFIXES.length ? SYSTEM_TABLE_PREFIXES[code] : null;
    }

    /**
     * Name of a metadata layout code, e.g. 3 gives "FDO_OGR"; 0 gives null.
     */
    public static String metadataTypeName(int code) {
        return code > 0 && code < METADATA_TYPES.length ? METADATA_TYPES[code] : null;
    }

    /**
     * Name of a photo field type code, e.g. 2 gives "INTEGER".
     */
    public static String fieldTypeName(int code) {
        return code > 0 && code < FIELD_TYPES.length ? FIELD_TYPES[code] : null;
    }

    /**
     * True for the multi geometry types (MULTIPOINT, MULTILINESTRING, MULTIPOLYGON) and
     * GEOMETRYCOLLECTION.
     */
    public static boolean isMultiType(int geometryType) {
        return geometryType >= 4 && geometryType <= 7;
    }

    /**
     * Name of the multi type that holds a simple geometry type: LINESTRING gives
     * "MULTILINESTRING". Other types give null.
     */
    public static String multiTypeName(int geometryType) {
        switch (geometryType) {
            case 1:
                return "MULTIPOINT";
            case 2:
                return "MULTILINESTRING";
            case 3:
                return "MULTIPOLYGON";
            default:
                return null;
        }
    }

    /**
     * SpatiaLite function that casts a geometry to the given type, e.g. 6 gives
     * "CastToMultiPolygon".
     */
    public static String castFunctionName(int geometryType) {
        switch (geometryType) {
            case 1:
                return "CastToPoint";
            case 2:
                return "CastToLinestring";
            case 3:
                return "CastToPolygon";
            case 4:
                return "CastToMultiPoint";
            case 5:
                return "CastToMultiLinestring";
            case 6:
                return "CastToMultiPolygon";
            case 7:
                return "CastToGeometryCollection";
            default:
                return null;
        }
    }
}
