/*
 * Reads and counts the features of one vector layer whose rows may be split across several
 * SpatiaLite files that share one table name. Each public query method first calls findDBs (and
 * most also call registerFields), then loops over every path in dbs, takes a pooled connection to
 * it and runs SQL built from the descriptor, the filter and the cached column metadata. dbs,
 * sqliteFields, pkField and geometryColumnName are filled only while empty, so they are resolved
 * once and reused by later calls on the same instance. getSrid reads geometryColumnName without
 * loading it, so registerFields must have run before it.
 */
package es.vellanor.ita.crtdrd.client.dao.impl;

import app.dialog.FragmentHelpers;

import androidx.fragment.app.MissingPrimaryKeyException;

import com.vividsolutions.jts.geom.Geometry;

import app.listeners.AppConstants;
import app.schema.ColumnDef;
import app.source.keys.ServiceKeyProvider;

import db.spatial.meta.OctantUtil;
import db.spatial.meta.TableInfo;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.AbstractDAO;
import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.client.dao.source.RepoSpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.SQLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;

import dao.PhotoQueryDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import jsqlite.Database;
import jsqlite.Stmt;

import org.apache.commons.lang.StringUtils;

import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

public abstract class SpatiaLiteVectorialDAO extends BaseSpatiaLiteFeatureDAO implements PhotoQueryDAO {

	/**
	 * Database paths resolved by findDBs, never cleared here; every query walks them in insertion
	 * order.
	 */
	protected final List<String> dbs = new ArrayList<>();

	/**
	 * Appends only " AND …" fragments, so the query must already end in a WHERE clause (callers
	 * use "WHERE 1=1") and alias the table as r. Keys other than pk_id with a null value are
	 * skipped. Non-null values become a LIKE comparison, so a '%' in the value acts as a wildcard.
	 * For example {name: "Ana"} appends AND "name" like 'Ana'.
	 */
	public final void appendFilter(Filter filter, SpatiaLiteServiceDescriptor sqliteSd, StringBuilder queryBuilder) {
		HashMap<String, Object> params = filter.getParameters();

		if (params != null) {
			Set<String> paramKeys = params.keySet();
			Object value = null;
			for (String key : paramKeys) {
				value = params.get(key);
				// pk_id is matched case-insensitively and mapped to the real primary key column
				// with an equality test. Unlike the other keys, a null value is an error here, not
				// a skip.
				if ("pk_id".equalsIgnoreCase(key)) {
					if (value != null) {
						queryBuilder.append(" AND \"").append(this.getPrimaryKeyName()).append("\" = ").append(quoteLiteral(value.toString())).append(" ");
					} else {
						throw new MissingPrimaryKeyException(String.format("The pk of the entity is null!. URL: [%s] table: [%s] .", sqliteSd.getDbURL(), sqliteSd.getDataTable()));
					}
				} else {
					if (value != null) {
						queryBuilder.append(" AND ").append(quoteIdentifier(key)).append(" like ").append(quoteLiteral(value.toString())).append(" ");
					}
				}
			}
		}
		// The bounding-box filter is applied only when the descriptor names an index table.
		// Because the comparisons are strict, a row whose box only touches the edge is excluded:
		// with maxx 10, a row with xmin 10 fails "xmin < 10". Empty geometries are dropped as
		// well.
		if (filter instanceof NavigationFilter ) {
			if (sqliteSd.getIndexTable() != null) {
				NavigationFilter f = (NavigationFilter) filter;
				queryBuilder.append(" AND r.ROWID IN  (SELECT pkid FROM \"" + sqliteSd.getIndexTable() + "\" WHERE xmax > " + f.getMinx() + " AND xmin   < " + f.getMaxx()
						+ " AND ymax   > " + f.getMiny() + " AND ymin   < " + f.getMaxy() + ")  AND st_isempty(\"" + geometryColumnName + "\")=0 ");
			}
		}
	}

