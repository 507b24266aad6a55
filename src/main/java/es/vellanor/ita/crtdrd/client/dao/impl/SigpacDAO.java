/*
 * Reads the SIGPAC parcel hierarchy (provinces, municipalities, aggregates, zones, polygons,
 * parcels and recintos) from SpatiaLite databases that the session knows about. loadConfig must
 * run first: it fills the static configs map with one Properties per configuration id, taken
 * either from a properties file (key "file") or from each recintos layer (key = layer version).
 * Every finder looks up that Properties by id and turns the database name into a prefix with
 * getDBPrefix. It then refills the shared instance list dbFiles through loadDbFiles, queries every
 * matching file through pooled connections, and merges the rows into a deduplicated, sorted list.
 * Because each finder clears and rewrites dbFiles, an instance holds only the file list of its
 * latest call.
 */
package es.vellanor.ita.crtdrd.client.dao.impl;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.AbstractDAO;
import es.vellanor.ita.crtcyl.client.dao.source.RepoSpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.client.dao.source.SpatiaLiteQueryServiceDescriptor;
import app.geom.DbUtils;
import app.geom.GeometryUtils;
import com.vividsolutions.jts.io.WKBReader;
import app.listeners.AppConstants;
import app.session.CerealSession;
import geo.IndexedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import jsqlite.Database;
import jsqlite.Stmt;

/**
 * Data Acess Object para datos Sigpac. Proporciona métodos para obtener datos
 * sigpac a partir de los ficheros sqlite
 */
public final class SigpacDAO extends AbstractDAO {

	/**
	 * Static log target that loadConfig recreates and closes on every run, so it can only be
	 * written to while loadConfig is executing.
	 */
	public static File logFile;
	public static PrintStream logStream;

	/**
	 * Configuraciones de las BD por identificador: Map<codigo, properties>.
	 * Las properties tienen claves del formato "TABLE_" y "DB_": TABLE_RECINTOS
	 * TABLE_PARCELAS ... DB_AGREGADOS DB_PROVINCIAS ...
	 */
	public static final HashMap configs = new HashMap();
	/**
	 * Paths of the database files that match the prefix of the last loadDbFiles call, stored as
	 * strings and resolved under "data" before use.
	 */
	public final ArrayList dbFiles = new ArrayList();

