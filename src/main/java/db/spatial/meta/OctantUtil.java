package db.spatial.meta;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import es.vellanor.ita.crtcyl.client.dao.source.SQLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.io.File;
import java.util.Iterator;
import java.util.Objects;

/**
 * Static helpers that the shrinker gathered into one class: theme colour and attribute lookups
 * of the material library, the octant comparison of JTS noding, default preferences, and the
 * lookup of a SpatiaLite table's metadata for a descriptor.
 */
public final class OctantUtil {

    private OctantUtil() {
    }

    /** MaterialColors.getColor: the colour of a theme attribute, read from the view's context. */
    public static int resolveColor(View view, int colorAttributeResId) {
        return MaterialColors.getColor(view, colorAttributeResId);
    }

    /** MaterialColors.getColor: the colour of a theme attribute, or defaultValue when unset. */
    public static int resolveColor(Context context, int colorAttributeResId, int defaultValue) {
        return MaterialColors.getColor(context, colorAttributeResId, defaultValue);
    }

    /** MaterialAttributes.resolveBoolean: a boolean theme attribute, or defaultValue when unset. */
    public static boolean resolveBoolean(Context context, int attributeResId, boolean defaultValue) {
        return MaterialAttributes.resolveBoolean(context, attributeResId, defaultValue);
    }

    /** MaterialColors.layer: overlayColor at overlayAlpha composited over backgroundColor. */
    public static int layerColor(float overlayAlpha, int backgroundColor, int overlayColor) {
        return MaterialColors.layer(backgroundColor, overlayColor, overlayAlpha);
    }

    /** MaterialThemeOverlay.wrap: the context with the view's theme overlay applied. */
    public static Context wrapTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Kotlin Intrinsics.areEqual: null-safe equality. */
    public static boolean matches(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** SegmentPointComparator.compareValue: the first non-zero sign decides. */
    public static int compareAxes(int compareSign0, int compareSign1) {
        if (compareSign0 < 0) return -1;
        if (compareSign0 > 0) return 1;
        if (compareSign1 < 0) return -1;
        if (compareSign1 > 0) return 1;
        return 0;
    }

    /** The application's default shared preferences. */
    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Metadata of the descriptor's data table in its database (a relative URL lies under the
     * app's data folder), or null when the database holds no such table.
     */
    public static TableInfo getLayerInfo(SQLiteServiceDescriptor descriptor) {
        String tableName = descriptor.getDataTable();
        File file = new File(FileUtils2.buildFilePath(descriptor.getDbURL(), "data"));
        Iterator iterator = SpatialMetadataReader.listTables(file).iterator();
        while (iterator.hasNext()) {
            TableInfo tableInfo = (TableInfo) iterator.next();
            if (tableInfo.tableName.equalsIgnoreCase(tableName)) {
                return tableInfo;
            }
        }
        return null;
    }

    /** Same lookup as getLayerInfo. */
    public static TableInfo loadLayerInfo(SQLiteServiceDescriptor descriptor) {
        return getLayerInfo(descriptor);
    }
}
