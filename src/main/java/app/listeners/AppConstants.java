package app.listeners;

import android.os.Environment;

import java.util.Arrays;
import java.util.List;

/**
 * Static configuration of the application: folders, project file names, SRIDs and limits.
 *
 * Several names hold one value, because the code reads it under each of them. Those values are
 * changed only through the setters below, which keep every name of the value equal:
 * - external storage root: rootPath, rootDir, BASE_PATH, basePath, SD_DIR;
 * - application folder: appFolder, appDir, APP_FOLDER, APPDIR, APP_DIRECTORY, APP_FOLDER_NAME,
 *   ROOT_PATH, baseDirectory, dataDir, projectDir (FILE_PATH is its data folder);
 * - layer file: layersFile, LAYER_CONFIG_FILENAME, baseDir;
 * - symbology file: symbologiesFile, LAYER_STYLE_FILENAME;
 * - WMS repository: wmsRepositoryFile, wmsFile;
 * - current project: currentProject, PREFERENCES_NAME (its preferences file);
 * - projected (metric) SRID: projectedSrid, METRIC_SRID, SRS, SRID, DEFAULT_SRID, targetSrs,
 *   targetSrid, SHPSRS, srid, mapSrid, MAP_SRID, PROJECTED_SRID;
 * - geometries drawn / rows read per query: maxNumGeometries, MAX_GEOMETRIES, maxFeatures,
 *   MAX_FEATURES, MAX_RECORDS, maxRows, MAX_NAVIGATION_ROWS;
 * - labels drawn: maxNumLabels, MAX_LABELS.
 */
public final class AppConstants {

    /** Título de la aplicación (subtítulo de la barra y clave del cargador de fotos). */
    public static final String appTitle = "crtdrd";

    /** Entorno de la configuración de seguridad y sincronización (crtdrdSecurity.ENV.xml, crtdrdSync.ENV.xml). */
    public static final String ENVIRONMENT = "PRO";

    /** Versión de la configuración de sincronización: el fichero crtdrdSync.ENV.xml que se lee es el que se reescribe. */
    public static final String appVersion = ENVIRONMENT;

    /** Carpeta que marca la carpeta de la aplicación en un volumen. */
    public static final String SYSTEM_FOLDER = "config";

    /** Fichero de capas del proyecto por defecto. */
    public static final String defaultProjectName = "crtdrdLayers.xml";

    /** Tipo de geometría de las capas de fotos. */
    public static final String GEOMETRY_TYPE = "POINT";

    /** SRID proyectado por defecto. */
    public static final int defaultSrid = 25830;

    /** SRID que no valen como SRID proyectado (geográficos y Web Mercator). */
    public static final List<String> blockedSrids = Arrays.asList("4326", "4258", "3857");

    public static final boolean developerModeDefault = false;

    // Raíz del almacenamiento externo
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String rootDir = rootPath;
    public static String BASE_PATH = rootPath;
    public static String basePath = rootPath;
    public static String SD_DIR = rootPath;

    // Carpeta de la aplicación
    public static String appFolder = "cartodroid";
    public static String appDir = appFolder;
    public static String APP_FOLDER = appFolder;
    public static String APPDIR = appFolder;
    public static String APP_DIRECTORY = appFolder;
    public static String APP_FOLDER_NAME = appFolder;
    public static String ROOT_PATH = appFolder;
    public static String baseDirectory = appFolder;
    public static String dataDir = appFolder;
    public static String projectDir = appFolder;
    public static String FILE_PATH = appFolder + "/data";

    // Proyecto
    public static String projectName = "base";
    public static String currentProject = projectName;
    public static String PREFERENCES_NAME = currentProject;

    public static String layersFile = "crtdrdLayers.xml";
    public static String LAYER_CONFIG_FILENAME = layersFile;
    public static String baseDir = layersFile;

    public static String symbologiesFile = "crtdrdSymbologies.xml";
    public static String LAYER_STYLE_FILENAME = symbologiesFile;

    public static String wmsRepositoryFile = "wmsRepository.json";
    public static String wmsFile = wmsRepositoryFile;

    // SRID proyectado (métrico)
    public static int projectedSrid = defaultSrid;
    public static int METRIC_SRID = projectedSrid;
    public static int SRS = projectedSrid;
    public static int SRID = projectedSrid;
    public static int DEFAULT_SRID = projectedSrid;
    public static int targetSrs = projectedSrid;
    public static int targetSrid = projectedSrid;
    public static int SHPSRS = projectedSrid;
    public static int srid = projectedSrid;
    public static int mapSrid = projectedSrid;
    public static int MAP_SRID = projectedSrid;
    public static int PROJECTED_SRID = projectedSrid;

    // Límites
    public static int maxNumGeometries = 1000;
    public static int MAX_GEOMETRIES = maxNumGeometries;
    public static int maxFeatures = maxNumGeometries;
    public static int MAX_FEATURES = maxNumGeometries;
    public static int MAX_RECORDS = maxNumGeometries;
    public static int maxRows = maxNumGeometries;
    public static int MAX_NAVIGATION_ROWS = maxNumGeometries;

    public static int maxNumLabels = 500;
    public static int MAX_LABELS = maxNumLabels;

    private AppConstants() {
    }

    public static void setRootPath(String path) {
        rootPath = path;
        rootDir = path;
        BASE_PATH = path;
        basePath = path;
        SD_DIR = path;
    }

    public static void setAppFolder(String folder) {
        appFolder = folder;
        appDir = folder;
        APP_FOLDER = folder;
        APPDIR = folder;
        APP_DIRECTORY = folder;
        APP_FOLDER_NAME = folder;
        ROOT_PATH = folder;
        baseDirectory = folder;
        dataDir = folder;
        projectDir = folder;
        FILE_PATH = folder + "/data";
    }

    public static void setCurrentProject(String project) {
        currentProject = project;
        PREFERENCES_NAME = project;
    }

    public static void setLayersFile(String file) {
        layersFile = file;
        LAYER_CONFIG_FILENAME = file;
        baseDir = file;
    }

    public static void setSymbologiesFile(String file) {
        symbologiesFile = file;
        LAYER_STYLE_FILENAME = file;
    }

    public static void setWmsRepositoryFile(String file) {
        wmsRepositoryFile = file;
        wmsFile = file;
    }

    public static void setProjectedSrid(int value) {
        projectedSrid = value;
        METRIC_SRID = value;
        SRS = value;
        SRID = value;
        DEFAULT_SRID = value;
        targetSrs = value;
        targetSrid = value;
        SHPSRS = value;
        srid = value;
        mapSrid = value;
        MAP_SRID = value;
        PROJECTED_SRID = value;
    }

    public static void setMaxNumGeometries(int value) {
        maxNumGeometries = value;
        MAX_GEOMETRIES = value;
        maxFeatures = value;
        MAX_FEATURES = value;
        MAX_RECORDS = value;
        maxRows = value;
        MAX_NAVIGATION_ROWS = value;
    }

    public static void setMaxNumLabels(int value) {
        maxNumLabels = value;
        MAX_LABELS = value;
    }
}
