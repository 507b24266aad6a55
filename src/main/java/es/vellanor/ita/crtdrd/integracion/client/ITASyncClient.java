/*
 * Implements a file-synchronization client on top of AbstractSyncClient. prepareSync builds
 * syncFiles, mapping each local path (zipped when the SyncFile asks for compression) to its
 * SyncFile. synchronization hands those paths to a SyncTaskRunner together with the user, the
 * inherited credentials and tmpFolder. finishSync then installs the newest zip in tmpFolder into
 * dataFolder, restoring the backed-up file if extraction fails, and asks the user to restart.
 * setContext and setNotifier must be called before the sync steps, and prepareSync before
 * synchronization and finishSync, because it is the only method that creates syncFiles.
 */
package es.vellanor.ita.crtdrd.integracion.client;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import es.vellanor.ita.crtcyl.sync.config.AbstractSyncClient;
import es.vellanor.ita.crtcyl.sync.config.SyncFile;
import es.vellanor.ita.crtcyl.sync.exception.SyncException;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.integracion.utils.SyncUtils;
import es.vellanor.ita.crtdrd.task.impl.TaskLauncher;
import es.vellanor.ita.crtsyn.v2.tasks.SyncClientTaskV2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.listeners.MapActivity;

import app.result.ImportHolder;

import runtime.RuntimeConfig;

import app.task.TaskListener;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.geom.LoggerHolder;
import app.geom.LogHolder;

import runner.SyncTaskRunner;
import errors.SyncTaskException;

/**
 * Esta clase hereda de {@link AbstractSyncClient} y ofrece la implementación de la sincronización
 * de datos
 *
 */

public class ITASyncClient extends AbstractSyncClient {

    protected static final Log LOGGER = LogFactory.getLog(ITASyncClient.class);
    /**
     * Maps a local path to the SyncFile it came from. It is a HashMap, so the entry that
     * finishSync and synchronization treat as "first" has no defined order.
     */
    private Map<String, SyncFile> syncFiles;
    /**
     * Receives the error codes "EF" and "CE", and is also passed to the SyncTaskRunner.
     */
    private TaskListener notifier;
    private static final int MAX_CONNECTIVITY_ERRORS = 3;
    /**
     * Set by init from the inherited timeout, converted from minutes to milliseconds.
     */
    private long timeoutmillis;
    /**
     * finishSync casts this to MapActivity, so it must be that activity whenever finishSync runs.
     */
    private Context ctx;