	/**
	 * Carga la configuración SIGPAC del fichero de propiedades o, si no la hay,
	 * de las capas de recintos
	 * 
	 * @param modules
	 */
	public static void loadConfig(List modules) throws IOException {
		
		// The old log is deleted and a new empty file created, so each load writes a fresh log
		// instead of appending.
		logFile = new File(FileUtils2.buildFilePath("sigpac.log", "log"));
		if (logFile.exists()) {
			logFile.delete();
		}
		logFile.createNewFile();
		logStream = new PrintStream(logFile);

		// El fichero de propiedades se llama sigpac.XXXXX.properties.
		// Si no existe se busca el sigpac.properties
		// Se leen las propiedades si tiene las tablas necesarias
		File file = new File(FileUtils2.buildFilePath("sigpac." + AppConstants.projectName + ".properties", "config"));

		// The project-specific file takes precedence, and the generic sigpac.properties is only
		// tried when it is absent.
		if (!file.exists()) {
			logStream.println(
					"No existe fichero de configuraci\u00c3\u00b3n sigpac del proyecto " + AppConstants.projectName);
			// Probamos con el fichero generico
			file = new File(FileUtils2.buildFilePath("sigpac.properties", "config"));
		}

		// Stays empty when neither file exists; in that case the layer fallback below is the only
		// source of configuration.
		Properties props = new Properties();
		if (file.exists()) {
			logStream.println("Encontrado fichero " + file.getName());
			FileInputStream in = new FileInputStream(file);
			// The stream is closed in finally so that a malformed properties file does not leave
			// the file handle open.
			try {
				props.load(in);
			} finally {
				in.close();
			}
			// The file configuration is accepted only if all eight table checks pass; each failed
			// check is logged, and the checks continue so that every missing table appears in the
			// log.
			boolean isok = true;
			try {
				if (!hasTable(getProp("DB_RECINTOS", props), getProp("TABLE_RECINTOS", props))) {
					logStream.println("No se encuentra la tabla de recintos");
					isok = false;
				}

				if (!hasTable(getProp("DB_PARCELAS", props), getProp("TABLE_PARCELAS", props))) {
					logStream.println("No se encuentra la tabla de parcelas");
					isok = false;
				}

				if (!hasTable(getProp("DB_POLIGONOS", props), getProp("TABLE_POLIGONOS", props))) {
					logStream.println("No se encuentra la tabla de pol\u00c3\u00adgonos");
					isok = false;
				}

				if (!hasTable(getProp("DB_AGREGADOS", props), getProp("TABLE_AGREGADOS", props))) {
					logStream.println("No se encuentra la tabla de agregados");
					isok = false;
				}

				// The zones table is looked up in the DB_AGREGADOS database, because the file
				// check has no separate DB_ZONAS lookup.
				if (!hasTable(getProp("DB_AGREGADOS", props), getProp("TABLE_ZONAS", props))) {
					logStream.println("No se encuentra la tabla de zonas");
					isok = false;
				}

				if (!hasTable(getProp("DB_MUNICIPIOS", props), getProp("TABLE_MUNICIPIOS", props))) {
					logStream.println("No se encuentra la tabla de municipios");
					isok = false;
				}

				if (!hasTable(getProp("DB_PROVINCIAS", props), getProp("TABLE_PROVINCIAS", props))) {
					logStream.println("No se encuentra la tabla de provincias");
					isok = false;
				}

				if (!hasTable(getProp("DB_NUCLEOS", props), getProp("TABLE_NUCLEOS", props))) {
					logStream.println("No se encuentra la tabla de n\u00c3\u00bacleos");
					isok = false;
				}
			} catch (Exception e) {
				// hasTable catches its own exceptions, so this block is only reached through
				// errors raised outside it; isok then keeps whatever value it had when the error
				// occurred.
				LOGGER.debug("Error al comprobar si existen las tablas");
			}
			// Stored under the fixed key "file"; configs is static and is not cleared here, so
			// entries from earlier calls remain.
			if (isok) {
				configs.put("file", props);
				logStream.println("Configuraci\u00c3\u00b3n cargada de fichero " + file.getName());
			}
		} else {
			logStream.println(
					"No existe fichero de configuraci\u00c3\u00b3n sigpac.properties" + AppConstants.projectName);
		}

		// The layer scan runs only when configs is still empty, which means no valid file
		// configuration and no entries from a previous call.
		if (configs.size() == 0) {
			// Intentamos cargar la configuración a partir de las capas
			logStream.println("Intentamos cargar la configuraci\u00c3\u00b3n a partir de las capas");
			// Each module is cast to Layer, so the list must contain only Layer objects or a
			// ClassCastException ends the load.
			for (Object module : modules) {
				Layer layer = (Layer) module;

				// Only vector layers with a table-backed SpatiaLite source qualify; query-based
				// descriptors are excluded even though they are SpatiaLite descriptors.
				if (layer instanceof VectorialLayer && layer.getSource() instanceof SpatiaLiteServiceDescriptor
						&& !(layer.getSource() instanceof SpatiaLiteQueryServiceDescriptor)) {

					SpatiaLiteServiceDescriptor d = (SpatiaLiteServiceDescriptor) layer.getSource();
					String table = d.getDataTable();

					// A layer counts as a recintos layer only when its data table is named
					// "recintos", ignoring case.
					if (table.equalsIgnoreCase("recintos")) {
						// The version of a repository descriptor becomes the configuration id and
						// the suffix used below to match companion databases.
						String id = "";
						if (d instanceof RepoSpatiaLiteServiceDescriptor) {
							id = ((RepoSpatiaLiteServiceDescriptor) d).getVersion();
						}
						logStream.println("Encontrada capara de recintos " + id);
						Properties prop = new Properties();

						// Recintos, parcels and polygons all point at the same table and database,
						// so the parcel and polygon finders read the recintos table directly.
						prop.put("TABLE_RECINTOS", table);
						prop.put("DB_RECINTOS", d.getDbURL());

						prop.put("TABLE_PARCELAS", table);
						prop.put("DB_PARCELAS", d.getDbURL());

						prop.put("TABLE_POLIGONOS", table);
						prop.put("DB_POLIGONOS", d.getDbURL());

						// The spatial index table is what findRecintoAt uses to prefilter
						// candidates by bounding box.
						prop.put("TABLE_RECINTOS_INDEX", d.getIndexTable());

						// findRecintoAt parses this value as the layer SRID and falls back to
						// 25830 when it is missing or not an integer.
						prop.put("DB_SRID", layer.getSrs());

						// Comprobamos si la bd contiene todas las tablas necesarias
						ArrayList dbFiles = findDbFiles(getDBPrefix(getProp("DB_RECINTOS", prop)));

						// Connections come from the shared pool and are not closed here.
						ConnectionPoolManagerImpl poolManager = ConnectionPoolManagerImpl.getInstance();
						logStream.println("Comprobamos si la bd contiene todas las tablas necesarias");

						// Every file sharing the recintos prefix is checked; a table found in any
						// of them sets its keys, and all keys point to DB_RECINTOS regardless of
						// which file matched.
						for (Object dbFile1 : dbFiles) {
							try {
								final String dbFile = (String) dbFile1;
								// Relative file names are resolved under the "data" folder before
								// they are opened.
								Database c = poolManager.getSpatialiteConnection(FileUtils2.buildFilePath(dbFile, "data"));
								if (DbUtils.tableExists(c, "agrzona")) {
									prop.put("TABLE_AGREGADOS", "agrzona");
									prop.put("DB_AGREGADOS", getProp("DB_RECINTOS", prop));

									prop.put("TABLE_ZONAS", "agrzona");
									prop.put("DB_ZONAS", getProp("DB_RECINTOS", prop));

								} else {
									logStream.println("agrzona no encontrada");
								}

								if (DbUtils.tableExists(c, "municipios")) {
									prop.put("TABLE_MUNICIPIOS", "municipios");
									prop.put("DB_MUNICIPIOS", getProp("DB_RECINTOS", prop));
								} else {
									logStream.println("municipios no encontrada");
								}

								if (DbUtils.tableExists(c, "provincias")) {
									prop.put("TABLE_PROVINCIAS", "provincias");
									prop.put("DB_PROVINCIAS", getProp("DB_RECINTOS", prop));
								} else {
									logStream.println("provincias no encontrada");
								}

								if (DbUtils.tableExists(c, "nucleos")) {
									prop.put("TABLE_NUCLEOS", "nucleos");
									prop.put("DB_NUCLEOS", getProp("DB_RECINTOS", prop));
								} else {
									logStream.println("nucleos no encontrada");
								}
							} catch (Exception e) {
								// A failure on one file is logged and the scan moves on to the
								// next file.
								LOGGER.error("", e);
							}
						}

						// Si no está en la BD de recintos, se busca la BD agrzona de la misma versión
						if (!prop.containsKey("TABLE_AGREGADOS")) {
							// Only when no file of the recintos database holds agrzona is a
							// separate agrzona database of the same version searched for.
							logStream.println("Buscando base de datos agrzona");

							ArrayList dbFiles2 = findDbFiles("agrzona");

							boolean encontrado = false;
							for (Iterator iterator = dbFiles2.iterator(); iterator.hasNext();) {
								String file2 = (String) iterator.next();
								// A file matches when its path ends with the version followed by
								// ".sqlite". For example, with id "2020" a path ending in
								// "agrzona_2020.sqlite" matches, and the first match stops the
								// search.
								if (file2.endsWith(id + ".sqlite")) {
									logStream.println("Encontrada base de datos agrzona: " + file2);

									// Si se encuentra el fichero se cargan las propiedades
									String dbName = FileUtils2.getFileName(new File(file2));
									prop.put("TABLE_AGREGADOS", "agrzona");
									// Stores the bare file name, which the finders later reduce to
									// a prefix with getDBPrefix.
									prop.put("DB_AGREGADOS", dbName);
									prop.put("TABLE_ZONAS", "agrzona");
									prop.put("DB_ZONAS", dbName);
									encontrado = true;
									break;
								}
							}
							if (!encontrado) {
								// Sin esta BD no se guarda la configuración de la capa
								logStream.println("No se ha encontrado la base de datos agrzona");
								// continue skips configs.put, so a recintos layer without
								// aggregates data contributes no configuration at all.
								continue;
							}

						}

						// Si no está en la BD de recintos, se busca la BD provmun de la misma versión
						if (!prop.containsKey("TABLE_MUNICIPIOS")) {
							// This search runs only when TABLE_MUNICIPIOS is absent; provinces or
							// nuclei that were missing while municipalities were present are not
							// searched for separately.
							logStream.println("Buscando base de datos provmun");
							ArrayList dbFiles2 = findDbFiles("provmun");
							boolean encontrado = false;
							for (Iterator iterator = dbFiles2.iterator(); iterator.hasNext();) {
								String file2 = (String) iterator.next();
								if (file2.endsWith(id + ".sqlite")) {
									logStream.println("Encontrada base de datos provmun: " + file2);

									String dbName = FileUtils2.getFileName(new File(file2));
									// A single provmun database supplies the municipalities,
									// provinces and nuclei tables together.
									prop.put("TABLE_MUNICIPIOS", "municipios");
									prop.put("DB_MUNICIPIOS", dbName);
									prop.put("TABLE_PROVINCIAS", "provincias");
									prop.put("DB_PROVINCIAS", dbName);
									prop.put("TABLE_NUCLEOS", "nucleos");
									prop.put("DB_NUCLEOS", dbName);
									encontrado = true;
									break;
								}
							}
							if (!encontrado) {
								// Sin esta BD no se guarda la configuración de la capa
								logStream.println("No se ha encontrado la base de datos provmun");
								continue;
							}

						}

						logStream.println("Cargada configuraci\u00c3\u00b3n SIGPAC " + id);
						// Keyed by version, so a later layer with the same version replaces the
						// configuration of an earlier one.
						configs.put(id, prop);
					}
				}

			}
		}

		// After this close, further prints to logStream are not written to the file.
		logStream.close();

	}

