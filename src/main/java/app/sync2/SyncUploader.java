package app.sync2;

import es.vellanor.ita.crtsyn.v2.services.retrofit.SyncRestService;

import java.io.File;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

import app.sync.SyncCreationException;
import logging.LogHolder;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Uploads a local file to a server and returns the id of the sync on remote
 * server.
 */
public final class SyncUploader {

	public SyncRestService service = null;

	public SyncUploader(final LogHolder restAdapterProxy) {
		this.service = restAdapterProxy.restAdapter.create(SyncRestService.class);
	}

	/**
	 * Uploads the provided file (<code>localFile</code>) into the server and
	 * returns the sync id on remote server.
	 * 
	 * @param localFile
	 *            File to be uploaded
	 * @return Sync id on remote server.
	 */
	public Integer upload(final File localFile) throws SyncCreationException {
		// Any failure, including a non-numeric id, is rethrown as SyncCreationException.
		try {
			// connection
			final String mimeType = "application/octet-stream";
			final TypedFile typedFile = new TypedFile(mimeType, localFile);

			// generate attachement
			final Response response = this.service.createSync(typedFile);

			// read location header
			String remoteSyncLocation = null;
			// The header name is matched case-insensitively and the first match wins.
			if (CollectionUtils.isNotEmpty(response.getHeaders())) {
				for (final Header header : response.getHeaders()) {
					if ("location".equalsIgnoreCase(header.getName())) {
						remoteSyncLocation = header.getValue();
						break;
					}
				}
			}
			Integer syncIdRemote = null;
			// The Location must end with a slash: its last character is always dropped before
			// taking the final segment, e.g. ".../syncs/42/" gives 42.
			if (StringUtils.isNotBlank(remoteSyncLocation)) {
				// remove the last / of the url
				remoteSyncLocation = remoteSyncLocation.substring(0, remoteSyncLocation.length() - 1);
				final String syncIdStr = remoteSyncLocation.substring(remoteSyncLocation.lastIndexOf("/") + 1);
				syncIdRemote = Integer.valueOf(syncIdStr);
			}
			// Null when there is no non-blank Location header.
			return syncIdRemote;
		} catch (final Throwable e) {
			throw new SyncCreationException(e);
		}
	}
}
