/*
 * Finds MBTiles database files for a raster layer's source and checks that at least one of them
 * answers a query. isConnected resolves the paths through findDBs. For repository descriptors,
 * findDBs asks a key provider for the paths; otherwise it scans the folder named by the source URL
 * for files sharing its prefix. The paths collect in dbs, which every call on the instance shares.
 * They are then probed in list order through the connection pool manager.
 */
package es.vellanor.ita.crtcyl.client.dao.impl;

import app.dialog.FragmentHelpers;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.source.MBTilesServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RepoMBTilesServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import dataaccess.PhotoQueryDAO;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jsqlite.Stmt;

import app.listeners.AppConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import text.StringBuilderHelpers;

import app.imports.TocAdapter;

import app.source.keys.ServiceKeyProvider;

/**
 * dbs is filled by a directory scan only while it is empty, so the first scan is reused by later
 * calls. Repository descriptors add any path not yet listed on every call instead.
 */
public abstract class AbstractMultiMBTilesDAO implements PhotoQueryDAO {

	protected static final Log LOGGER = LogFactory.getLog(TocAdapter.class);
	/** rutas de las bases de datos, solo se cargan en la primera consulta */

	protected final List<String> dbs = new ArrayList<String>();

	public void findRasterLiteDBs(MBTilesServiceDescriptor source) {
		if (source == null) {
			return;
		}
		
		final String url = source.getDbURL();
		// For example, "/sdcard/maps/ortho.2010.mbtiles" gives the prefix "ortho", which the
		// filename filter below matches against.
		final String prefix = getDBPrefix(url);

		if (dbs.isEmpty()) {
			File dir;
			// An absolute URL names the folder itself. "/sdcard/maps/ortho.mbtiles" splits into
			// "", "sdcard", "maps" and "ortho.mbtiles". The loop skips the leading empty segment
			// and the file name, leaving "/sdcard/maps".
			if (url.startsWith("/")) {
				String[] urls = url.split("/");
				String path = "";
				for (int i = 1; i < urls.length - 1 ; i++) {
					path = FragmentHelpers.concatStrings(path, "/",  urls[i]);
				}
				dir = new File(path);
			} else {
				// A relative URL is looked up under the application's data folder, built from
				// AppConstants.basePath and dataDir followed by "/data".
				final File sd_main = new File(AppConstants.basePath);
				dir = new File(sd_main,StringBuilderHelpers.appendStrings(new StringBuilder(), AppConstants.dataDir,"/data"));
			}	

			// The filter only checks the start and the end of the name. With the prefix "ortho" it
			// accepts "ortho.mbtiles" and "orthophoto.mbtiles" but not "ortho.sqlite".
			File[] files = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					boolean result = true;
					if (!name.startsWith(prefix) || !name.endsWith(".mbtiles")) {
						result = false;
					}
					return result;
				}
			});
			// listFiles returns null when the folder is missing or unreadable. In that case, and
			// when nothing matches, dbs stays empty, so the next call scans again.
			if (files != null && files.length > 0) {
				// File sorts by pathname, so dbs, and with it the order in which isConnected
				// probes, follows the alphabetical order of the names.
				java.util.Arrays.sort(files);
				for (File file : files) {
					dbs.add(new File(dir, file.getName()).toString());
				}
			} else
				dbs.clear();
		}
	}

	/**
	 * True as soon as one listed database returns a row for "select 1;". False when the layer is
	 * null, when no paths are found, or when every probe fails.
	 */
	public boolean isConnected(RasterLayer rasterLayer) {
		boolean connected = false;
		if ( rasterLayer == null) return false;
		// The layer's source must be an MBTilesServiceDescriptor, or this cast throws
		// ClassCastException.
		findDBs((MBTilesServiceDescriptor) rasterLayer.getSource());
		Stmt st = null;
		for (final String dbname : dbs) {
			try {
				final String dbname2 = FileUtils2.buildFilePath(dbname, "data");
				st = ConnectionPoolManagerImpl
						.getInstance().getSpatialiteConnection(dbname2).prepare("select 1;");
				// step returns true when the statement yields a row. The first database that does
				// ends the search early.
				connected = st.step();
				if (connected) {
					return true;
				}
			} catch (Exception e) {
				// A database that cannot be opened or queried is logged, and the loop moves on to
				// the next path.
				LOGGER.warn("No se han podido leer los datos de la capa "
						+ rasterLayer.getId());
				continue;
			} finally {
				// Runs on the early return as well, so the statement that succeeded is closed too.
				SQLiteUtils.closeStmt(st);
			}

		}
		return connected;

	}

	@Override
	public boolean isConnected(Table orig) {
		// Only a RasterLayer may be passed here; any other Table fails the cast.
		return isConnected((RasterLayer) orig);
	}


	/**
	 * Chooses how dbs is filled: repository descriptors go through the key provider, and any other
	 * descriptor goes through the folder scan.
	 */
	public void findDBs(MBTilesServiceDescriptor source) {
		if (source == null) {
			return;
		}
		if (source instanceof RepoMBTilesServiceDescriptor) {
			findRepoDBs((RepoMBTilesServiceDescriptor) source);
		} else {
			findRasterLiteDBs(source);
		}
	}

	public void findRepoDBs(final RepoMBTilesServiceDescriptor source) {
		if (source == null) {
			return;
		}

		// Adds any path not yet listed on every call, unlike the directory scan, which runs only while dbs is empty.
		for (File dbName : (ArrayList<File>) new ServiceKeyProvider(0).keysFor(source)) {
			// Paths are compared as exact strings, so two different spellings of the same file are
			// both kept.
			if (!dbs.contains(dbName.toString())) {
				dbs.add(dbName.toString());
			}
		}
	}

	/**
	 * Returns the file name up to its first dot. "/a/b/ortho.mbtiles" and "ortho.mbtiles" both
	 * give "ortho", and null is returned unchanged. Dots are turned into colons before splitting
	 * because split takes a regular expression, and in one an unescaped "." matches any character.
	 */
	public String getDBPrefix(String url) {
		if (url == null)
			return url;
		if (url.startsWith("/")) {
			String[] urls = url.split("/");
			url = urls[urls.length - 1];
		}
		String dbname = url.replace('.', ':');
		dbname = dbname.split(":")[0];
		return dbname;
	}

}