	/**
	 * Quita el protocolo del dbURL si existe
	 * 
	 * @param dbURL
	 * @return
	 */
	public static String getDBPrefix(final String dbURL) {
		// Dots are turned into colons and only the text before the first colon is kept, so the
		// value is cut at the first '.' or ':'. For example, "recintos_2020.sqlite" becomes
		// "recintos_2020". A null input is returned unchanged.
		String dbName = dbURL;
		if (dbName != null) {
			dbName = dbName.replace('.', ':');
			final String[] split = dbName.split(":");
			dbName = split[0];
		}
		return dbName;
	}

	/**
	 * Comprueba si alguna de las BD con el prefijo dado contiene la tabla
	 * 
	 * @param dbName
	 * @param tableName
	 */
	public static boolean hasTable(String dbName, String tableName) {
		// Returns true as soon as one file with the given prefix contains the table. With no
		// matching files, or on any exception (which is printed), it returns false.
		boolean traz = false;

		ConnectionPoolManagerImpl poolManager = ConnectionPoolManagerImpl.getInstance();
		try {
			Database c;

			// The prefix match can cover several files, for example one file per province, and
			// they are checked in the order findDbFiles returns them.
			ArrayList dbFiles = findDbFiles(getDBPrefix(dbName));
			for (Iterator iterator = dbFiles.iterator(); iterator.hasNext();) {
				String file2 = (String) iterator.next();
				c = poolManager.getSpatialiteConnection(FileUtils2.buildFilePath(file2, "data"));

				traz = DbUtils.tableExists(c, tableName);

				if (traz) {
					break;
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return traz;
	}

	/**
	 * Collects every file registered in the session under any key that starts with the given name.
	 * The order follows the key set's iteration, and keys without a file set are skipped.
	 */
	public static ArrayList findDbFiles(final String dbName) {
		final ArrayList filenames = new ArrayList();

		CerealSession session = CerealSession.getInstance();

		Set keys = session.fileMap.keySet();
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			// A null dbName makes startsWith throw a NullPointerException, so callers must pass a
			// non-null prefix.
			if (key.startsWith(dbName)) {

				final Set files = session.getFiles(key);
				if (files != null) {

					for (Iterator iterator1 = files.iterator(); iterator1.hasNext();) {
						File file = (File) iterator1.next();
						filenames.add(file.toString());
					}
				}
			}
		}
		return filenames;
	}

	/**
	 * @param key
	 * @param prop
	 * @return
	 */
	public static String getProp(String key, Properties prop) {
		// A null Properties, such as an unknown configuration id, yields null.
		// Properties.getProperty also returns null for values that are not strings, which is why
		// findRecintoAt reads DB_SRID with get and toString instead.
		return prop != null ? (String) prop.getProperty(key) : null;
	}

	/**
	 * @param dbName
	 */
	public final void loadDbFiles(final String dbName) {
		// A null prefix, such as a missing config key, returns before the clear, so dbFiles keeps
		// the list from the previous call.
		if (dbName == null) {
			return;
		}
		// Cleared first so that files from the previous call are not queried again.
		dbFiles.clear();
		CerealSession session = CerealSession.getInstance();

		Set keys = session.fileMap.keySet();
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			if (key.startsWith(dbName)) {

				final Set files = session.getFiles(key);
				if (files != null) {

					for (Iterator iterator1 = files.iterator(); iterator1.hasNext();) {
						File file = (File) iterator1.next();
						dbFiles.add(file.toString());
					}
				}
			}
		}
	}

	/**
	 * Obtiene los agregados de un municipio
	 * 
	 * @param id
	 * @param pro
	 * @param mun
	 * @return
	 */
	public final ArrayList findAgregados(String id, IndexedName pro, IndexedName mun) {
		// Returns an empty list for a null province or municipality. Otherwise it returns the
		// distinct aggregate codes of every matching file, merged with IndexedName equality and
		// sorted.
		final ArrayList agregados = new ArrayList();
		if (pro == null || mun == null) {
			return agregados;
		}
		Properties prop = (Properties) configs.get(id);
		try {

			loadDbFiles(getDBPrefix(getProp("DB_AGREGADOS", prop)));
			Database c;
			for (Iterator iterator = dbFiles.iterator(); iterator.hasNext();) {
				String file2 = (String) iterator.next();
				String dbURL = FileUtils2.buildFilePath(file2, "data");

				c = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(dbURL);
				// The province and municipality indexes are inserted into the SQL as numeric
				// literals.
				final Stmt rs = c.prepare("SELECT distinct c_agregado FROM " + getProp("TABLE_AGREGADOS", prop)
						+ " WHERE c_provincia = " + pro.index + " AND c_municipio = " + mun.index);
				while (rs.step()) {
					int cod_agre = rs.column_int(0);
					IndexedName u = new IndexedName(cod_agre, null);
					// The contains check removes codes that repeat across files, because DISTINCT
					// only removes duplicates within one file.
					if (!agregados.contains(u)) {
						agregados.add(u);
					}
				}
				rs.close();

			}
			// Sorting happens after all files are merged, since each file's rows arrive in their
			// own order.
			Collections.sort(agregados);
		} catch (final Exception e) {
			// The try encloses the whole loop, so an error in one file stops the scan and returns
			// the codes gathered so far, unsorted.
			LOGGER.error("Error al consultar agregados en la BD " + getProp("DB_AGREGADOS", prop));
		}
		return agregados;
	}

	/**
	 * Obtiene las provincias de la configuración indicada
	 * 
	 * @return
	 */
	public final ArrayList findProvincias(String dbName) {
		// dbName is a configuration id, such as "file" or a layer version, not a database name.
		final ArrayList provincias = new ArrayList();

		Properties prop = (Properties) configs.get(dbName);
		try {

			loadDbFiles(getDBPrefix(getProp("DB_PROVINCIAS", prop)));
			Database c;

			for (Iterator iterator = dbFiles.iterator(); iterator.hasNext();) {
				String file2 = (String) iterator.next();
				c = ConnectionPoolManagerImpl.getInstance()
						.getSpatialiteConnection(FileUtils2.buildFilePath(file2, "data"));

				// No filter is applied, so every province in every matching file is returned, each
				// with its name.
				final Stmt rs = c.prepare("SELECT distinct c_provincia, d_nombre FROM "
						+ getProp("TABLE_PROVINCIAS", prop));
				while (rs.step()) {
					int cod_pro = rs.column_int(0);
					String nombre = rs.column_string(1);
					IndexedName u = new IndexedName(cod_pro, nombre);
					if (!provincias.contains(u)) {
						provincias.add(u);
					}
				}
				rs.close();

			}
			Collections.sort(provincias);
		} catch (final Exception e) {
			LOGGER.error("Error al consultar provincias en la BD " + getProp("DB_PROVINCIAS", prop));
		}
		return provincias;
	}

	/**
	 * Devuelve el feature con la geometría del recinto que contiene el
	 * point dado, buscando en todas las configuraciones cargadas
	 * 
	 * @param point
	 * @return
	 */
	public final Feature findRecintoAt(Point point, int srid) {
		if (point == null) {
			return null;
		}

		// Each match overwrites this variable, so when several configurations or files contain the
		// point, the feature from the last one iterated is returned.
		Feature resova = null;

		Set entrySet = configs.keySet();
		for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
			String id = (String) iterator.next();

			Properties prop = (Properties) configs.get(id);
			Stmt rs = null;
			Database c = null;

			// Transform point to SRID de la capa
			int SRID;
			// Falls back to 25830 when DB_SRID is absent or not an integer string.
			try {
				SRID = Integer.parseInt(prop.get("DB_SRID").toString());
			} catch (Exception e) {
				SRID = 25830;
			}

			// The caller's point is reprojected from srid into the layer SRID so that it can be
			// compared with the stored geometries.
			Point p = (Point) GeometryUtils.transformGeometry(point, srid, SRID);

			loadDbFiles(getDBPrefix(getProp("DB_RECINTOS", prop)));

			for (Iterator iterator1 = dbFiles.iterator(); iterator1.hasNext();) {
				String file2 = (String) iterator1.next();
				try {

					c = ConnectionPoolManagerImpl.getInstance()
							.getSpatialiteConnection(FileUtils2.buildFilePath(file2, "data"));
					// The index subquery keeps only rows whose bounding box strictly surrounds the
					// point, and st_intersects then confirms the exact hit. A point lying exactly
					// on a bounding-box edge is therefore excluded. The geometry is returned in
					// the layer SRID, not reprojected back.
					String query = "SELECT pk_uid, "
							+ " AsBinary(CompressGeometry(geometry)), "
							+ " c_refrec "
							+ " from " + getProp("TABLE_RECINTOS", prop) + " r,"
							+ " (select MakePoint(" + p.getX() + ",  " + p.getY()
							+ ", " + SRID + ") a) e "
							+ " WHERE r.ROWID IN " + " (SELECT pkid "
							+ " FROM " + getProp("TABLE_RECINTOS_INDEX", prop) + " WHERE xmax > st_x(e.a) "
							+ " AND xmin   < st_x(e.a) " + " AND ymax   > st_y(e.a) " + " AND ymin   < st_y(e.a)) "
							+ " AND st_isempty(geometry)=0 "
							+ " AND st_intersects(r.geometry, e.a) = 1; ";
					rs = c.prepare(query);

					// Only the first matching row of each file is read.
					if (rs.step()) {
						int recid = rs.column_int(0);
						final Feature ffeatuer = new Feature(recid + "");
						resova = ffeatuer;
						FeatureData fdata = new FeatureData();
						final ArrayList fdatafields = new ArrayList();

						final byte[] geombuf = rs.column_bytes(1);
						WKBReader reader = new WKBReader();
						Geometry log1 = reader.read(geombuf);

						final String refrec = rs.column_string(2);

						DataField d;
						// A null c_refrec still adds a null entry, so the data array always has
						// exactly one element, which may be null.
						if (refrec == null) {
							d = null;
						} else {
							d = new DataField();
							d.setFieldName("c_refrec");
							d.setFieldValue(refrec);
						}
						fdatafields.add(d);
						fdata.setDataFields((DataField[]) fdatafields.toArray(new DataField[fdatafields.size()]));
						ffeatuer.setGeometry(log1);
						ffeatuer.setData(fdata);

					}
					rs.close();
				} catch (final Exception e) {
					// Errors are caught per file, so one unreadable database does not stop the
					// search in the others.
					LOGGER.error("Error al consultar recintos en la BD " + getProp("DB_RECINTOS", prop));
				}
			}
		}

		return resova;
	}

