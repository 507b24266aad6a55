package geometry;

import android.os.Environment;

import app.listeners.AppConstants;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Static helpers merged under one name: SpatiaLite geometry type codes, the spatial metadata
 * layout, the pictures of a record, the ellipsoid eccentricity and the sRGB / CAM16 colour
 * matrices. It is also the base of the record accessors (getRecordComponents, isRecord, ...).
 *
 * Geometry types are kept as ints: 1 POINT, 2 LINESTRING, 3 POLYGON, 4 MULTIPOINT,
 * 5 MULTILINESTRING, 6 MULTIPOLYGON, 7 GEOMETRYCOLLECTION, 0 none. Metadata layouts likewise:
 * 1 SQLITE, 2 SPATIALITE_LEGACY, 3 FDO_OGR, 4 SPATIALITE, 5 OGC_GPKG, 0 unknown.
 */
public abstract class GeometryTypeCodes {

    public static final String[] TYPE_NAMES = {null, "POINT", "LINESTRING", "POLYGON", "MULTIPOINT",
            "MULTILINESTRING", "MULTIPOLYGON", "GEOMETRYCOLLECTION"};

    /**
     * Square of the first eccentricity of the ellipsoid in use.
     */
    public static double eccentricitySquared;

    /**
     * sRGB (D65) to XYZ.
     */
    public static final float[][] SRGB_TO_XYZ = {
            {0.41233895f, 0.35762064f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.95034478f}};

    /**
     * XYZ to the CAM16 cone space.
     */
    public static final float[][] XYZ_TO_CAM16RGB = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};

    /**
     * Inverse of XYZ_TO_CAM16RGB.
     */
    public static final float[][] CAM16RGB_TO_XYZ = {
            {1.86206786f, -1.01125463f, 0.14918677f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.01584150f, -0.03412294f, 1.04996444f}};

    protected GeometryTypeCodes(Object unused) {
    }

    public abstract String[] getRecordComponents(Class clazz);

    public abstract boolean isRecord(Class clazz);

    public abstract Method getRecordMethod(Field field, Class clazz);

    public abstract Constructor getRecordConstructor(Class clazz);

    /**
     * Type of a geometry name, e.g. "MULTIPOLYGON" gives 6. Case is ignored; unknown names and
     * null give 0.
     */
    public static int typeCode(String name) {
        if (name != null) {
            for (int i = 1; i < TYPE_NAMES.length; i++) {
                if (TYPE_NAMES[i].equalsIgnoreCase(name.trim())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Name of a geometry_columns.geometry_type code. The thousands give the dimension model
     * (1000 XYZ, 2000 XYM, 3000 XYZM), so 1003 is "POLYGON". 0 is "GEOMETRY".
     */
    public static String typeName(int spatialiteCode) {
        int type = spatialiteCode % 1000;
        if (type > 0 && type < TYPE_NAMES.length) {
            return TYPE_NAMES[type];
        }
        return "GEOMETRY";
    }

    /**
     * Number of ordinates of a geometry_columns.geometry_type code: 2 for XY, 3 for XYZ and XYM,
     * 4 for XYZM.
     */
    public static int dimension(int spatialiteCode) {
        switch (spatialiteCode / 1000) {
            case 1:
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return 2;
        }
    }

    /**
     * Layout of the result of SpatiaLite's CheckSpatialMetaData(): 0 no spatial metadata, 1 legacy
     * SpatiaLite, 2 FDO/OGR, 3 SpatiaLite 4, 4 GeoPackage. Other values give 0.
     */
    public static int metadataType(int checkSpatialMetaData) {
        if (checkSpatialMetaData >= 0 && checkSpatialMetaData <= 4) {
            return checkSpatialMetaData + 1;
        }
        return 0;
    }

    /**
     * Pictures of a record in the pictures folder: their names start with label and uuid
     * followed by "_", as PictureListActivity.createImageFile builds them. A null label counts as
     * empty. Null when the folder can't be listed.
     */
    public static File[] findPictures(String uuid, String label) {
        final String prefix = (label == null ? "" : label) + (uuid == null ? "" : uuid) + "_";
        File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.baseDirectory.concat("/pictures"));
        return folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(prefix) && name.toLowerCase().endsWith(".jpg");
            }
        });
    }

    /**
     * sRGB channel (0-255) to linear light in 0-100.
     */
    public static float linearize(int rgbComponent) {
        float normalized = rgbComponent / 255.0f;
        if (normalized <= 0.04045f) {
            return normalized / 12.92f * 100.0f;
        }
        return (float) Math.pow((normalized + 0.055f) / 1.055f, 2.4f) * 100.0f;
    }
}
