package es.vellanor.ita.crtdrd.integracion.utils;

import android.content.Context;

import es.vellanor.ita.crtcyl.client.configure.SyncConfigurationReader;
import es.vellanor.ita.crtcyl.sync.config.SyncConfiguration;
import es.vellanor.ita.crtcyl.sync.exception.SyncException;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.listeners.AppConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilidades de la sincronización: lectura de su configuración y ficheros comprimidos.
 */
public final class SyncUtils {

    protected static final Log LOGGER = LogFactory.getLog(SyncUtils.class);

    private SyncUtils() {
    }

    /**
     * Lee config/crtdrdSync.<ENVIRONMENT>.xml, el fichero que ConfigServiceImpl reescribe. Devuelve
     * null si no existe o no se puede leer.
     */
    public static SyncConfiguration readConfiguration() {
        SyncConfiguration config = null;
        try {
            String path = FileUtils2.buildFilePath("crtdrdSync." + AppConstants.ENVIRONMENT + ".xml", "config");
            config = new SyncConfigurationReader().readSyncConfiguration(path);
        } catch (Exception e) {
            LOGGER.error("Error al leer la configuración de sincronización", e);
        }
        return config;
    }

    /**
     * Comprime el fichero filePath en temp/zipName, con una entrada con el nombre del fichero.
     *
     * @return la ruta del fichero comprimido
     */
    public static String zipFile(Context ctx, String filePath, String zipName) throws SyncException {
        File source = new File(filePath);
        if (!source.isFile()) {
            throw new SyncException("No existe el fichero " + filePath);
        }
        File zip = new File(FileUtils2.buildFilePath(zipName, "temp"));
        zip.getParentFile().mkdirs();
        try {
            ZipUtils.zipFile(source.getAbsolutePath(), new FileOutputStream(zip));
        } catch (IOException e) {
            throw new SyncException("Error al comprimir el fichero " + filePath, e);
        }
        return zip.getAbsolutePath();
    }

    /**
     * El fichero .zip modificado más recientemente de la carpeta, o null si no hay ninguno.
     */
    public static File getLastZipFile(File folder) {
        File last = null;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().toLowerCase().endsWith(".zip")
                        && (last == null || f.lastModified() > last.lastModified())) {
                    last = f;
                }
            }
        }
        return last;
    }
}