	/**
	 * Busca el recinto por su referencia de 23 caracteres (provincia,
	 * municipio, agregado, zona, polígono, parcela y recinto) y devuelve su
	 * feature con la geometría en el srid dado.
	 */
	public final Feature findRecintoByRef(int srid, String refc, final String ref) {
		// Both a null reference and any length other than 23 are rejected with an
		// IllegalStateException before any database is touched.
		if (ref == null || (ref != null && ref.length() != 23)) {
			throw new IllegalStateException("La referencia no es valida");
		}

		// refc is the configuration id; an unknown id leaves prop null and dbFiles as the previous
		// call left it.
		Properties prop = (Properties) configs.get(refc);
		loadDbFiles(getDBPrefix(getProp("DB_RECINTOS", prop)));

		Database c;
		Stmt rs;
		Feature resova = null;

		for (Iterator iterator1 = dbFiles.iterator(); iterator1.hasNext();) {
			String file2 = (String) iterator1.next();
			try {
				c = ConnectionPoolManagerImpl.getInstance()
						.getSpatialiteConnection(FileUtils2.buildFilePath(file2, "data"));

				// The reference is cut into fixed widths 2,3,3,2,3,5,5, which add up to 23. For
				// example, "47037000000010001200003" gives province "47", municipality "037",
				// aggregate "000", zone "00", polygon "001", parcel "00012" and recinto "00003".
				String p = ref.substring(0, 2);
				String m = ref.substring(2, 5);
				String a = ref.substring(5, 8);
				String z = ref.substring(8, 10);
				String po = ref.substring(10, 13);
				String pa = ref.substring(13, 18);
				String re = ref.substring(18, 23);

				// The geometry is transformed in SQL to the caller's srid, so no reprojection is
				// needed in Java.
				String query = "SELECT pk_uid, " + " AsBinary(CompressGeometry(ST_Transform(geometry, " + srid + "))), "
						+ "c_refrec"
						+ " FROM " + getProp("TABLE_RECINTOS", prop)
						+ " WHERE c_provincia = ?" + " AND c_municipio = ?"
						+ " AND c_agregado = ?"
						+ " AND c_zona = ?"
						+ " AND c_poligono = ?"
						+ " AND c_parcela = ?"
						+ " AND c_recinto = ?";

				rs = c.prepare(query);
				// The seven slices are bound as text in the same order as the placeholders.
				rs.bind(1, p);
				rs.bind(2, m);
				rs.bind(3, a);
				rs.bind(4, z);
				rs.bind(5, po);
				rs.bind(6, pa);
				rs.bind(7, re);

				// Every returned row replaces resova, so if several rows match, the last one wins.
				while (rs.step()) {

					int recid = rs.column_int(0);
					final Feature ffeatuer = new Feature(recid + "");
					resova = ffeatuer;
					FeatureData fdata = new FeatureData();
					final ArrayList fdatafields = new ArrayList();

					final byte[] geombuf = rs.column_bytes(1);
					WKBReader reader = new WKBReader();
					Geometry log1 = reader.read(geombuf);
					// WKB carries no SRID, so the requested srid is set on the parsed geometry
					// explicitly.
					log1.setSRID(srid);

					final String refrec = rs.column_string(2);

					DataField d;
					if (refrec == null) {
						d = null;
					} else {
						d = new DataField();
						d.setFieldName("c_refrec");
						d.setFieldValue(refrec);
					}
					fdatafields.add(d);
					fdata.setDataFields((DataField[]) fdatafields.toArray(new DataField[fdatafields.size()]));
					ffeatuer.setGeometry(log1);
					ffeatuer.setData(fdata);
				}
				rs.close();

			} catch (final Exception e) {
				LOGGER.error("Error al consultar recintos en la BD " + getProp("DB_RECINTOS", prop));
			}

		}

		return resova;

	}