    /**
     * Extracts the newest zip found from fitUnzip into targetDir, then deletes that zip. Returns
     * false when no zip is found or when extraction fails. Errors while extracting are logged.
     */
    public boolean extractFile(File fitUnzip, File targetDir) {
        boolean result = false;
        // Replaces the folder argument with its newest zip file, or null when there is none.
        fitUnzip = SyncUtils.getLastZipFile(fitUnzip);
        if (fitUnzip != null) {
            String zipFile = fitUnzip.getAbsolutePath();
            String destinationFolder = targetDir.getAbsolutePath();

            ArrayList<String> listaficheros = new ArrayList();

            int BUFFER = 1024;

            byte data[] = new byte[BUFFER]; // buffer para escribir los datos en cada vuelta.
            File f;
            Log log = LogHolder.LOG;
            try {
                // prefijo y sufijo opcionales para los nombres de los ficheros extraídos
                String newFile = "";
                String suffix = "";
                String fileName = "";
                String extension = "";

                // Both streams close even when an entry throws, and any exception goes to the
                // outer catch, leaving result false.
                try (FileInputStream fis = new FileInputStream(zipFile); ZipInputStream zis = new ZipInputStream(fis);) {
                    ZipEntry entry;
                    while ((entry = zis.getNextEntry()) != null) {
                        fileName = entry.getName();

                        File file = new File(destinationFolder, fileName);
                        // Canonicalizing resolves ".." segments. For example, entry "../x.txt"
                        // under "/data/app" becomes "/data/x.txt", fails the check below and
                        // aborts the whole extraction.
                        String dirPath = file.getCanonicalPath();

                        // The appended separator stops a sibling such as "/data/app2/x" from
                        // matching the destination "/data/app".
                        if (!dirPath.startsWith(destinationFolder + File.separator)) {
                            throw new SecurityException("Entry is outside of the target directory. Destination: " + destinationFolder + " fileName: " + fileName + " canonicalDestinationPath: " + dirPath);
                        }
                        if (entry.isDirectory()) {
                            f = new File(dirPath);

                            // crecion de los directorios (por si entre los ZipEntry hay alguno
                            // marcado como directorio)
                            if (!f.isDirectory()) {

                                try {
                                    // The boolean that mkdirs returns is ignored; only a
                                    // SecurityException is logged.
                                    f.mkdirs(); // comprueba si puede crear el sub-directorio
                                } catch (SecurityException e) {
                                    // si no se puede crear, se registra el error
                                    log.error("No es posible crear el directorio " + fileName, e);
                                }
                            }
                        } else {
                            if (StringUtils.isNotEmpty(newFile)) {
                                fileName = newFile + fileName;
                            }

                            if (StringUtils.isNotEmpty(suffix)) {
                                // Example with suffix "_v2": for "report.csv" the extension is
                                // "csv", the base is the substring of length 10-3-1=6, "report",
                                // and the result is "report_v2.csv".
                                extension = FilenameUtils.getExtension(fileName);
                                fileName = String.format("%s%s.%s",
                                        fileName.substring(0, fileName.length() - extension.length() - 1),
                                        suffix,
                                        extension);
                            }

                            // Parent folders are created here because a zip may hold file entries
                            // without separate directory entries.
                            new File(dirPath).getParentFile().mkdirs();
                            try (FileOutputStream fos = new FileOutputStream(dirPath);
                                 BufferedOutputStream dest = new BufferedOutputStream(fos);) {

                                // vamos guardando los ficheros nuevos.
                                listaficheros.add(fileName);
                                int count;
                                // read returns -1 at the end of the current entry, not of the
                                // whole archive.
                                while ((count = zis.read(data)) != -1) {
                                    dest.write(data, 0, count);
                                }
                            }
                            // Closing the entry lets the next getNextEntry call read the following
                            // entry.
                            zis.closeEntry();
                        }

                    }
                }
                // Reached only when every entry was read without an exception.
                result = true;
            } catch (Exception e) {
                log.error("", e);

            }
            // The zip is deleted whether the extraction succeeded or failed.
            fitUnzip.delete();// borro el zip.
        }
        return result;
    }

