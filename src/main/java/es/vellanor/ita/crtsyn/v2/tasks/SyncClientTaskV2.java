package es.vellanor.ita.crtsyn.v2.tasks;

import es.vellanor.ita.crtcyl.security.credentials.Credentials;
import es.vellanor.ita.crtcyl.sync.service.SyncService.SyncStates;
import es.vellanor.ita.crtdrd.task.impl.BaseTask;

import java.io.File;
import java.net.URL;
import java.util.Map;

import app.sync2.SyncFileDownloader;
import app.sync2.SyncUploader;

import exceptions.TaskException;

import logging.LogHolder;

/**
 * Tarea de sincronización con el servidor (versión 2 del servicio): sube cada fichero, lo que crea
 * una sincronización en el servidor, y si la tarea tiene acceso de lectura descarga el fichero de
 * esa sincronización a la carpeta de descarga. El progreso se notifica con los estados de
 * {@link SyncStates}; el fin de la tarea solo se notifica si todo ha ido bien.
 */
public class SyncClientTaskV2 extends BaseTask {

    private String endpoint;
    private String username;
    private String password;
    private boolean failed;

    @Override
    public void doConfigure(Map parameters) throws TaskException {
        endpoint = (String) parameters.get(PARAM_ENDPOINT);
        username = (String) parameters.get(PARAM_USERNAME);
        password = (String) parameters.get(PARAM_PASSWORD);
        wks = (String) parameters.get(PARAM_WORKSPACE);
        fileList = (String[]) parameters.get(PARAM_FILE_LIST);
        downloadFolder = (String) parameters.get(PARAM_DOWNLOAD_FOLDER);
        String readwrite = (String) parameters.get(PARAM_READWRITE);
        read = readwrite != null && readwrite.toUpperCase().contains("R");
    }

    @Override
    public void doExecute() {
        Credentials credentials = new Credentials();
        credentials.username = username;
        credentials.password = password;
        String phase = "CT";
        try {
            notifier().updateProgress(taskId, (long) SyncStates.CREATING_TASK.ordinal());
            LogHolder restAdapterProxy = new LogHolder(endpoint, credentials);
            SyncUploader uploader = new SyncUploader(restAdapterProxy);
            SyncFileDownloader downloader = new SyncFileDownloader(restAdapterProxy);
            String host = new URL(endpoint).getHost();
            for (String file : fileList) {
                phase = "UF";
                notifier().updateProgress(taskId, (long) SyncStates.UPLOADINGING_FILE.ordinal());
                Integer syncId = uploader.upload(new File(file));
                notifier().setSyncId(syncId);
                notifier().updateProgress(taskId, (long) SyncStates.FILES_UPLOADED.ordinal());
                if (read) {
                    phase = "DF";
                    downloader.download(syncId, downloadFolder, host);
                    notifier().updateProgress(taskId, (long) SyncStates.FILES_DOWNLOADED.ordinal());
                }
            }
        } catch (Exception e) {
            LOGGER.error("Error en la sincronización con " + endpoint, e);
            failed = true;
            notifier().notifyError(taskId, phase, e.getMessage());
        }
    }

    @Override
    public void doFinalize() {
        if (!failed) {
            notifier().updateProgress(taskId, (long) SyncStates.SYNC_FINISHED.ordinal());
            notifier().taskEnd(taskId);
        }
    }
}