	/**
	 * Obtiene las zonas para el combo
	 * 
	 * @param layer
	 * @param pro
	 * @return
	 */
	public final ArrayList findZonas(final String layer, IndexedName pro, IndexedName mun, IndexedName agre) {
		// layer is the configuration id. Zones are read through DB_ZONAS and TABLE_ZONAS, whereas
		// the file configuration check verifies TABLE_ZONAS against DB_AGREGADOS.
		final ArrayList zonas = new ArrayList();
		if (pro == null || mun == null || agre == null) {
			return zonas;
		}
		Properties prop = (Properties) configs.get(layer);

		try {
			loadDbFiles(getDBPrefix(getProp("DB_ZONAS", prop)));
			Database c;
			for (Iterator iterator = dbFiles.iterator(); iterator.hasNext();) {
				String file2 = (String) iterator.next();
				c = ConnectionPoolManagerImpl.getInstance()
						.getSpatialiteConnection(FileUtils2.buildFilePath(file2, "data"));
				final Stmt rs = c.prepare("SELECT distinct c_zona FROM " + getProp("TABLE_ZONAS", prop)
						+ " WHERE c_provincia = " + pro.index + " AND c_municipio = " + mun.index
						+ " AND c_agregado = " + agre.index);
				while (rs.step()) {
					int cod_zona = rs.column_int(0);
					IndexedName zo = new IndexedName(cod_zona, null);
					if (!zonas.contains(zo)) {
						zonas.add(zo);
					}
				}
				rs.close();

			}

			Collections.sort(zonas);
		} catch (final Exception e) {
			// As in findAgregados, one failing file aborts the scan and the partial list is
			// returned unsorted.
			LOGGER.error("Error al consultar zonas en la BD " + getProp("DB_ZONAS", prop));
		}
		return zonas;
	}

