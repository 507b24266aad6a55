package app.sync2;

import es.vellanor.ita.crtsyn.v2.services.retrofit.SyncFileRestService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

import logging.LogHolder;
import retrofit.client.Response;

/**
 * Retrieves a sync file.
 * 
 */
public final class SyncFileDownloader {

	public SyncFileRestService service = null;

	public SyncFileDownloader(final LogHolder restAdapterProxy) {
		this.service = restAdapterProxy.restAdapter.create(SyncFileRestService.class);
	}

	/**
	 * Downloads the sync file with id <code>syncId</code> and stores it into
	 * <code>destinationFolder</code>, naming it after the id, the current date
	 * and <code>host</code>.
	 * 
	 * @param syncId synchronization identifier
	 * @param destinationFolder directory where to store synchronization file.
	 * @param host server address
	 * @throws IOException
	 */
	public void download(final Integer syncId, final String destinationFolder, final String host)
			throws IOException {
		// A failed request surfaces as Retrofit's unchecked RetrofitError, not as IOException.
		final Response response = this.service.downloadFile(syncId);

		// E.g. id 7 and host "srv" give "7_<yyyyMMdd_HHmmss_SSS>_srv.sqlite.zip"; the host goes in
		// verbatim.
		final String fileName = String.format("%s_%s_%s.sqlite.zip", syncId, dateFormat.format(new Date()), host);
		// copyInputStreamToFile creates missing parent folders, overwrites an existing file and
		// closes the body stream.
		final File localFile = new File(destinationFolder, fileName);
		// stream
		FileUtils.copyInputStreamToFile(response.getBody().in(), localFile);
	}

	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
}
