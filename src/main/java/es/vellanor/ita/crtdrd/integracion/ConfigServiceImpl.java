/*
 * Finds sync resources whose server copy is newer, downloads them through the Android download
 * manager, and asks the user to apply them once all tracked downloads have finished.
 * checkConfigFileVersion runs CheckConfigFileTask, which picks outdated resources and records
 * their server timestamps in lastModifiedMap. Its onPostExecute starts the downloads and keys them
 * by id in downloadedResources. The onComplete receiver moves each successful download into
 * completedDownloads and, when no tracked download is left, shows a dialog. On accept, each
 * resource finishes its download and updateLastTimeModified saves the recorded timestamps. The
 * receiver is registered in the constructor and unregistered in onDestroy.
 */
package es.vellanor.ita.crtdrd.integracion;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.ContextCompat;

import es.vellanor.ita.crtcyl.client.configure.SyncConfigurationWriter;
import es.vellanor.ita.crtcyl.sync.config.AbstractSyncResource;
import es.vellanor.ita.crtcyl.sync.config.SyncConfiguration;
import es.vellanor.ita.crtcyl.sync.config.SyncResource;
import es.vellanor.ita.crtcyl.sync.service.ConfigService;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.integracion.utils.SyncUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.listeners.AppConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigServiceImpl
        implements ConfigService {
    protected static final Log LOGGER = LogFactory
            .getLog(ConfigServiceImpl.class);
    /**
     * Maps download ids to resources still pending. It is filled by onPostExecute and emptied by
     * the receiver, and an empty map triggers the prompt.
     */
    protected Map<Long, SyncResource> downloadedResources;
    /**
     * Resource name to server timestamp from the latest check. Each check replaces the map, and
     * updateLastTimeModified reads it when the user accepts.
     */
    protected Map<String, Long> lastModifiedMap;
    /**
     * Replaced by a fresh read of the stored configuration in updateLastTimeModified.
     */
    protected SyncConfiguration config;
    // Completed downloads, with their local paths, waiting for the user's answer.
    private final Map<SyncResource, String> completedDownloads = new LinkedHashMap<SyncResource, String>();
    private Context ctx;
    /**
     * Runs on the main thread for every download-complete broadcast the context receives,
     * including downloads this instance did not start.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        // Returns {Integer status, String local URI} for the id, or null when the download manager
        // has no row for it. The cursor is closed in both cases.
        private Object[] getDownloadStatusPath(long id) {
            Object[] statusPath = null;
            DownloadManager dm = (DownloadManager) ctx
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);

            Cursor c = dm.query(query);
            if (c.moveToFirst()) {
                int columnIndex = c
                        .getColumnIndex(DownloadManager.COLUMN_STATUS);
                int columnPath = c
                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                int status = c.getInt(columnIndex);
                String path = c.getString(columnPath);
                statusPath = new Object[]{status, path};
            }
            c.close();
            return statusPath;
        }

        @Override
        public void onReceive(final Context context, Intent intent) {

            // A missing extra yields 0, which goes further only if a tracked download has that id.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Object[] status = getDownloadStatusPath(downloadId);
            if (status != null) {
                Integer downloadStatus = (Integer) status[0];
                String path = null;
                if (status[1] != null) {
                    path = status[1].toString();
                }
                // Failed downloads, downloads with no local path, and downloads not started here
                // are ignored.
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL
                        && path != null
                        && downloadedResources.containsKey(downloadId)) {
                    final SyncResource resource = downloadedResources
                            .get(downloadId);
                    // Removed before the size check, so the last tracked download to finish sees
                    // an empty map and triggers the prompt.
                    downloadedResources.remove(downloadId);
                    completedDownloads.put(resource, path);
                    // The prompt appears only once no other tracked download is pending, and it
                    // applies every resource downloaded since the last prompt.
                    if (downloadedResources.size() == 0) {
                        // Copying and then clearing ties the dialog to exactly this batch.
                        // Downloads that finish later collect for the next prompt.
                        final Map<SyncResource, String> toApply =
                                new LinkedHashMap<SyncResource, String>(completedDownloads);
                        completedDownloads.clear();
                        StringBuilder contBuffer = new StringBuilder(
                                context.getString(R.string.new_config_downloaded));
                        boolean isBackup = false;
                        for (SyncResource applied : toApply.keySet()) {
                            // Assumes every resource is an AbstractSyncResource. If any resource
                            // in the batch is a backup, one extra line is added to the message.
                            isBackup |= ((AbstractSyncResource) applied).isBackup();
                        }
                        if (isBackup) {
                            contBuffer.append("\n");
                            contBuffer.append(context.getString(R.string.backup_configuration));
                        }
                        AlertDialog.Builder alt_bld = new AlertDialog.Builder(
                                context);
                        alt_bld.setMessage(contBuffer.toString());
                        // Cancelling drops the batch: finishDownload is not called and the
                        // timestamps are not written to file.
                        alt_bld.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                });
                        final String downloadPath = path;
                        alt_bld.setPositiveButton(R.string.accept,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // Entries come in completion order because the map is a
                                        // LinkedHashMap. Each local URI goes to the resource that
                                        // downloaded it.
                                        for (Map.Entry<SyncResource, String> entry : toApply.entrySet()) {
                                            entry.getKey().finishDownload(entry.getValue());
                                        }
                                        // Runs only after every resource in the batch has been
                                        // given its file.
                                        updateLastTimeModified();
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = alt_bld.create();
                        alert.show();
                    }
                }
            }
        }
    };

    public ConfigServiceImpl(SyncConfiguration config, Context ctx) {
        this.config = config;
        this.ctx = ctx;
        init();
    }

    private void init() {
        registerReceiver();
        downloadedResources = new HashMap<Long, SyncResource>();
    }

    /**
     * Rereads the stored configuration instead of using the in-memory copy. It copies each
     * recorded timestamp onto the resource of the same name, skips names that are no longer
     * configured, and writes the result back. A write failure is logged, not thrown.
     */
    private void updateLastTimeModified() {
        config = SyncUtils.readConfiguration();

        for (String key : lastModifiedMap.keySet()) {
            if (config.getSyncResources().containsKey(key)) {
                SyncResource resource = config.getSyncResources().get(key);
                resource.setLastTimeModified(lastModifiedMap.get(key));
            }
        }
        SyncConfigurationWriter writer = new SyncConfigurationWriter();
        try {
            // For example, an appVersion of "3" gives the file name crtdrdSync.3.xml, placed under
            // the config folder.
            String path = FileUtils2.buildFilePath("crtdrdSync." + AppConstants.appVersion + ".xml",
                    "config");
            File file = new File(path);
            writer.writeConfiguration(config, Uri.parse(file.getPath()));
        } catch (Exception e) {
            LOGGER.error("Error al leer la configuración de sincronización", e);
        }
    }

    @Override
    public void checkConfigFileVersion(Map<String, SyncResource> syncResources) {
        // Returns at once; the check runs in the background and the downloads start on the main
        // thread.
        new CheckConfigFileTask(syncResources).execute();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration done in init. Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so call this once per instance.
        ctx.unregisterReceiver(onComplete);
    }

    public void registerReceiver() {
        // From Android 13 (TIRAMISU) on, registration goes through ContextCompat with the exported
        // flag, since the completion broadcast comes from the download manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(onComplete, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } else {
            ContextCompat.registerReceiver(ctx, onComplete, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
        }
    }

    public class CheckConfigFileTask
            extends AsyncTask<Void, Void, Boolean> {
        /**
         * Raw map; each value is cast to SyncResource as it is read.
         */
        private Map syncResources;
        /**
         * Filled in doInBackground and used in onPostExecute; AsyncTask runs these two steps in
         * that order.
         */
        private final List<SyncResource> toDownload = new ArrayList<SyncResource>();

        public CheckConfigFileTask(Map<String, SyncResource> syncResources) {
            super();
            this.syncResources = syncResources;
        }

        /**
         * Selects each active resource whose stored timestamp is older than the server's; the
         * downloads start in onPostExecute. The new timestamp is set in memory at once, but it is persisted only via
         * updateLastTimeModified.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            Boolean isOk = false;
            // A new map each run, so a later check replaces the timestamps of an earlier one
            // instead of merging with them.
            lastModifiedMap = new HashMap<String, Long>();
            for (Object obj : syncResources.values()) {
                SyncResource resource = (SyncResource) obj;
                if (resource.isActive()) {
                    // The context is set before the server timestamp is queried.
                    resource.setContext(ctx);
                    long lastModified = resource.getServerLastTimeModified();
                    long lastTimeModified = resource.getLastTimeModified();
                    // Example: a stored value of 1000 and a server value of 2000 selects the
                    // resource. Equal values skip it.
                    if (lastTimeModified < lastModified) {
                        // Updates only the in-memory resource; the file is written only after the
                        // user accepts.
                        resource.setLastTimeModified(lastModified);
                        toDownload.add(resource);
                        lastModifiedMap.put(resource.getName(), lastModified);
                    }
                }
            }

            return isOk;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Runs on the main thread, like the completion receiver.
            for (SyncResource resource : toDownload) {
                // The returned id is the key the receiver uses to find this resource when the
                // download completes.
                long downloadId = resource.startDownload();
                downloadedResources.put(downloadId, resource);
            }
        }
    }
}