	/**
	 * @param id
	 * @param pro
	 * @return
	 */
	public final ArrayList findRecintos(String id, IndexedName pro, IndexedName mun, IndexedName agre, IndexedName zon,
			IndexedName poli, IndexedName parce) {
		// Returns an empty list when any of the six levels is null. Otherwise it returns each
		// distinct recinto code with its geometry in EPSG:4326 attached.
		final ArrayList ret = new ArrayList();
		if (pro == null || mun == null || agre == null || zon == null || poli == null || parce == null) {
			return ret;
		}
		Properties prop = (Properties) configs.get(id);

		loadDbFiles(getDBPrefix(getProp("DB_RECINTOS", prop)));
		Database c;
		for (Iterator iterator = dbFiles.iterator(); iterator.hasNext();) {
			String file2 = (String) iterator.next();
			try {

				c = ConnectionPoolManagerImpl.getInstance()
						.getSpatialiteConnection(FileUtils2.buildFilePath(file2, "data"));
				// Transform to 4326 runs inside SQLite, so the geometries come back in geographic
				// coordinates regardless of the layer SRID.
				final Stmt rs = c.prepare("SELECT distinct pk_uid, c_recinto, " + " AsBinary(Transform(CompressGeometry(geometry),4326))" + " FROM "
						+ getProp("TABLE_RECINTOS", prop) + " WHERE c_provincia = " + pro.index + " AND c_municipio = "
						+ mun.index + " AND c_agregado = " + agre.index + " AND c_zona = " + zon.index
						+ " AND c_poligono = " + poli.index + " AND c_parcela = " + parce.index);
				while (rs.step()) {
					rs.column_int(0);
					int cod_re = rs.column_int(1);

					final byte[] geombuf = rs.column_bytes(2);
					WKBReader reader = new WKBReader();
					Geometry log1 = reader.read(geombuf);

					IndexedName re = new IndexedName(cod_re, null);
					re.geometry = log1;

					// Deduplication relies on IndexedName equality, so a recinto code that appears
					// in several files is kept once, from the first file that returns it.
					if (!ret.contains(re)) {
						ret.add(re);
					}
				}
				rs.close();

			} catch (final Exception e) {
				// Errors are caught per file here, so the remaining files are still queried and
				// the list is always sorted.
				LOGGER.error("Error al consultar recintos en la BD " + getProp("DB_RECINTOS", prop));
			}

		}

		Collections.sort(ret);
		return ret;

	}

