/*
 * Contract for a sync client. It has steps for initialising, preparing, running, waiting on and
 * finishing a synchronization, plus setters for its folders, context and notifier.
 */
package es.vellanor.ita.crtcyl.sync.config;

import java.io.File;

public interface SyncClient {

    boolean finishSync();

    String getEndpoint();

    void init();

    boolean prepareSync();

    void setContext(Object notificationService);

    void setDataFolder(File dataFolderFile);

    void setNotifier(Object notificadorSincronizacion);

    void setTmpFolder(File dataFolder);

    boolean synchronization();

    boolean waitForDownloadFileReady();

    boolean waitForFilesDownloaded();

    boolean waitForFilesUploaded();

}
