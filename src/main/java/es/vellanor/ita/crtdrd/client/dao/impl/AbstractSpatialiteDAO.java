/*
 * Reads, counts and deletes vector features in a SpatiaLite table by building SQL text and running
 * it on a pooled jsqlite connection. The database file path comes from the layer's source
 * descriptor, resolved under the data folder. registerFields fills a per-instance cache of column
 * definitions, the primary key column and the geometry column name the first time it finds table
 * metadata. search, delete, queryUntransformedFeature and getNextId call it before building SQL
 * that names those columns. Methods that prepare a statement close it in a finally block but leave
 * the pooled connection open.
 */
package es.vellanor.ita.crtdrd.client.dao.impl;

import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.client.dao.source.SQLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;

import app.listeners.AppConstants;
import app.schema.ColumnDef;
import dao.PhotoQueryDAO;
import db.spatial.meta.OctantUtil;
import db.spatial.meta.TableInfo;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import jsqlite.Database;
import jsqlite.Stmt;

/**
 * Servicios de acceso a los datos vectoriales almacenados en SpatiaLite.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractSpatialiteDAO  extends BaseSpatiaLiteFeatureDAO implements PhotoQueryDAO{





	/**
	 * Appends one AND condition per non-null filter parameter, so sQuery must already end in a
	 * WHERE clause such as WHERE 1=1 and must alias the data table as r. The key pk_id, in any
	 * letter case, becomes an equality test on the real primary key column. Every other key is
	 * compared with LIKE, so the value A% under key nombre yields AND "nombre" like 'A%' and
	 * matches any value starting with A.
	 */
	public void applyFilter(Filter filter, String indexTable,StringBuilder sQuery){
		
		// Filtro
		HashMap<String, Object> hashParams = filter.getParameters();
		if (hashParams!=null) {
			Set<String> set = hashParams.keySet();
			for (String key : set) {
				Object param = hashParams.get(key);
				if (param!=null)  {
					String name = key.toString();
					// comprobar si es pk_id
					if ("pk_id".equalsIgnoreCase(name)) {
						// getPrimaryKeyName relies on the cache filled by registerFields, so
						// callers must register fields before this runs.
						name = getPrimaryKeyName();
						sQuery.append(" AND " + quoteIdentifier(name) + " = " + quoteLiteral(param.toString()) + " ");
					} else {
						sQuery.append(" AND " + quoteIdentifier(name) + " like " + quoteLiteral(param.toString()) + " ");
					}
				}	
			}
		}
		// Es espacial? lo añado
		if (filter instanceof NavigationFilter) {
			NavigationFilter nf = (NavigationFilter) filter;
			// Keeps only rows whose ROWID is listed in the index table with a bounding box
			// overlapping the filter extent. The comparisons are strict, so a box that only
			// touches an edge is left out. Rows with an empty geometry are dropped as well.
			sQuery.append(" AND r.ROWID IN  ") 
			.append("(SELECT pkid FROM \"" + indexTable + "\" WHERE ")
			.append("xmax > " + nf.getMinx())
			.append(" AND xmin   < " +  nf.getMaxx())
			.append(" AND ymax   > " +  nf.getMiny())
			.append(" AND ymin   < " +  nf.getMaxy())
			.append(") ")
			.append(" AND st_isempty(\"" + this.geometryColumnName + "\")=0 ") ;
		}	
	}
	
	
	@Override
	public void delete(Feature feature) {
		// A null feature, or one without a layer, is ignored without any error.
		if (feature == null || feature.getLayer()==null) return;
		// Todo: extraer a seriviço común (a nivel de seriviço de datos)
		SQLiteServiceDescriptor rc = (SpatiaLiteServiceDescriptor) feature.getLayer().getSource();
		registerFields(rc);
		if (rc!=null) {
			Stmt stmt = null;
			try {
				// The database file path is resolved from the descriptor URL relative to the data
				// folder, the same way as in the other methods.
				String dbName = FileUtils2.buildFilePath(rc.getDbURL(), "data");
				ConnectionPoolManagerImpl pool = ConnectionPoolManagerImpl.getInstance();
				Database db = pool.getSpatialiteConnection(dbName);
				
				// The id is bound as a parameter, while the table and key names are inserted as
				// double-quoted identifiers.
				stmt = db.prepare("delete from \""+rc.getDataTable()+"\" WHERE \""+getPrimaryKeyName()+"\"=?;");
				stmt.bind(1, String.valueOf(feature.getId()));
				stmt.step();
			} catch (Exception ex) {
				LOGGER.error("No se ha podido eliminar la feature", ex);
				// rethrow passes the DAOException on as unchecked, which this override needs
				// because it declares no checked exception; the throw keyword only tells the
				// compiler that the method ends here.
				throw rethrow(new DAOException(ex));
			} finally {
				SQLiteUtils.closeStmt(stmt);
			}
			
		}	
			
	}
	
	/**
	 * Loads one feature by id with its remaining attributes as strings and its geometry in the
	 * stored reference system, since no Transform is applied.
	 */
	@Override
	public Feature queryUntransformedFeature(VectorialLayer layer,Feature feature) throws DAOException {
		Stmt stmt = null;
		// Control de parámetros
		if (layer == null || feature==null || feature.getId()==null) return null;
		// The layer's feature list is cleared before any query runs, even if the query later
		// fails.
		layer.setFeatures(new ArrayList());
		SQLiteServiceDescriptor rc;
		Feature gf;
		try {
			rc = (SpatiaLiteServiceDescriptor) layer.getSource();
			registerFields(rc);
			String dbName = FileUtils2.buildFilePath(rc.getDbURL(), "data");
			ConnectionPoolManagerImpl pool = ConnectionPoolManagerImpl.getInstance();
			Database dbr = pool.getSpatialiteConnection(dbName);

			List<ColumnDef> attributes = getSqliteFields(layer);
			
			// Column order is fixed: the key at index 0, the WKB geometry at index 1, then the
			// attributes in list order except the key and geometry. The reading loop skips the
			// same two columns so its index stays aligned with the query.
			String sqlStm="select \"" + getPrimaryKeyName() + "\", " 
					+ " AsBinary(CompressGeometry(\""+ this.geometryColumnName+ "\")) " 
							;
			
			// extraer atributos de la lista (no incluir pk ni geometria (ya incluida explicitamente)
			if (attributes !=null) {
				for (ColumnDef attr : attributes) {
					if (!this.getPrimaryKeyName().equalsIgnoreCase(attr.name) && !this.geometryColumnName.equalsIgnoreCase(attr.name)) {
						sqlStm = sqlStm + ", \""+attr.name + "\"";
					}
				}
			}
			sqlStm = sqlStm + " FROM \"" + rc.getDataTable() + "\" r WHERE r.\""+getPrimaryKeyName()+"\" = ?";
			stmt = dbr.prepare(sqlStm);
			stmt.bind(1, String.valueOf(feature.getId()));

			
			int contador = 0;
			// The feature is created before stepping, so when no row matches, the method returns
			// an empty Feature with no id rather than null.
			gf = new Feature();
			while (stmt.step()) {
				contador++;
				try {
					
					String pk = stmt.column_string(0);
					// A ParseException from the WKB reader is logged, and that row contributes
					// nothing to the feature.
					Geometry jtsGeom = new WKBReader().read(stmt.column_bytes(1)); 

					// Leer resto de campos diferentes de id y geometria
					if (attributes!=null) {
						FeatureData gfd = new FeatureData();
						List<DataField> dfields = new ArrayList<DataField>();
						// Starting at 1 and incrementing before each read puts the first attribute
						// at column 2. With attributes pk_id, geom, nombre and tipo, nombre is
						// read from column 2 and tipo from column 3.
						int index = 1;
						for (ColumnDef attr : attributes) {
							// obviar pk y geom
							if (this.getPrimaryKeyName().equalsIgnoreCase(attr.name) || this.geometryColumnName.equalsIgnoreCase(attr.name)) {
								continue;
							}
							DataField df = new DataField();
							df.setFieldName(attr.name);
							index++;
							df.setFieldValue(stmt.column_string(index));
							dfields.add(df);
						}
						// Data is attached only when at least one attribute other than the key and
						// geometry exists.
						if (dfields.size()>0) {
							DataField [] fields =  new DataField [dfields.size()];
							dfields.toArray(fields); 
							gfd.setDataFields(fields);
							gf.setData(gfd);
						}
					}

					// asignar datos a la feature
					gf.setId(""+pk);
					gf.setLayer(layer);
					gf.setTable(layer);
					gf.setGeometry(jtsGeom);
				} catch (ParseException e) {
					LOGGER.error("Error al leer los datos del registro " + contador  , e);
				}
				
			}

		} catch (Exception ex) {
			LOGGER.warn("No se han podido leer los datos vectoriales de la capa " + layer.getId());	
			throw new DAOException(ex);
		} finally {
			SQLiteUtils.closeStmt(stmt);	
		}
		
		return gf;

	}


	@SuppressWarnings("unchecked")
	@Override
	public void registerFields(SQLiteServiceDescriptor rc) {
		if (rc== null) return;
		// The cache is filled only while sqliteFields is empty, so the first descriptor seen fixes
		// the schema for this DAO instance and later descriptors do not change it.
		if (this.sqliteFields.isEmpty()) {
			
			// cargar metadatos de comprobación de edición
			TableInfo ti = OctantUtil.getLayerInfo(rc);
			// Without metadata nothing is cached, so the next call tries again.
			if (ti==null) return;
			// TODO: se podria hacer copia de las referencias de sqliteFields, para no crear objetos a cada rato. 
			Iterator<ColumnDef> it  = ((List<ColumnDef>) ((TableInfo) ti).columns).iterator();
			while (it.hasNext()) {
				ColumnDef f = it.next();
				// usar una copia de la columna
				ColumnDef col = copySqliField(f);
				// If several columns are flagged as primary, the last one becomes pkField.
				if (col.primary) {
					this.pkField=col;
				}
				sqliteFields.add(col);
			}
		
			// Fijar el campo geometría
			String geomFieldName = getGeometryColumnName(ti);
			this.geometryColumnName = geomFieldName;
		}
	}

	

	/**
	 * Returns the number of rows matching the filter conditions and the layer's definition query,
	 * or -1 for a null layer or when no row comes back.
	 */
	@Override
	public int count(VectorialLayer layer, Filter filter) throws DAOException {
		int result = -1;
		if (layer == null )  {
			return result;
		}
		layer.setFeatures(new ArrayList());
		SQLiteServiceDescriptor rc;
		Stmt stmt = null;
		try {
			rc = (SpatiaLiteServiceDescriptor)layer.getSource();
			String dbName = FileUtils2.buildFilePath(rc.getDbURL(),"data");
			ConnectionPoolManagerImpl pool = ConnectionPoolManagerImpl.getInstance();
			Database dbr = pool.getSpatialiteConnection(dbName);		
			StringBuilder sobj = new StringBuilder("select count(*) cuantos ");
			
			sobj.append(" FROM " + rc.getDataTable() + " r WHERE 1=1 ");
			
			addSQLConditionsToQuery(sobj, filter);
			
			addDefinitionQuery(sobj, layer);
			
			stmt = dbr.prepare(sobj.toString());	
			// Only the first row is read, since count(*) yields a single row.
			while (stmt.step()) {
				result = stmt.column_int(0);	
				break;
			}

		} catch (Exception ex) {
			LOGGER.warn("No se han podido leer los datos vectoriales de la capa " + layer.getId());	
			throw new DAOException(ex); 
		} finally {
			SQLiteUtils.closeStmt(stmt);	
		}
		return result;
	}


	/**
	 * Reports whether a pooled connection to the layer's database can run a trivial query; any
	 * exception is logged and yields false.
	 */
	@Override
	public boolean isConnected(VectorialLayer layer) {
		boolean result = false;
		if (layer == null )  {
			return result;
		}
		Stmt stmt = null;
		SQLiteServiceDescriptor rc;
		try {
			rc = (SpatiaLiteServiceDescriptor)layer.getSource();
			String dbName = FileUtils2.buildFilePath(rc.getDbURL(),"data");
			ConnectionPoolManagerImpl pool = ConnectionPoolManagerImpl.getInstance();
			Database dbr = pool.getSpatialiteConnection(dbName);	
			stmt = dbr.prepare("select 1;");
			result = stmt.step();
		} catch (Exception ex) {
			LOGGER.warn("No se han podido leer los datos de la capa " + layer.getId());	
		} finally {
			SQLiteUtils.closeStmt(stmt);	
		}
		return result;
	}

	@Override
	public String getNextId(SQLiteServiceDescriptor ss) {
		this.registerFields(ss);
		String result ="";
		
		// A key column named c_uuid gets a random UUID without touching the database.
		if ("c_uuid".equalsIgnoreCase(this.getPrimaryKeyName())) {
			return UUID.randomUUID().toString();
		}
		
		Stmt stmt = null;
		try {
			String dbName = FileUtils2.buildFilePath(ss.getDbURL(),"data");
			ConnectionPoolManagerImpl pool = ConnectionPoolManagerImpl.getInstance();
			Database dbr = pool.getSpatialiteConnection(dbName);
			// For other keys the next id is the current maximum plus one, so 41 becomes "42". On
			// an empty table max() is NULL, which column_int reads as 0.
			stmt = dbr.prepare("select max(\""+getPrimaryKeyName()+"\") + 1 nextId from \"" + ss.getDataTable() + "\";");
			result = "";
			while (stmt.step()) {
				 int pk_id = stmt.column_int(0);
				 result = "" + pk_id;
			}
			if (result.equalsIgnoreCase("0")) {
				// no hay registros, se asigna el valor 1
				result ="1";
			}
		} catch (Exception ex) {
			// On failure the error is logged and the empty string is returned.
			LOGGER.error("No se ha podido obtener el siguiente PK_ID para la capa " + ss.getId(), ex);	
		} finally {
			SQLiteUtils.closeStmt(stmt);	
		}
		return result;
	}
	
	/**
	 * Devolver el SRID de una capa.
	 */
	public int getSrid(VectorialLayer l) {
		// This value is returned when geometry_columns has no row for the table or the lookup
		// fails.
		int result = 25830;
		
		Stmt stmt = null;
		try {
			
			SQLiteServiceDescriptor rc = (SpatiaLiteServiceDescriptor)l.getSource();
			String dbName = FileUtils2.buildFilePath(rc.getDbURL(),"data");
			ConnectionPoolManagerImpl pool = ConnectionPoolManagerImpl.getInstance();
			Database dbr = pool.getSpatialiteConnection(dbName);		
			String metaTable = "geometry_columns";
			// The table name is matched case-insensitively; if the table has several geometry
			// rows, the last one read wins.
			stmt = dbr.prepare("select srid from " + metaTable + " where  upper(f_table_name) = \"" + rc.getDataTable().toUpperCase() + "\""); 
			while (stmt.step()) {					 
				result = stmt.column_int(0);
			}
		} catch (Exception e) {
			LOGGER.error("No se ha podido obtener el SRID para la capa " + l.getId(), e);	
		} finally {
			SQLiteUtils.closeStmt(stmt);	
		}
		
		return result;
	}


	/**
	 * Builds one SELECT that returns the id, the geometry as WKB, area, length, the optional
	 * symbology and label expressions and then every table column. decodeStmt turns the resulting
	 * rows into features.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Feature> search(int outputESPRG, 
			Layer layer, 
			Filter filter,
			boolean includeDqueries 
			) throws DAOException {
		Stmt  stmt = null;

		List<Feature> listFeatures = new ArrayList<Feature>();

		// Control de parámetros
		if (layer == null ) return listFeatures;
		
		Database.internal_init();
		try {
			SpatiaLiteServiceDescriptor rc = (SpatiaLiteServiceDescriptor) layer.getSource();
			registerFields(rc);
			
			String dbName = FileUtils2.buildFilePath(rc.getDbURL(),"data");
			ConnectionPoolManagerImpl pool = ConnectionPoolManagerImpl.getInstance();
			Database dbr = pool.getSpatialiteConnection(dbName);
			
			
			// inicializar variables de simbologia
			String symbId = layer.getSymbId();
			String sqlSymb = layer.getSymbologyExpression();
			
			String sqlLabelExpression = layer.getLabelExpression();
			
			String sqlLabelSymbologyExpression = ((VectorialLayer)layer).getLabelSymbologyExpression();
			
			String sqlLabelPictureExpression = layer.getLabelPictureExpression();
			
			// Montar el query chachi de consulta. 
			StringBuilder squery = new StringBuilder("SELECT \"" + getPrimaryKeyName() + "\" id, AsBinary(");

			String statement = null;
			// A Transform runs only when the requested code differs from the layer's SRS.
			if (outputESPRG != ((VectorialLayer) layer).getSrs()) {
				// For example, with a layer SRS of 25830 and an outputESPRG of 4326 the geometry
				// is wrapped in Transform(...,4326); equal codes leave it untransformed.
				statement = "Transform(CompressGeometry(\""+ this.geometryColumnName+ "\")," + outputESPRG +"))";
			} else {
				statement = "CompressGeometry(\""+ this.geometryColumnName+ "\"))";
			}
			
			squery.append(statement);
			squery.append(" \"" + geometryColumnName + "\"");
			squery.append(", ");
		
			// Area and length are computed in AppConstants.DEFAULT_SRID and rounded to 2 decimals.
			// Length is the perimeter of the exterior ring for polygon layers.
			squery.append(" round(st_area(Transform(\"" + this.geometryColumnName + "\"," + AppConstants.DEFAULT_SRID + ")),2) area, ");
			// Vectorial type 30 wraps the transformed geometry in st_exteriorring before
			// measuring; any other type measures the geometry as it is.
			squery.append(" round(st_length(" + ((((VectorialLayer) layer).getVectorialType() == 30) ? "st_exteriorring(" : "(") + "Transform(\"" + this.geometryColumnName + "\"," + AppConstants.DEFAULT_SRID + "))),2) length, ");
			
			

			// An expression found for symbId among the layer's symbologies takes precedence over
			// the layer's own symbology expression.
			String expressionPropia = getSymbologyExpression(layer.getSymbologies(),symbId);
			if(null!=expressionPropia){
				sqlSymb = expressionPropia.concat(" symbologyExpression,");
				squery.append(sqlSymb);
			}
			else{
				if (sqlSymb!=null) {
					sqlSymb = sqlSymb.concat(" symbologyExpression,");
					squery.append(sqlSymb);
				}
			}
			
			// The label expression is skipped when it is null or empty; the label symbology and
			// picture expressions are skipped only when null.
			if (sqlLabelExpression!=null && !"".equals(sqlLabelExpression)) {
				sqlLabelExpression = sqlLabelExpression.concat(" labelExpression,");
				squery.append(sqlLabelExpression);
			}
			
			if( sqlLabelSymbologyExpression!=null){
				sqlLabelSymbologyExpression = sqlLabelSymbologyExpression.concat(" labelSymbologyExpression,");
				squery.append(sqlLabelSymbologyExpression);
			}
			if(sqlLabelPictureExpression!=null){
				sqlLabelPictureExpression =sqlLabelPictureExpression.concat(" picturelabelExpression,");
				squery.append(sqlLabelPictureExpression);
			}
	
			// Each optional column ends with a comma, so the trailing * always completes the
			// select list. The alias r is what applyFilter's spatial test refers to.
			squery.append(" *  FROM " + rc.getDataTable() + " r WHERE 1=1 ");
			
			if (filter!=null) {
				// Filtro
				 this.applyFilter(filter, rc.getIndexTable(), squery);
			}
			
			// Aplicar definition query
			if (includeDqueries) {
				this.addDefinitionQuery(squery, layer);	
			}
			
			// The sort clause is appended last, after the filter and definition query conditions,
			// because ORDER BY must follow the WHERE clause.
			String orderClause = this.getSortOrder(filter);
			if (orderClause!=null && orderClause.length()>0)  {
				squery.append(" " + orderClause + " ");
			}
			
			stmt = dbr.prepare(squery.toString());			

			List<Feature> listResults = decodeStmt((VectorialLayer) layer, stmt);
			if (listResults!=null && listResults.size()>0) {
				listFeatures.addAll(listResults);
			}
		} catch (Exception ex) {
			LOGGER.warn("No se han podido leer los datos vectoriales de la capa " + layer.getId());	
			throw new DAOException(ex);
		} finally {
			SQLiteUtils.closeStmt(stmt);	
		}		

		return listFeatures;
	}


	/**
	 * Lanza la excepción indicada sin necesidad de declararla en la firma del método.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates unchanged
		// and the declared RuntimeException is never returned; callers write throw rethrow(...) to
		// satisfy flow analysis.
		throw (T) thrown;
	}

	private static String quoteLiteral(String value) {
		// Doubles each single quote so the value stays a single SQL string literal; it's becomes
		// 'it''s'.
		return "'" + value.replace("'", "''") + "'";
	}

	private static String quoteIdentifier(String name) {
		// Doubles each embedded double quote so the name stays a single identifier; a"b becomes
		// "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	
	
}