	/**
	 * @param id
	 * @param pro
	 * @return
	 */
	public final ArrayList findParcelas(String id, IndexedName pro, IndexedName mun, IndexedName agre, IndexedName zon,
			IndexedName poli) {
		// Same per-file pattern as findRecintos. With a layer-based configuration DB_PARCELAS
		// equals the recintos database, so parcels are read from the recintos table.
		final ArrayList ret = new ArrayList();
		if (pro == null || mun == null || agre == null || zon == null || poli == null) {
			return ret;
		}
		Properties prop = (Properties) configs.get(id);
		loadDbFiles(getDBPrefix(getProp("DB_PARCELAS", prop)));
		Database c;
		for (Iterator iterator = dbFiles.iterator(); iterator.hasNext();) {
			String file2 = (String) iterator.next();
			try {
				c = ConnectionPoolManagerImpl.getInstance()
						.getSpatialiteConnection(FileUtils2.buildFilePath(file2, "data"));
				final Stmt rs = c.prepare("SELECT distinct c_parcela FROM " + getProp("TABLE_PARCELAS", prop)
						+ " WHERE c_provincia = " + pro.index + " AND c_municipio = " + mun.index + " AND c_agregado = "
						+ agre.index + " AND c_zona = " + zon.index + " AND c_poligono = " + poli.index);

				while (rs.step()) {
					int cod_parcela = rs.column_int(0);
					IndexedName pa = new IndexedName(cod_parcela, null);
					if (!ret.contains(pa)) {
						ret.add(pa);
					}
				}
				rs.close();

			} catch (final Exception e) {
				LOGGER.error("Error al consultar parcelas en la BD ");
			}

		}

		Collections.sort(ret);
		return ret;
	}

