/*
 * Connects a sync endpoint to Android's DownloadManager and a file-processing step. startDownload
 * enqueues the endpoint URL and returns the manager's download id. getServerLastTimeModified reads
 * the server's Last-Modified header through a HEAD request. finishDownload passes the finished
 * download's URI to FileDownloader with an output folder on external storage. setContext must run
 * before startDownload or finishDownload, because both use the stored Context; pause, resume and
 * stop do nothing.
 */
package es.vellanor.ita.crtdrd.integracion.resource;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import es.vellanor.ita.crtcyl.sync.config.AbstractSyncResource;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import app.listeners.AppConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.geom.StorageUtils;

import app.download.FileDownloader;

public class ITASyncResource extends AbstractSyncResource {
    /**
     * Logger
     */
    protected static final Log LOGGER = LogFactory.getLog(ITASyncResource.class);
    /**
     * Set only by setContext and null until then; startDownload dereferences it to reach the
     * download service.
     */
    private Context ctx;

    @Override
    public void finishDownload(String name) {

        String package_name = name;
        // The output folder is the external storage path joined to the app folder name with the
        // platform separator.
        String output = StorageUtils.findExternalStoragePath() + File.separator + AppConstants.APP_FOLDER_NAME;

        FileDownloader.processDownload(Uri.parse(package_name), output, ctx, backup, false);

    }

    @Override
    public void setContext(Object o) {
        this.ctx = (Context) o;
    }

    @Override
    public void stopDownload() {
    }

    @Override
    public void pauseDownload() {
    }

    @Override
    public long getServerLastTimeModified() {

        try {
            URL url = new URL(super.endpoint);
            // Redirects are followed for this connection only, so the final reply's headers are read.
            HttpURLConnection con =
                    (HttpURLConnection) url.openConnection();
            con.setInstanceFollowRedirects(true);
            con.setRequestMethod("HEAD");
            // HttpURLConnection reports 0 when the reply has no Last-Modified header, and both
            // catch blocks also return 0, so callers get 0 for every kind of failure.
            return con.getLastModified();
        } catch (MalformedURLException m) {
            LOGGER.error("La url " + super.endpoint + " no es correcta");
            return 0;
        } catch (IOException io) {
            LOGGER.error("No es posible abrir la url " + this.endpoint);
            return 0;
        }

    }

    @Override
    public long startDownload() {

        Uri downloadUri = Uri.parse(endpoint);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(false);
        // With no destination folder (null or empty), the file goes to the public Downloads
        // directory under the URL's last path segment, so an endpoint ending in /files/data.zip is
        // saved as Downloads/data.zip; otherwise destinationFolder is parsed as a full URI.
        if (this.destinationFolder == null || this.destinationFolder.equals("")) {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadUri.getLastPathSegment());
        } else {
            request.setDestinationUri(Uri.parse(this.destinationFolder));
        }
        DownloadManager manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned by enqueue identifies this download to DownloadManager and is handed
        // back to the caller unchanged.
        long dowid = manager.enqueue(request);
        return dowid;
    }

    @Override
    public void resumeDownload() {
    }
}
