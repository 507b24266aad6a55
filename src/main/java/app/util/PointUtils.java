package app.util;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import es.vellanor.ita.crtcyl.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;

/**
 * Static helpers and values shared by the map, the tools and the tables module: the application
 * folder and project names, the magnifier zoom, the ellipsoid eccentricity, the repository keys of
 * stock layers and screen checks.
 *
 * The folder names (baseFolder, basePath, configCode) and the tables file names (tablesFile,
 * root) hold one value each: change them through setBaseFolder and setTablesFile.
 */
public final class PointUtils {

    // Carpeta de la aplicación
    public static String baseFolder = "cartodroid";
    public static String basePath = baseFolder;
    public static String configCode = baseFolder;

    // Fichero de tablas del proyecto
    public static String tablesFile = "crtdrdTables.xml";
    public static String root = tablesFile;

    public static String projectName;
    public static String currentProjectName;

    // Lupa: zoomAuto deja la lupa desactivada (primera opción), zoom es el factor elegido.
    public static boolean zoomAuto = true;
    public static double zoom = 0.0d;

    /** Cuadrado de la excentricidad del elipsoide. */
    public static double eccentricitySquared;

    /** Ejecutor en el hilo de interfaz de las herramientas de edición. */
    public static CrtdrdMapFragment uiRunner;

    private PointUtils() {
    }

    public static void setBaseFolder(String folder) {
        baseFolder = folder;
        basePath = folder;
        configCode = folder;
    }

    public static void setTablesFile(String file) {
        tablesFile = file;
        root = file;
    }

    /**
     * Keys of the local files of a repository resource: the files in data/ named
     * resourceid_srid_version (with any further parts and extension). Empty when none is there.
     */
    public static ArrayList buildKeys(String resourceid, String srid, String version) {
        ArrayList<File> keys = new ArrayList<>();
        String prefix = resourceid + "_" + srid + "_" + version;
        File[] files = new File(FileUtils2.buildFilePath("", "data")).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && (name.startsWith(prefix + "_") || name.startsWith(prefix + "."))) {
                    keys.add(file);
                }
            }
        }
        return keys;
    }

    /** True when the screen point lies outside the display. */
    public static boolean isOutOfScreen(Point point) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return point == null || point.x < 0 || point.y < 0
                || point.x > metrics.widthPixels || point.y > metrics.heightPixels;
    }

    /** Hands the touch event on to the view (the map). */
    public static void dispatchTouch(View view, MotionEvent event) {
        if (view != null && event != null) {
            view.dispatchTouchEvent(event);
        }
    }
}
