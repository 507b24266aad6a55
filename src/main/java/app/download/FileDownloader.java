package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import es.vellanor.ita.crtcyl.util.FileUtils2;

/**
 * Brings packages into the application folder: a project or configuration package (a zip such as
 * a .crtd file) is unpacked into the given folder, and a repository resource is fetched from its
 * URL into the data folder.
 */
public final class FileDownloader {

    public static final Log log = LogFactory.getLog(FileDownloader.class);

    private FileDownloader() {
    }

    /**
     * Unpacks the package at uri into outputFolder; see processDownload.
     */
    public static void download(Uri uri, String outputFolder, Context context, boolean backup, boolean restart) {
        processDownload(uri, outputFolder, context, backup, restart);
    }

    /**
     * Fetches the resource at url into the data folder in the background. A zip is unpacked there;
     * any other file is kept under its own name.
     */
    public static void download(final Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dataDir = new File(FileUtils2.buildFilePath("", "data"));
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    try {
                        String name = Uri.parse(url).getLastPathSegment();
                        if (name != null && name.toLowerCase().endsWith(".zip")) {
                            unzip(in, dataDir, false);
                        } else {
                            copy(in, new File(dataDir, name));
                        }
                    } finally {
                        in.close();
                    }
                    log.info("Descargado " + url + " en " + dataDir);
                } catch (Exception e) {
                    log.error("Error al descargar " + url, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Unpacks the zip at uri (file or content Uri) into outputFolder. With backup, each file it
     * replaces is first copied to the bak folder beside it. With restart, the application is
     * started again from its launcher so the unpacked project is loaded.
     */
    public static void processDownload(Uri uri, String outputFolder, Context context, boolean backup, boolean restart) {
        try {
            InputStream in;
            if ("file".equalsIgnoreCase(uri.getScheme()) || uri.getScheme() == null) {
                in = new FileInputStream(uri.getPath());
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
            try {
                unzip(in, new File(outputFolder), backup);
            } finally {
                in.close();
            }
            log.info("Paquete " + uri + " descomprimido en " + outputFolder);
        } catch (Exception e) {
            log.error("Error al procesar el paquete " + uri, e);
            return;
        }

        if (restart && context != null) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (!(context instanceof Activity)) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(launchIntent);
            }
        }
    }

    private static void unzip(InputStream in, File outputFolder, boolean backup) throws IOException {
        ZipInputStream zis = new ZipInputStream(in);
        String root = outputFolder.getCanonicalPath() + File.separator;
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File target = new File(outputFolder, entry.getName());
            // Entries that would land outside the folder are skipped.
            if (!target.getCanonicalPath().startsWith(root)) {
                log.error("Entrada fuera de la carpeta de destino: " + entry.getName());
                continue;
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            if (backup && target.exists()) {
                File bak = new File(new File(outputFolder, "bak"), target.getName());
                bak.getParentFile().mkdirs();
                FileInputStream current = new FileInputStream(target);
                try {
                    copy(current, bak);
                } finally {
                    current.close();
                }
            }
            copy(zis, target);
            zis.closeEntry();
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
