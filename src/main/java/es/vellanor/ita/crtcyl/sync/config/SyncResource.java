/*
 * Contract for a downloadable sync resource. It covers starting, pausing, resuming, stopping and
 * finishing the download, an active flag, and local and server last-modified times.
 */
package es.vellanor.ita.crtcyl.sync.config;

public interface SyncResource {

    public void finishDownload(String stringProgress);

    public long getLastTimeModified();

    public String getName();

    public long getServerLastTimeModified();

    public boolean isActive();

    public void pauseDownload();

    public void resumeDownload();

    void setContext(Object notificationService);

    public void setLastTimeModified(long lastTimeModified);

    public long startDownload();

    public void stopDownload();

}