	/**
	 * @param id
	 * @param pro
	 * @return
	 */
	public final ArrayList findPoligonos(String id, IndexedName pro, IndexedName mun, IndexedName agre, IndexedName zon) {
		// Returns the distinct polygon codes of one zone, merged across files and sorted; errors
		// skip only the failing file.
		final ArrayList ret = new ArrayList();
		if (pro == null || mun == null || agre == null || zon == null) {
			return ret;
		}

		Properties prop = (Properties) configs.get(id);
		loadDbFiles(getDBPrefix(getProp("DB_POLIGONOS", prop)));
		Database c;
		for (Iterator iterator = dbFiles.iterator(); iterator.hasNext();) {
			String file2 = (String) iterator.next();
			try {
				c = ConnectionPoolManagerImpl.getInstance()
						.getSpatialiteConnection(FileUtils2.buildFilePath(file2, "data"));
				final Stmt rs = c.prepare("SELECT distinct c_poligono FROM " + getProp("TABLE_POLIGONOS", prop)
						+ " WHERE c_provincia = " + pro.index + " AND c_municipio = " + mun.index + " AND c_agregado = "
						+ agre.index + " AND c_zona = " + zon.index);
				while (rs.step()) {
					int cod_poligono = rs.column_int(0);
					IndexedName po = new IndexedName(cod_poligono, null);
					if (!ret.contains(po)) {
						ret.add(po);
					}
				}
				rs.close();

			} catch (final Exception e) {
				LOGGER.error("Error al consultar poligonos en la BD " + getProp("DB_POLIGONOS", prop));
			}

		}

		Collections.sort(ret);
		return ret;
	}

	/**
	 * Obtiene municipios para el combo
	 * 
	 * @param id
	 * @param pro
	 * @return
	 */
	public final ArrayList findMunicipios(String id, IndexedName pro) {

		// The province filter is required, and a null province returns an empty list.
		final ArrayList ret = new ArrayList();
		if (pro == null) {
			return ret;
		}
		Properties prop = (Properties) configs.get(id);
		try {

			loadDbFiles(getDBPrefix(getProp("DB_MUNICIPIOS", prop)));
			Database c;
			for (Iterator iterator = dbFiles.iterator(); iterator.hasNext();) {
				String file2 = (String) iterator.next();
				c = ConnectionPoolManagerImpl.getInstance()
						.getSpatialiteConnection(FileUtils2.buildFilePath(file2, "data"));
				final Stmt rs = c.prepare("SELECT distinct c_municipio, d_nombre FROM "
						+ getProp("TABLE_MUNICIPIOS", prop) + " WHERE c_provincia = " + pro.index + " ORDER BY c_municipio ASC");
				while (rs.step()) {
					final int cod_mun = rs.column_int(0);
					final String nombre = rs.column_string(1);

					IndexedName m = new IndexedName(cod_mun, nombre);
					if (!ret.contains(m)) {
						ret.add(m);
					}
				}
				rs.close();

			}

			Collections.sort(ret);
		} catch (final Exception e) {
			LOGGER.error("Error al consultar municipios en la BD " + getProp("DB_MUNICIPIOS", prop));
		}

		return ret;

	}

	/**
	 * Geometría de los núcleos de población de un municipio, en EPSG:4326.
	 * 
	 * @param id
	 * @param pro
	 * @param mun
	 * @return
	 */
	public final Geometry findNucleoGeometry(String id, IndexedName pro, IndexedName mun) {
		// There is no null guard here, so a null pro or mun fails inside the try, is logged, and
		// null is returned.
		Properties prop = (Properties) configs.get(id);
		Database c;
		Geometry geo = null;

		try {

			loadDbFiles(getDBPrefix(getProp("DB_NUCLEOS", prop)));

			for (Iterator iterator = dbFiles.iterator(); iterator.hasNext();) {
				String file2 = (String) iterator.next();
				c = ConnectionPoolManagerImpl.getInstance()
						.getSpatialiteConnection(FileUtils2.buildFilePath(file2, "data"));

				// Joins municipalities and nuclei on c_provmunine to find the nuclei of one
				// municipality, returning their geometry in EPSG:4326.
				final Stmt rs = c.prepare("SELECT AsBinary(Transform(n.geometry, 4326)) FROM " + getProp("TABLE_MUNICIPIOS", prop) + " m, "
						+ getProp("TABLE_NUCLEOS", prop) + " n"
						+ " WHERE m.c_provincia = " + pro.index
						+ " and m.c_municipio = " + mun.index
						+ " AND n.c_provmunine = m.c_provmunine");

				// Only the first row of each file is read and later files overwrite earlier ones,
				// so when a municipality has several nuclei only one geometry is returned.
				if (rs.step()) {
					final byte[] wkb = rs.column_bytes(0);
					WKBReader reader = new WKBReader();
					Geometry log1 = reader.read(wkb);

					geo = log1;
				}
				rs.close();
			}

		} catch (Exception e) {
			LOGGER.error("Error al consultar n\u00ef\u00bf\u00bdcleos de poblaci\u00ef\u00bf\u00bdn en la BD " + getProp("DB_NUCLEOS", prop));
		}
		return geo;
	}

}