    @Override
    public boolean finishSync() {
        // Stays true when prepareSync registered no files.
        boolean result = true;
        String file = "";
        SyncFile syncFile = null;
        Iterator<String> keys = syncFiles.keySet().iterator();

        // Only one entry of syncFiles is ever handled here.
        if (keys.hasNext()) {
            file = keys.next();
            syncFile = syncFiles.get(file);
            ((MapActivity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            AlertDialog.Builder alertSuces = new AlertDialog.Builder(ctx);
            alertSuces.setTitle(ctx.getString(R.string.synchronization));

            // The check is case-insensitive, so "RW" or "r" means downloaded data must be
            // installed.
            if (syncFile.getReadwrite().toLowerCase().contains("r")) {

                // Moves the current file to tmpFolder as "<name>.old" so that restoreFile can put
                // it back.
                backupFile(file);

                // On failure the method restores the backup, notifies "EF" and returns false
                // without showing any dialog.
                if (!extractFile(tmpFolder, dataFolder)) {
                    result = false;
                    restoreFile(file);

                    String msg = ctx.getString(R.string.sync_files_not_downloaded);
                    notifier.notifyError(null, "EF", msg);
                    return result;
                }

                alertSuces.setMessage(ctx.getString(R.string.sync_restart_app));

                alertSuces.setPositiveButton(ctx.getString(R.string.accept), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // The anonymous listener reaches the outer ctx through the static
                        // accessor.
                        Context context = getContext(ITASyncClient.this);
                        Log log = LoggerHolder.log;

                        if (context != null) {
                            try {
                                // getLaunchIntentForPackage can return null; addFlags would then
                                // throw, and the catch below logs it.
                                Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

                                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                int mPendingIntentId = 223344;
                                // FLAG_CANCEL_CURRENT drops any pending intent left by an earlier
                                // restart that used the same request code.
                                PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                // The alarm relaunches the app about 100 ms later, after
                                // System.exit has ended the current process.
                                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

                                // Force close current app instance
                                System.exit(0);
                            } catch (Exception e) {
                                log.error("No es posbile reiniciar la aplicación");
                            }
                        }


                    }
                });
            } else {
                // For a write-only sync nothing is installed, so the dialog only confirms.
                alertSuces.setMessage(ctx.getString(R.string.sync_finished));

                alertSuces.setPositiveButton(ctx.getString(R.string.accept), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            // show does not wait for the user, so result is returned before the dialog is
            // answered.
            alertSuces.show();
        }

        return result;
    }

    public String getUser() {

        // Returns null when no security context exists, and synchronization then aborts with
        // false.
        ImportHolder securityContext = es.vellanor.ita.crtcyl.client.security.SecurityManager.getInstance().getSecurityContext();
        String user = null;
        if (securityContext != null) {
            user = securityContext.state.getId();
        }

        return user;
    }

    @Override
    public boolean synchronization() {
        // With no files there is nothing to send, and the method returns true.
        if (syncFiles.size() > 0) {
            String user = getUser();
            if (user == null)
                return false;
            LOGGER.info("Usuario que sincroniza " + user);
            TaskLauncher launcher = new TaskLauncher();
            launcher.config = new RuntimeConfig(18);
            // tmpFolder is passed as the working folder; finishSync later extracts from the same
            // folder.
            SyncTaskRunner syncTaskRunner = new SyncTaskRunner(launcher, this.notifier, this.endpoint, user, this.password, this.workspace, SyncClientTaskV2.class.getName(), this.tmpFolder.getAbsolutePath());
            String[] files = new String[syncFiles.size()];
            // The mode defaults to "RW" and is replaced by the first SyncFile's non-empty value;
            // that one mode applies to every file.
            String op = "RW";
            if (syncFiles.values().iterator().hasNext() && !StringUtils.isEmpty(syncFiles.values().iterator().next().getReadwrite())) {
                op = syncFiles.values().iterator().next().getReadwrite();
            }
            files = syncFiles.keySet().toArray(files);
            try {
                syncTaskRunner.run(files, op);
            } catch (SyncTaskException se) {
                return false;
            }

        }
        return true;
    }

    private void backupFile(String file) {
        File orifile = new File(file);

        File destfile = new File(this.tmpFolder.getAbsolutePath(), orifile.getName() + ".old");
        // An old backup is deleted first so that the rename has a free destination. The result of
        // renameTo is ignored.
        if (destfile.exists()) {
            destfile.delete();
        }
        orifile.renameTo(destfile);
    }

    private void restoreFile(String file) {
        File orifile = new File(file);
        File backup = new File(this.tmpFolder.getAbsolutePath(), orifile.getName() + ".old");
        // Only when a backup exists is the current file, which may be partly overwritten, deleted
        // and replaced by it.
        if (backup.exists()) {
            orifile.delete();
            backup.renameTo(orifile);
        }
    }

    @Override
    public void init() {
        // For example, a timeout of 5 gives 300000 ms.
        timeoutmillis = timeout * 60 * 1000;
    }

    @Override
    public boolean prepareSync() {
        boolean result = true;
        // Rebuilt on every call, so files from a previous run are discarded.
        syncFiles = new HashMap<String, SyncFile>();
        for (SyncFile file : files) {
            // Each name is resolved against the "data" location.
            String completeName = FileUtils2.buildFilePath(file.getName(), "data");
            if (file.isCompress()) {
                try {
                    // On success the key becomes the path of the new zip instead of the original
                    // file.
                    completeName = SyncUtils.zipFile(ctx, completeName, file.getName() + ".zip");
                } catch (SyncException e) {
                    String msg = ctx.getString(R.string.sync_compress_error);
                    notifier.notifyError(null, "CE", msg);
                    // After a compression error the uncompressed path is still added and the loop
                    // goes on; only the return value reports the failure.
                    result = false;
                }

            }
            syncFiles.put(completeName, file);
            LOGGER.info("Añadido fichero " + completeName + " a la sincronización");
        }

        return result;
    }


    @Override
    public void setContext(Object ctx) {
        // Throws ClassCastException if the object is not a Context.
        this.ctx = (Context) ctx;

    }

    public static Context getContext(ITASyncClient itaSyncClient) {

        return itaSyncClient.ctx;

    }

    @Override
    public void setNotifier(Object notifier) {
        this.notifier = (TaskListener) notifier;

    }

    @Override
    public boolean waitForDownloadFileReady() {
        // All three wait methods return false without doing anything.
        return false;
    }

    @Override
    public boolean waitForFilesDownloaded() {
        return false;
    }

    @Override
    public boolean waitForFilesUploaded() {
        return false;
    }

}
