/*
 * Reads vector features and bounding boxes for a layer whose data is spread over several
 * SpatiaLite database files. Each read method casts the layer's source to a SpatiaLite descriptor
 * and calls registerFields and then findDBs before looping over the inherited dbs list. For each
 * entry it opens a pooled connection to the "data" file under that path, builds one SQL string,
 * and decodes the rows with decodeStmt. The results from all the databases are then merged.
 * Geometries come back as WKB transformed to EPSG:4326, and decodeStmt's column names (id,
 * geometry, area, length and the optional expressions) are produced by every feature query here.
 */
package es.vellanor.ita.crtdrd.client.dao.impl;

import androidx.fragment.app.MissingPrimaryKeyException;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.client.dao.source.SQLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;

import app.geom.GeometryUtils;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTWriter;
import app.listeners.AppConstants;
import app.schema.ColumnDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jsqlite.Database;
import jsqlite.Stmt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultMultiSqliteDAO extends SpatiaLiteVectorialDAO implements OverlapFeatureDAO {

	protected static final Log LOGGER = LogFactory.getLog(DefaultMultiSqliteDAO.class);

	private boolean isFieldReserved(ColumnDef column, List<String> reservedFields){

		boolean result = false;

		if(column != null && reservedFields != null && reservedFields.size() != 0){
			for(String field : reservedFields ){
				if(field.equalsIgnoreCase(column.name)){
					result = true;
					break;
				}
			}
		}

		return result;
	}


	@Override
	public void insert(Feature entity) {

	}

	@Override
	public void insertOrUpdate(Feature entity) {

	}

	@Override
	public void insertOrUpdateById(Feature entity) {

	}


	@Override
	public void update(Feature entity) {

	}

	@Override
	public void updateData(Feature feature) {

	}


	@Override
	public void delete(Feature entity) {

	}

	@Override
	public void delete(Filter filter) {

	}

	@Override
	public List<Feature> search(Table layer, Filter filter) {

		return null;
	}


	/**
	 * Returns the bounding box of the layer across every database, or null if the layer is null or
	 * no database yields a box. A database that throws is logged and skipped.
	 */
	@Override
	public Geometry getMBR(VectorialLayer layer, Filter filter) {

		Geometry geom_final = null;

		if(layer == null){
			return null;
		}else{

			Database.internal_init();

			SQLiteServiceDescriptor fds = (SpatiaLiteServiceDescriptor) layer.getSource();

			// descubrir campos
			registerFields(fds);

			findDBs(fds);

			Stmt stmt = null;

			// Each database adds the envelope of its own minimum bounding rectangle. For example,
			// boxes (0,0)-(1,1) and (2,2)-(3,3) union into a MultiPolygon whose envelope is
			// (0,0)-(3,3).
			for (String db_path : dbs) {

				try{

					// Every database path is resolved to its "data" file before a pooled
					// connection is requested, and the same pattern is used in each loop in this
					// class.
					String path = FileUtils2.buildFilePath(db_path, "data");

					Database database = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(path);

					// The four aggregates build one rectangle in the layer's SRS, which is then
					// transformed to 4326. The aggregated SQL returns a single row, so one step()
					// is enough.
					StringBuilder query = new StringBuilder(" select asbinary(st_transform(buildmbr(min(st_minx(\""+geometryColumnName+"\")), min(st_miny(\""+geometryColumnName+"\")), max(st_maxx(\""+geometryColumnName+"\")), max(st_maxy(\""+geometryColumnName+"\")), "+layer.getSrs()+"), 4326)) mbr ");

					query.append(" FROM \"" + fds.getDataTable() +"\" WHERE 1=1 ");

					// Aplicar FILTRO
					if(filter!=null){
						applyFilter(filter, query);
					}

					// Añadir query definitoria a la capa.
					addDefinitionQuery(query, layer);

					stmt = database.prepare(query.toString());

					if(stmt!=null){

						if(stmt.step()){

							byte[] geomByte = stmt.column_bytes(0);

							if(geomByte!=null){

								WKBReader reader = new WKBReader();

								Geometry geom_curr = reader.read(geomByte);

								if(geom_curr!=null){

									if(geom_final!=null){
										// The union of envelopes is not itself a rectangle, which
										// is why the result is wrapped in getEnvelope() again on
										// return.
										geom_final = geom_final.union(geom_curr.getEnvelope());
									}else{
										geom_final = geom_curr.getEnvelope();
									}
								}
							}
						}
					}

				}catch (Exception e) {
					LOGGER.warn("No se han podido leer los datos vectoriales de la capa "+layer.getId());
				}finally{
					SQLiteUtils.closeStmt(stmt);
				}
			}
		}

		// Collapses the accumulated union into a single axis-aligned rectangle, or returns null
		// when nothing was read.
		return geom_final!=null?geom_final.getEnvelope():geom_final;
	}


	/**
	 * Replaces the layer's features with the rows whose indexed bounding box overlaps the
	 * navigation window, simplified by zoom level. A null layer or filter leaves the layer
	 * untouched.
	 */
	@Override
	public void navigate(VectorialLayer layer, Filter filter) {

		if(layer == null || filter == null){
			return;
		}else{

			layer.setFeatures(new ArrayList<Feature>());

			List<Feature> results = new ArrayList<Feature>();
			// The cast sits outside the per-database try, so a filter that is not a
			// NavigationFilter throws to the caller. Also, setSrs mutates the caller's filter.
			NavigationFilter navFilter = (NavigationFilter)filter;

			// la navegación espacial se hace sobre la capa 4326
			navFilter.setSrs(4326);

			SpatiaLiteServiceDescriptor fds = (SpatiaLiteServiceDescriptor) layer.getSource();

			// descubrir campos
			registerFields(fds);

			findDBs(fds);

			Stmt stmt = null;

			for (String db_path : dbs) {

				try {

					List<String> reservedNames = new ArrayList<String>();
					reservedNames.add("id");
					reservedNames.add(geometryColumnName);
					reservedNames.add("AREA");
					reservedNames.add("LENGTH");
					reservedNames.add("symbologyExpression");
					reservedNames.add("labelExpression");
					reservedNames.add("labelSymbologyExpression");

					StringBuilder query = new StringBuilder();

					String path = FileUtils2.buildFilePath(db_path, "data");

					Database database = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(path);

					String symbId = layer.getSymbId();
					String symbologyExpression = layer.getSymbologyExpression();
					String labelExpression = layer.getLabelExpression();
					String labelSymbologyExpression = layer.getLabelSymbologyExpression();

					// A missing ZOOM_LEVEL_PARAMETER causes a NullPointerException inside the try,
					// so that database is logged and skipped.
					float zoomLevel = ((Float)filter.getParameters().get("ZOOM_LEVEL_PARAMETER")).floatValue();
					float simplificationFactor = getSimplificationFactor(layer.getSrs(),zoomLevel);

					query.append("SELECT \""+getPrimaryKeyName()+"\" id, AsBinary(Transform(");

					// The tolerance is computed again on the next line with the same arguments, so
					// it equals simplificationFactor. A factor of 0 sends the raw geometry.
					if(simplificationFactor > 0){
						query.append("SimplifyPreserveTopology(\""+geometryColumnName+"\","+getSimplificationFactor(layer.getSrs(),zoomLevel)+")");
					}else{
						query.append( "\""+geometryColumnName+"\"");
					}

					query.append(",4326)) \""+geometryColumnName+"\"," );
					query.append(" 0 area, 0 length," );

					String symbologyExp = getSymbologyExpression(layer.getSymbologies(), symbId);

					if(symbologyExp!=null){
						query.append(symbologyExp+ " symbologyExpression,");
					}else if(symbologyExpression!=null){
						query.append(symbologyExpression+ " symbologyExpression,");
					}

					if(labelExpression!=null && !"".equals(labelExpression)){
						query.append(labelExpression+ " labelExpression,");
					}
					if(labelSymbologyExpression!=null){
						query.append(labelSymbologyExpression+ " labelSymbologyExpression,");
					}

					// Each selected column is appended with a trailing comma, so the last comma is
					// removed before FROM.
					query.deleteCharAt(query.length()-1);

					// Corners a and b are transformed from the filter SRS into the layer SRS. A
					// row is kept when its index-table box overlaps the a–b window, meaning xmax >
					// a.x, xmin < b.x, ymax > a.y and ymin < b.y, and its geometry is not empty.
					query.append(" FROM \""+fds.getDataTable()+"\" r, (SELECT Transform(MakePoint("+navFilter.getMinx() +","+ navFilter.getMiny()+","+navFilter.getSrs() +"),"+layer.getSrs()+") a,  Transform(MakePoint("+navFilter.getMaxx() +","+ navFilter.getMaxy()+","+navFilter.getSrs() +"),"+layer.getSrs()+") b ) e " +
							" WHERE r.ROWID IN  " +
							"(SELECT pkid FROM \""+fds.getIndexTable()+"\" WHERE xmax > st_x(e.a)  " +
							"AND xmin   < st_x(e.b)  " +
							"AND ymax   > st_y(e.a)  " +
							"AND ymin   < st_y(e.b))  " +
							"AND st_isempty(\""+geometryColumnName+"\")=0 ");

					// Añadir query definitoria a la capa.
					addDefinitionQuery(query, layer);

					// The limit applies per database, so the total can reach MAX_FEATURES times
					// the number of databases.
					if(AppConstants.MAX_FEATURES > 0){
						query.append(" LIMIT "+AppConstants.MAX_FEATURES);
					}

					stmt = database.prepare(query.toString());

					List<Feature> dbResults = decodeStmt(layer, stmt);

					if(dbResults!=null && dbResults.size()>0){

						results.addAll(dbResults);
					}

				}catch (Exception e) {
					LOGGER.warn("No se han podido leer los datos vectoriales de la capa "+layer.getId(), e);

				}finally{
					SQLiteUtils.closeStmt(stmt);
				}
			}

			// The features were cleared at the start, so the layer holds only this call's results,
			// even if every database failed.
			layer.setFeatures(results);
		}

	}

	@Override
	public void updateData(Collection<Feature> features) {

	}

	@Override
	public void insert(Collection<Feature> features) {

	}

	@Override
	public void insertOrUpdate(Collection<Feature> features) {

	}

	@Override
	public void insertOrUpdateById(Collection<Feature> features) {

	}

	/**
	 * One try wraps the whole loop, so an exception escaping one layer's navigate stops the
	 * remaining layers, and it is only logged.
	 */
	@Override
	public void navigate(Collection<VectorialLayer> layers, Filter filters) {

		if(layers == null || filters == null){
			return;
		}

		Iterator<VectorialLayer> it = layers.iterator();

		try {
			while (it.hasNext()) {
				navigate(it.next(), filters);
			}
		} catch (Exception e) {
			LOGGER.warn("No se han podido leer los datos vectoriales");
		}
	}

	/**
	 * Delegates with "*" as the extra column list. A null layer yields an empty list.
	 */
	@Override
	public List<Feature> search(VectorialLayer layer, Filter filter, int pageNumber, int pageSize) throws DAOException {

		List<Feature> results = new ArrayList<Feature>();

		if(layer == null){
			return results;
		}else{
			return search("*",layer,filter,pageNumber,pageSize);
		}
	}

	@Override
	public void update(Collection<Feature> features) {

	}

	@Override
	public void delete(Collection<Feature> features) {

	}

	@Override
	public void insertOrUpdate(Collection<Feature> features, Filter filter) {

	}

	@Override
	public void update(Map<String, Object> propertiesInfo, Filter filter) {

	}

	@Override
	public void insertOrUpdate(Collection<Feature> layerToUpdate, Collection<Feature> layerToInsert) {

	}

	/**
	 * Pages by key rather than by offset. pageNumber is a lower bound on the primary key, so
	 * pageNumber 100 and pageSize 50 return up to 50 rows with key > 100 from each database. Any
	 * failure is rethrown as DAOException, which aborts the remaining databases.
	 */
	@Override
	public List<Feature> search(String fields, VectorialLayer layer, Filter filter, int pageNumber, int pageSize) throws DAOException {

		List<Feature> results = new ArrayList<Feature>();

		if(layer == null){
			return results;
		}else{

			// Only the layer's features are cleared here, and the rows are returned to the caller
			// rather than stored on the layer.
			layer.setFeatures(new ArrayList<Feature>());

			SpatiaLiteServiceDescriptor fds = (SpatiaLiteServiceDescriptor) layer.getSource();

			// descubrir campos
			registerFields(fds);

			findDBs(fds);

			Stmt stmt = null;

			for (String db_path : dbs) {

				try{

					String path = FileUtils2.buildFilePath(db_path, "data");
					Database database = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(path);

					String symbId = layer.getSymbId();
					String symbologyExpression = layer.getSymbologyExpression();
					String labelExpression = layer.getLabelExpression();
					String labelSymbologyExpression = layer.getLabelSymbologyExpression();

					StringBuilder query = new StringBuilder("SELECT \""+getPrimaryKeyName()+"\" id, AsBinary(Transform(CompressGeometry(\""+geometryColumnName+"\"),4326)) \""+geometryColumnName+"\", ");

					// Area and length are rounded to 2 decimals after transforming to
					// AppConstants.SRS. For type 30 the length is taken from the exterior ring,
					// and otherwise from the geometry itself.
					if(layer.getVectorialType()==30){
						query.append(" round(st_area(Transform(\""+geometryColumnName+"\","+AppConstants.SRS+")),2) area,  round(st_length(st_exteriorring(Transform(\""+geometryColumnName+"\","+AppConstants.SRS+"))),2) length,");
					}else{
						query.append(" round(st_area(Transform(\""+geometryColumnName+"\","+AppConstants.SRS+")),2) area,  round(st_length(Transform(\""+geometryColumnName+"\","+AppConstants.SRS+")),2)  length,");
					}

					String symbologyExp = getSymbologyExpression(layer.getSymbologies(), symbId);

					if(symbologyExp!=null){
						query.append(symbologyExp+ " symbologyExpression,");
					}else if(symbologyExpression!=null){
						query.append(symbologyExpression+ " symbologyExpression,");
					}


					if(labelExpression!=null && !"".equals(labelExpression)){
						query.append(labelExpression+ " labelExpression,");
					}
					if(labelSymbologyExpression!=null){
						query.append(labelSymbologyExpression+ " labelSymbologyExpression,");
					}


					// The area/length fragment ends with a comma, so fields must be a non-empty
					// column list.
					query.append(" " + fields + "  FROM \"" + fds.getDataTable() + "\" r WHERE r.\""+getPrimaryKeyName()+"\" > " + pageNumber);

					// Aplicar FILTRO
					if(filter!=null){
						applyFilter(filter, query);
					}

					// Añadir query definitoria a la capa.
					addDefinitionQuery(query, layer);

					// A non-empty sort order from the filter replaces the default ascending
					// primary-key order. The key > pageNumber condition still applies either way.
					final String sortOrder = getSortOrder(filter);

					// A los registros se les aplica previamente el filtro (si lo hay) y el orden(si lo hay).
					if(sortOrder != null && sortOrder.length() > 0){
						query.append(" "+sortOrder+" ");
					}else{
						query.append(" order by \"" + getPrimaryKeyName() + "\"");
					}

					query.append(" limit " + pageSize);

					stmt = database.prepare(query.toString());

					List<Feature> dbResults = decodeStmt(layer, stmt);

					if(dbResults!=null && dbResults.size()>0){

						results.addAll(dbResults);
					}

				}catch (Exception e) {
					LOGGER.warn("No se han podido leer los datos vectoriales de la capa "+layer.getId());
					throw new DAOException(e);
				}finally{
					SQLiteUtils.closeStmt(stmt);
				}
			}
		}

		return results;
	}

	/**
	 * Appends one AND condition for each parameter, so the query must already contain a WHERE
	 * clause. The conditions follow HashMap iteration order.
	 */
	private void applyFilter(Filter filter, StringBuilder query) {
        HashMap<String,Object> parameters = filter.getParameters();

        if(parameters!=null){

            Iterator<String> it = parameters.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object val = parameters.get(key);

                // Embedded double quotes are doubled so values cannot leave the quoted SQL token
                if("pk_id".equalsIgnoreCase(key)){
                    // pk_id becomes an equality test on the primary-key column, and a null value
                    // throws MissingPrimaryKeyException instead of being skipped.
                    if(val!=null){
                        query.append(" AND \"" + getPrimaryKeyName() + "\" = \"" + String.valueOf(val).replace("\"", "\"\"") + "\" ");
                    }else{
                        throw new MissingPrimaryKeyException("The pk of the entity is null!. ");
                    }
                }else if(val!=null){
                    // Any other key becomes a LIKE test on a column of that name, and parameters
                    // with null values add nothing.
                    query.append(" AND \"" + String.valueOf(key).replace("\"", "\"\"") +"\" like \""+ String.valueOf(val).replace("\"", "\"\"")+"\" ");
                }

            }
        }
    }


	@Override
	public Feature copyFeature(Feature origFeature) {

		return null;
	}


	/**
	 * Chooses a simplification tolerance in the units of the SRID. For a long/lat SRID, zoom 12
	 * gives 0.0001 and zoom 16.5 gives 0.00002. For a projected SRID the same zooms give 10 and 2.
	 * Zoom above 17, or an SRID of 0 or less, gives 0, so no simplification is applied.
	 */
	public float getSimplificationFactor(int srid, float zoomLevel) {

		float factor = 0f;

		if (srid > 0) {
			if (GeometryUtils.isLongLat(srid)) {
				if (zoomLevel < 16f) {
					factor = 0.0001f;
				} else if (zoomLevel >= 16f && zoomLevel <= 17f) {
					factor = 0.00002f;
				}

			} else {
				if (zoomLevel < 16f) {
					factor = 10f;
				} else if (zoomLevel >= 16f && zoomLevel <= 17f) {
					factor = 2;
				}
			}
		}
		return factor;
	}

	@Override
	public Feature insertAndReturn(Feature feature) {

		return null;
	}

	@Override
	public void resetFeature(Feature feature) {

	}

	/**
	 * Looks up one feature by primary key and returns the requested fields. It returns null if the
	 * layer, fields, feature or feature id is null, or if no database matches.
	 */
	@Override
	public Feature searchFieldsByFeature(VectorialLayer layer, String fields, Feature feature) throws DAOException {

		Feature posibleFinded = null;

		if(layer != null && fields!=null && feature!=null&& feature.getId()!=null){

			Database.internal_init();

			SpatiaLiteServiceDescriptor fds = (SpatiaLiteServiceDescriptor) layer.getSource();

			// descubrir campos
			registerFields(fds);

			findDBs(fds);

			Stmt stmt = null;

			for (String db_path : dbs) {

				try{

					String path = FileUtils2.buildFilePath(db_path, "data");

					Database database = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(path);

					StringBuilder query = new StringBuilder("SELECT \""+getPrimaryKeyName()+"\" id, AsBinary(Transform(CompressGeometry(\""+geometryColumnName+"\"),4326)) \""+geometryColumnName+"\", ");

					if(layer.getVectorialType()==30){
						query.append(" round(st_area(Transform(\""+geometryColumnName+"\","+AppConstants.SRS+")),2) area, round(st_length(st_exteriorring(Transform(\""+geometryColumnName+"\","+AppConstants.SRS+"))),2) length,");
					}else{
						query.append(" round(st_area(Transform(\""+geometryColumnName+"\","+AppConstants.SRS+")),2) area, round(st_length(Transform(\""+geometryColumnName+"\","+AppConstants.SRS+")),2)  length,");
					}

					// The fields text follows the comma after length directly, so it must be a
					// non-empty column list.
					query.append(fields);

					query.append(" FROM \""+fds.getDataTable());

					query.append("\" WHERE \""+getPrimaryKeyName()+"\" = \""+String.valueOf(feature.getId()).replace("\"", "\"\"")+"\"");
					
					final Geometry geometry = feature.getGeometry();
					if (geometry != null) {
						final Point point = geometry.getInteriorPoint();
						WKTWriter wktWriter = new WKTWriter();
						// For polygonal input the stored geometry must also contain the interior
						// point of the given geometry. That point is written as WKT in 4326 and
						// transformed to the column's SRID.
						if (geometry instanceof MultiPolygon || geometry instanceof Polygon) {
							query.append(" AND st_intersects(\"" + geometryColumnName + "\",ST_Transform(ST_PointFromText('" + wktWriter.write(point) + "',4326),st_srid(\"" + geometryColumnName + "\"))) = 1 ");
						}
					}
					

					stmt = database.prepare(query.toString());

					List<Feature> dbResults = decodeStmt(layer,stmt);

					if(dbResults!=null && dbResults.size()>0){

						// The match is overwritten by each later database that finds one, so the
						// last database in dbs wins.
						posibleFinded = dbResults.get(0);
					}

				}catch (Exception e) {
					LOGGER.warn("No se han podido leer los datos vectoriales de la capa "+layer.getId());
					// Any failure is rethrown as DAOException, which stops the search of the
					// remaining databases.
					throw new DAOException(e);
				}finally{
					SQLiteUtils.closeStmt(stmt);
				}
			}
		}

		return posibleFinded;
	}


	@Override
	public List<Feature> searchOverlaps(Feature feature) {

		return null;
	}


	@Override
	public void updateGeometry(Feature feature) {

	}

}
