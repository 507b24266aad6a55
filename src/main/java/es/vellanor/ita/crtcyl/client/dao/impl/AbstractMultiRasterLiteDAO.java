/*
 * Finds SpatiaLite .sqlite database files for a raster layer's source and reports whether any of
 * them can be queried. findDBs fills the shared dbs list, either from a key provider for
 * repository descriptors or by scanning the folder of the source URL for names with the same
 * prefix. isConnected then opens each path in turn through the connection pool manager and runs a
 * trivial query. The list lives as long as the instance and is never cleared once it holds
 * entries.
 */
package es.vellanor.ita.crtcyl.client.dao.impl;

import app.dialog.FragmentHelpers;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.source.RasterLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RepoRasterLiteServiceDescriptor;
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
 * dbs is filled by a directory scan only while it is empty, so later calls reuse the first scan.
 * Repository descriptors add to it only the paths it does not already hold.
 */
public abstract class AbstractMultiRasterLiteDAO implements PhotoQueryDAO{
	
	protected static final Log LOGGER = LogFactory.getLog(TocAdapter.class);
	/** rutas de las bases de datos, solo se cargan en la primera consulta */
	
	protected final List<String> dbs = new ArrayList<String> ();
	
	public void findRasterLiteDBs (RasterLiteServiceDescriptor source) {
		if (source == null ) {
			return;
		}
		final String url = source.getDbURL();
		// For example, "/sdcard/maps/base.v2.sqlite" gives the prefix "base".
		final String prefix = getDBPrefix(url);
		if (dbs.isEmpty()) {
			File dir;
			// With "/sdcard/maps/base.sqlite" the segments are "", "sdcard", "maps" and
			// "base.sqlite". Dropping the first and the last leaves the folder "/sdcard/maps".
			if (url.startsWith("/")) {
				String[] urls = url.split("/");
				String path = "";
				for (int i = 1; i < urls.length -1;i++) {
					path = FragmentHelpers.concatStrings(path,  "/", urls[i]);
				}
				dir = new File(path);	
			}else {
				// Relative URLs resolve to the data folder under AppConstants.basePath, built from
				// dataDir followed by "/data".
				File sd_main = new File(AppConstants.basePath);
				dir = new File(sd_main,StringBuilderHelpers.appendStrings(new StringBuilder(), AppConstants.dataDir,"/data"));
			}
			File[] files = dir.listFiles( new FilenameFilter() {
				public boolean accept(File dir, String name) {
					boolean result = true;
					// Accepts "base.sqlite" and also "basemap.sqlite" when the prefix is "base",
					// since only the start and the extension are compared.
					if (! name.startsWith(prefix) || ! name.endsWith(".sqlite"))
						result = false;
					return result;
				}
			});
			// A missing folder makes listFiles return null, and a folder without matches yields an
			// empty array. Either way dbs stays empty and the scan is retried on the next call.
			if (files != null && files.length>0) {
				// Pathname order decides which database isConnected tries first.
				java.util.Arrays.sort(files);
				for (File file : files) {
					dbs.add(new File(dir, file.getName()).toString());
				}
			} else dbs.clear();
		}
	}
	
	/**
	 * Returns true on the first database whose "select 1;" yields a row. It returns false for a
	 * null layer, an empty list, or when every attempt fails.
	 */
	public boolean isConnected (RasterLayer rasterLayer) {
		boolean connected = false;
		if (rasterLayer == null) return false;
		// The source must be a RasterLiteServiceDescriptor, or the cast throws.
		findDBs((RasterLiteServiceDescriptor) rasterLayer.getSource());
		Stmt st = null;
		for (String dbname: dbs) {
			try {
				String dbname2 = FileUtils2.buildFilePath(dbname, "data");
				st = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(dbname2).prepare("select 1;");
				// A true from step means the query produced a row, which ends the loop at once.
				connected = st.step();
				if (connected) {
					return true;
				}
			} catch (Exception e) {
				// The failure is only logged. The loop goes on to the next path, so one unreadable
				// file does not hide a working one.
				LOGGER.warn ("No se han podido leer los datos de la capa " + rasterLayer.getId());
			}finally {
				// Also runs when the method returns true from inside the loop, closing that
				// statement.
				SQLiteUtils.closeStmt(st);
			}
		}
		return connected;
		
	}
	
	@Override
	public boolean isConnected(Table orig) {
		// The Table must in fact be a RasterLayer for this cast to succeed.
		return isConnected((RasterLayer) orig);
	}

	
	public void findDBs (RasterLiteServiceDescriptor source) {
		if (source == null) {
			return;
		}
		// Repository descriptors take their paths from the key provider. Every other descriptor
		// scans the folder.
		if (source instanceof RepoRasterLiteServiceDescriptor) {
			findRepoDBs ((RepoRasterLiteServiceDescriptor) source);
		}
		else 
			findRasterLiteDBs(source);
	}
	
	public void findRepoDBs (final RepoRasterLiteServiceDescriptor source) {
		if (source == null) {
			return;
		}
		
		// Adds only the paths not already in dbs; only the directory scan checks that dbs is empty first.
		for (File dbName:(ArrayList<File>) new ServiceKeyProvider(1).keysFor(source)) {
			// The check is on the exact path string, so the same file reached through a different
			// path string is added again.
			if (!dbs.contains(dbName.toString())) {
				dbs.add(dbName.toString());
			}
		}
	}

	/**
	 * Keeps the part of the last path segment before its first dot, e.g. "/x/base.v2.sqlite" gives
	 * "base", and a null URL is returned as null. The dot becomes a colon first because a bare "."
	 * given to split is a regular expression matching any character.
	 */
	public String getDBPrefix (String url) {
		if (url == null) return url;
		if (url.startsWith("/")) {
			String[] urls = url.split("/");
			url = urls[urls.length-1];
		}
		String dbname = url.replace('.', ':');
		dbname = dbname.split(":")[0];
		return dbname;
	}
	
}
