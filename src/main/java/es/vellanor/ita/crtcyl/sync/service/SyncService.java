/*
 * Runs a synchronization and declares SyncStates, the named stages from checking connectivity to
 * SYNC_FINISHED.
 */
package es.vellanor.ita.crtcyl.sync.service;

public interface SyncService {

    public void onDestroy();

    public enum SyncStates {

        CHECKING_CONNECTIVIY, NO_CONNECTION, SLOW_CONNECTION, COMPRESSING_FILE, CREATING_TASK, UPLOADINGING_FILE, FILES_UPLOADED,
        DOWNLOAD_FILE_READY, FILES_DOWNLOADED, SYNC_FINISHED
    }

    void synchronization();

}