	/**
	 * Doubles embedded double quotes, so my"col becomes "my""col".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Doubles embedded single quotes, so O'Brien becomes 'O''Brien'.
	 */
	private static String quoteLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}


	/**
	 * A null descriptor, or one of neither handled type, leaves dbs untouched.
	 */
	public void findDBs(SQLiteServiceDescriptor desc) {
		if (desc == null) {
			return;
		}
		if (desc instanceof RepoSpatiaLiteServiceDescriptor) {
			RepoSpatiaLiteServiceDescriptor sQLiteServiceDescriptor = (RepoSpatiaLiteServiceDescriptor) desc;
			// Once dbs holds any path, later calls do nothing, even for a different descriptor.
			if (dbs.isEmpty()) {
				ArrayList<File> keys = (ArrayList<File>) new ServiceKeyProvider(2).keysFor(sQLiteServiceDescriptor);
				for (File key : keys) {
					dbs.add(key.toString());
				}
			}
		} else if (desc instanceof SpatiaLiteServiceDescriptor) {
			SpatiaLiteServiceDescriptor sQLiteServiceDescriptor = (SpatiaLiteServiceDescriptor) desc;
			if (sQLiteServiceDescriptor.getDbURL() != null) {
				String t = sQLiteServiceDescriptor.getDbURL();
				String dbname = getDBPrefix(t);
				if (dbs.isEmpty()) {
					// Every file in the database folder whose name starts with the prefix is a database of the layer
					File dbFile = null;
					// For an absolute URL, the folder is rebuilt from every segment except the
					// first (empty) one and the last (the file name). For example
					// "/sdcard/app/data/roads.sqlite" becomes the folder "/sdcard/app/data".
					if (t.startsWith("/")) {
						String[] parts = t.split("/");
						String temp = "";
						for (int i = 1; i < parts.length - 1; i++) {
							temp = FragmentHelpers.concatStrings(temp, "/", parts[i]);
						}
						dbFile = new File(temp);
					} else {
						// A relative URL always resolves to the app's default data folder, not to
						// a folder named in the URL.
						File sdCard = new File(AppConstants.BASE_PATH);
						dbFile = new File(sdCard, AppConstants.APP_FOLDER.concat("/data"));
					}

					if (dbFile.listFiles() != null) {
						for (File file : dbFile.listFiles()) {
							if (file.isFile()) {
								String filename = file.getName();
								// The match is a case-insensitive prefix test. So the prefix
								// "roads" picks up both "Roads_2.sqlite" and "roadside.db", in
								// whatever order listFiles returns them.
								if (filename != null && filename.toLowerCase().startsWith(dbname.toLowerCase())) {
									dbs.add(new File(dbFile, filename).toString());

								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public String getNextId(SQLiteServiceDescriptor sqliteSd) {
		String pkId = null;
		registerFields(sqliteSd);
		if ("c_uuid".equalsIgnoreCase(getPrimaryKeyName())) {
			UUID uuid = UUID.randomUUID();
			pkId = uuid.toString();
		} else {
			findDBs(sqliteSd);

			Database database = null;
			Stmt stmt = null;
			int pkNextId = -1;

			for (String db : dbs) {
				try {
					String fullPath = FileUtils2.buildFilePath(db, "data");
					database = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(fullPath);

					stmt = database.prepare("select max(\"" + this.getPrimaryKeyName() + "\") + 1 pkuid from \"" + sqliteSd.getDataTable() + "\";");
					while (stmt.step()) {
						int maxPk = stmt.column_int(0);
						if (maxPk > pkNextId) {
							pkNextId = maxPk;
						}
					}
				} catch (Exception ex) {
					// A failing file is only logged, so the result can fall below the true maximum
					// when the file that holds it cannot be read.
					AbstractDAO.LOGGER.error("No se ha podido obtener el siguiente PK_ID para la capa " + sqliteSd.getId(), ex);
				} finally {
					SQLiteUtils.closeStmt(stmt);
				}
			}
			// pkNextId stays -1 only if no file returned a row, which gives null. A result of 0 is
			// turned into "1".
			pkId = pkNextId < 0 ? null : FragmentHelpers.concatIntToString("", pkNextId == 0 ? 1 : pkNextId);
		}

		return pkId;
	}

	@Override
	public Feature queryUntransformedFeature(VectorialLayer selectedLayer, Feature feature) {
		if (selectedLayer == null || feature == null || feature.getId() == null) {
			return null;
		}

		List<Feature> features = new ArrayList<Feature>();
		// Side effect: the layer's feature list is replaced with a new empty list.
		selectedLayer.setFeatures(features);
		Database database = null;
		Stmt stmt = null;
		Feature gpsFeature = null;
		SpatiaLiteServiceDescriptor sqliteSd = (SpatiaLiteServiceDescriptor) selectedLayer.getSource();
		registerFields(sqliteSd);
		findDBs(sqliteSd);
		Geometry geometry = null;
		Geometry poF = feature.getGeometry().getInteriorPoint();
		for (String db : dbs) {
			try {
				String fullPath = FileUtils2.buildFilePath(db, "data");
				database = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(fullPath);
				List<ColumnDef> tableDefinition = getSqliteFields(selectedLayer);

				String sfields = "\"" + this.getPrimaryKeyName() + "\", ";
				sfields += " AsBinary(CompressGeometry(\"" + geometryColumnName + "\")) ";

				if (tableDefinition != null) {
					for (ColumnDef sqliteField : tableDefinition) {
						if (!this.getPrimaryKeyName().equalsIgnoreCase(sqliteField.name) && !geometryColumnName.equalsIgnoreCase(sqliteField.name)) {
							sfields += ", \"" + sqliteField.name + "\"";
						}
					}
				}

				stmt = database.prepare("select " + sfields + " FROM \"" + sqliteSd.getDataTable() + "\" r WHERE r.\"" + this.getPrimaryKeyName()
						+ "\" = \"" + feature.getId() + "\" AND ST_intersects(Transform(r.\"" + geometryColumnName + "\",4326),(ST_GeomFromText('"
						+ poF.toText() + "',4326)))");
				// A fresh Feature is made for each file, so when files exist but none match, the
				// result is an empty Feature rather than null. With no files at all the result is
				// null.
				gpsFeature = new Feature();
				geometry = null;
				int counter = 0;
				while (stmt.step()) {
					String id = "-1";
					try {
						counter++;
						id = stmt.column_string(0);
						WKBReader wkbR = new WKBReader();
						byte[] wkb;

						wkb = stmt.column_bytes(1);
						geometry = wkbR.read(wkb);

					} catch (ParseException pex) {
						AbstractDAO.LOGGER.error("Error al leer los datos del registro " + counter, pex);
						geometry = null;
						continue;
					}
					if (tableDefinition != null) {
						FeatureData fdata = new FeatureData();
						List<DataField> fields = new ArrayList<DataField>();
						// Columns are read from 2 onward because 0 is the key and 1 the geometry.
						// The loop keeps the same exclusions and order as the select list built
						// above, which keeps names and values aligned.
						int index = 1;
						for (ColumnDef sqliteField : tableDefinition) {
							if (!this.getPrimaryKeyName().equalsIgnoreCase(sqliteField.name)
									&& !geometryColumnName.equalsIgnoreCase(sqliteField.name)) {
								DataField df = new DataField();
								df.setFieldName(sqliteField.name);
								df.setFieldValue(stmt.column_string(++index));
								fields.add(df);
							}
						}
						if (fields.size() > 0) {
							fdata.setDataFields(fields.toArray(new DataField[fields.size()]));
							gpsFeature.setData(fdata);
						}
					}

					gpsFeature.setId("" + id);

					gpsFeature.setTable(selectedLayer);
					gpsFeature.setLayer(selectedLayer);
					gpsFeature.setGeometry(geometry);

				}
				// Stops at the first file that produced a parsed geometry.
				if (geometry != null) {
					break;
				}
			} catch (Exception ex) {
				// The failure is logged without its cause, and the next file is tried.
				AbstractDAO.LOGGER.warn("No se han podido leer los datos vectoriales de la capa " + selectedLayer.getId());
			} finally {
				SQLiteUtils.closeStmt(stmt);
			}
		}
		return gpsFeature;
	}

	@Override
	public void registerFields(SQLiteServiceDescriptor sqliteSd) {

		if (sqliteSd == null) {
			return;
		}
		if (this.sqliteFields.isEmpty()) {

			findDBs(sqliteSd);
			List<ColumnDef> meta = null;
			for (String db : dbs) {

				SQLiteServiceDescriptor sQLiteServiceDescriptor2 = new SQLiteServiceDescriptor();
				sQLiteServiceDescriptor2.setDbURL(db);
				sQLiteServiceDescriptor2.setDataTable(sqliteSd.getDataTable());

				TableInfo layermeta = OctantUtil.loadLayerInfo(sQLiteServiceDescriptor2);
				if (layermeta == null) {
					continue;
				}
				meta = ((TableInfo) layermeta).columns;

				ColumnDef copied;
				for (ColumnDef field : meta) {
					copied = copySqliField(field);

					// If several primary columns appear across files, the last one seen becomes
					// pkField.
					if (copied.primary) {
						this.pkField = copied;
					}

					// Columns already seen in an earlier file are not added twice.
					if (!isFieldAlreadyRegistered(copied)) {
						this.sqliteFields.add(copied);
					}
				}

				TableInfo dref = layermeta;

				// Overwritten for every readable file, so the last file in dbs with metadata
				// decides the geometry column.
				this.geometryColumnName = getGeometryColumnName(dref);
			}
		}
	}

	@Override
	public int count(VectorialLayer selectedLayer, Filter filter) throws DAOException {
		if (selectedLayer == null) {
			return 0;
		}
		List<Feature> features = new ArrayList<Feature>();
		selectedLayer.setFeatures(features);
		Database database = null;
		Stmt stmt = null;
		SpatiaLiteServiceDescriptor sqliteSd = (SpatiaLiteServiceDescriptor) selectedLayer.getSource();
		registerFields(sqliteSd);
		findDBs(sqliteSd);

		int cuantos = 0;
		for (String db : dbs) {
			try {
				String fullPath = FileUtils2.buildFilePath(db, "data");
				database = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(fullPath);

				
				StringBuilder sb = new StringBuilder("select ")
						.append("count(*) cuantos ")
						.append(" FROM \"")
						.append(sqliteSd.getDataTable())
						.append("\" r WHERE 1=1 ");
				if (filter != null) {
					appendFilter(filter, sqliteSd, sb);
				}
				addDefinitionQuery(sb, selectedLayer);

				stmt = database.prepare(sb.toString());
				while (stmt.step()) {
					cuantos += stmt.column_int(0);
					// count(*) yields a single row, so only the first step is read.
					break;
				}
			} catch (Exception ex) {
				AbstractDAO.LOGGER.warn("No se han podido leer los datos vectoriales de la capa " + selectedLayer.getId());
				// The first failing file aborts the whole count with a DAOException.
				throw new DAOException(ex);
			} finally {
				SQLiteUtils.closeStmt(stmt);

			}
		}
		return cuantos;
	}

	@Override
	public boolean isConnected(VectorialLayer selectedLayer) {
		if (selectedLayer == null) {
			return false;
		}
		SpatiaLiteServiceDescriptor sqliteSd = (SpatiaLiteServiceDescriptor) selectedLayer.getSource();
		findDBs(sqliteSd);
		Database database = null;
		Stmt stmt = null;
		boolean connected = false;

		for (String db : dbs) {
			try {
				String fullPath = FileUtils2.buildFilePath(db, "data");
				database = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(fullPath);
				stmt = database.prepare("select 1;");
				if (stmt.step()) {
					connected = true;
					break;
				}
			} catch (Exception ex) {
				AbstractDAO.LOGGER.warn("No se han podido leer los datos de la capa " + selectedLayer.getId());
			} finally {
				SQLiteUtils.closeStmt(stmt);
			}
		}

		return connected;
	}

	/**
	 * Keeps the part of the file name before the first dot. For example
	 * "/sdcard/data/roads.v2.sqlite" gives "roads.v2.sqlite", then "roads:v2:sqlite", then
	 * "roads". A relative URL keeps its directory part, so "data/roads.sqlite" gives "data/roads".
	 */
	public String getDBPrefix(String url) {
		if (url == null) {
			return url;
		}

		if (url.startsWith("/")) {
			String[] parts = url.split("/");
			url = parts[parts.length - 1];
		}
		url = url.replace('.', ':');
		String[] parts2 = url.split(":");
		String dbname = parts2[0];
		return dbname;
	}

	public int getSrid(VectorialLayer selectedLayer) {
		SpatiaLiteServiceDescriptor sqliteSd = (SpatiaLiteServiceDescriptor) selectedLayer.getSource();
		findDBs(sqliteSd);
		Database database = null;
		Stmt stmt = null;
		// The default 25830 is returned when every file fails or has no rows.
		int srid = 25830;
		for (String db : dbs) {
			try {
				String fullPath = FileUtils2.buildFilePath(db, "data");
				database = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(fullPath);

				stmt = database.prepare(
						"select st_srid(\"" + geometryColumnName + "\") srid from \"" + sqliteSd.getDataTable() + "\" ORDER BY ROWID ASC LIMIT 1;");
				// Each file that returns a row overwrites srid, so the last such file in dbs wins,
				// using its lowest-ROWID row.
				while (stmt.step()) {
					srid = stmt.column_int(0);
				}
			} catch (Exception ex) {
				AbstractDAO.LOGGER.error("No se ha podido obtener SRID para la capa " + selectedLayer.getId(), ex);
			} finally {
				SQLiteUtils.closeStmt(stmt);
			}
		}
		return srid;
	}

	@Override
	public List<Feature> search(int srid, Layer selectedLayer, Filter filter, boolean zooming) throws DAOException {
		List<Feature> features = new ArrayList<Feature>();
		if (selectedLayer == null) {
			return features;
		}
		Database.internal_init();
		SpatiaLiteServiceDescriptor sqliteSd = (SpatiaLiteServiceDescriptor) selectedLayer.getSource();
		registerFields(sqliteSd);
		findDBs(sqliteSd);
		Database database = null;
		Stmt stmt = null;

		for (String db : dbs) {
			try {
				String fullPath = FileUtils2.buildFilePath(db, "data");
				database = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(fullPath);

				String symbId = ((VectorialLayer) selectedLayer).getSymbId();
				String symbologyExpression = ((VectorialLayer) selectedLayer).getSymbologyExpression();
				String labelExpression = ((VectorialLayer) selectedLayer).getLabelExpression();
				String labelSymbologyExpression = ((VectorialLayer) selectedLayer).getLabelSymbologyExpression();
				
				StringBuilder sb = new StringBuilder("SELECT \"")
						.append(this.getPrimaryKeyName())
						.append("\" id, AsBinary(CompressGeometry(Transform(\"")
						.append(geometryColumnName)
						.append("\",").append(srid)
						.append("))) \"").append(geometryColumnName).append("\", ")
						.append(" round(st_area(Transform(\"").append(geometryColumnName).append("\",").append(AppConstants.SRID).append(")),2) area, ")
						.append(" round(st_length(Transform(\"").append(geometryColumnName).append("\",").append(AppConstants.SRID).append(")),2) length, ");

				// An expression found in the layer's symbologies for symbId takes precedence over
				// the layer's own symbology expression. These expressions are inserted as raw SQL
				// under fixed aliases.
				String expTemp = getSymbologyExpression(selectedLayer.getSymbologies(), symbId);
				boolean appended = StringUtils.isNotEmpty(expTemp);
				if ( appended ) {
					sb.append(expTemp + " symbologyExpression,");					
				}
				else if ( StringUtils.isNotEmpty(symbologyExpression)){
					sb.append(symbologyExpression + " symbologyExpression,");
				}
				
				if ( StringUtils.isNotEmpty(labelExpression)){
					sb.append(labelExpression + " labelExpression,");
				}
				if ( StringUtils.isNotEmpty(labelSymbologyExpression)){
					sb.append(labelSymbologyExpression + " labelSymbologyExpression,");
				}
							
				// "*" appends every table column after the computed ones, so the decoder sees the
				// id, geometry, area and length first.
				sb.append(" * ");		
				
				sb.append(" FROM \"")
						.append(sqliteSd.getDataTable())
						.append("\" r WHERE 1=1 ");

				if (filter != null) {
					appendFilter(filter, sqliteSd, sb);
				}

				// The definition query is applied only when zooming; count applies it always.
				if (zooming) {
					addDefinitionQuery(sb, selectedLayer);
				}

				// Only a space is added before the sort string, so it must carry its own ORDER BY
				// keyword.
				String orderBy = getSortOrder(filter);
				if (orderBy != null && orderBy.length() > 0) {
					sb.append(" ").append(orderBy).append(" ");
				}

				stmt = database.prepare(sb.toString());
				List<Feature> dbFeatures;
				dbFeatures = decodeStmt((VectorialLayer) selectedLayer, stmt);
				if (dbFeatures != null && dbFeatures.size() > 0) {
					features.addAll(dbFeatures);
				}
			} catch(Exception ex){
				AbstractDAO.LOGGER.warn("No se han podido leer los datos vectoriales de la capa " + selectedLayer.getId());
				// Any failing file aborts the search, and features gathered from earlier files are
				// discarded.
				throw new DAOException(ex);
			} finally {
				SQLiteUtils.closeStmt(stmt);
			}
		}
		return features;
	}

}
