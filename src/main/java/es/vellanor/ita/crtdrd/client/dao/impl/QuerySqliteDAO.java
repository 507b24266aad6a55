/*
 * Reads features from a SpatiaLite database whose rows come from a configured SQL query, by
 * building SELECT text and decoding each result row into a Feature. Every query method gets a
 * pooled connection for the path built from the descriptor's URL plus "data". It then prepares a
 * statement whose first four columns are id, WKB geometry, area and length, and passes it to
 * decodeStmt, which reads optional expression columns by name and keeps the remaining columns as
 * data fields. navigate instead loads a bounding-box window, simplified by zoom level, straight
 * into the layer, while count and getMBR run aggregate queries. Every method that would write
 * throws UnsupportedOperationException.
 */
package es.vellanor.ita.crtdrd.client.dao.impl;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;
import es.vellanor.ita.crtdrd.client.dao.source.SpatiaLiteQueryServiceDescriptor;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jsqlite.Database;
import jsqlite.Stmt;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

import app.geom.GeometryUtils;
import app.listeners.AppConstants;
import app.query.ShareSearcher;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

/**
 * Query-backed DAO that also serves ShareSearcher through search2Share; the layer's source must be
 * a SpatiaLiteQueryServiceDescriptor for every method except getMBR.
 */
public class QuerySqliteDAO extends AbstractSpatialiteDAO implements OverlapFeatureDAO,ShareSearcher {

    /**
     * Recuperar los campos a consultar en el layer
     * @param vlayer
     * @return
     */
	  private String headFieldsForQuery(VectorialLayer vlayer, SpatiaLiteQueryServiceDescriptor serviceDescriptor){
	        
	        // Builds the select list for the paged search: id, geometry as WKB in 4326, area and
	        // length rounded to 2 decimals in METRIC_SRID, then optional expression columns and
	        // the descriptor's fields. The geometry uses the "g." prefix, so the FROM clause that
	        // follows must alias its table as g. Each optional column ends with a comma, so
	        // getFields() has to supply at least one column to keep the SQL valid.
	        StringBuilder query = null;
	        String symbId = vlayer.getSymbId();
	        String symbologyExpression = vlayer.getSymbologyExpression();
	        String labelExpression = vlayer.getLabelExpression();
	        String labelSymbologyExpression = vlayer.getLabelSymbologyExpression();
	        String labelPictureExpression = vlayer.getLabelPictureExpression();

            // headers

            query = new StringBuilder("SELECT ").append("\"").append(serviceDescriptor.getPrimaryKey()).append("\"").append(" id, ")
                    .append("AsBinary(Transform(CompressGeometry(g.\"").append(geometryColumnName)
                    .append("\"),4326)) \"").append(geometryColumnName)
                    .append("\"").append(", ");
            // 30: polygon layer, length is the perimeter of the exterior ring
            if (vlayer.getVectorialType() == 30) {
                // Polygon layers get area plus the length of the exterior ring only, so holes do
                // not add to the perimeter.
                query.append(" ").append("round")
                        .append("(st_area(Transform(g.\"").append(geometryColumnName)
                        .append("\",").append(AppConstants.METRIC_SRID)
                        .append(")),2)")
                        .append(" area, ").append(" round")
                        .append("(st_length(st_exteriorring(Transform(g.\"")
                        .append(geometryColumnName).append("\",")
                        .append(AppConstants.METRIC_SRID)
                        .append("))),2) length,");
            } else {
                // Other layers measure the whole geometry; decodeStmt drops zero values, so a zero
                // area here leaves the feature without an AREA field.
                query.append(" ").append("round")
                        .append("(st_area(Transform(g.\"")
                        .append(geometryColumnName).append("\",")
                        .append(AppConstants.METRIC_SRID).append(")),2) area, ")
                        .append(" round(st_length(Transform(g.\"")
                        .append(geometryColumnName).append("\",")
                        .append(AppConstants.METRIC_SRID)
                        .append(")),2) length,");
            }

	        // A non-null expression resolved from the layer's symbologies for symbId takes
	        // precedence over the layer's own symbologyExpression; only one symbologyExpression
	        // column is ever emitted.
	        String sexp = getSymbologyExpression(vlayer.getSymbologies(), symbId);
			if (sexp != null) {
				query.append(sexp).append(" symbologyExpression,");
			} else if (symbologyExpression != null) {
				query.append(symbologyExpression).append(" symbologyExpression,");
			}
			// An empty label expression is skipped like a null one, and decodeStmt then uses the
			// id as the label.
			if (labelExpression != null && !"".equals(labelExpression)) {
				query.append(labelExpression).append(" labelExpression,");
			}
			if (labelSymbologyExpression != null){
				query.append(labelSymbologyExpression).append(" labelSymbologyExpression,");
			}
			if (labelPictureExpression != null){
				query.append(labelPictureExpression).append(" picturelabelExpression,");
			}

            // The descriptor's field list closes the select list after the trailing comma of the
            // previous column.
            query.append(" ").append(serviceDescriptor.getFields()).append(" ");


	        return query.toString();
	    }

	    /**
	     * Rows come from a query, so no write operation is supported here.
	     */
	    @Override
	    public void insert(Feature feature) {
	        throw new UnsupportedOperationException();
	    }

	    @Override
	    public void insertOrUpdate(Feature feature) {
	        throw new UnsupportedOperationException();
	    }

	    @Override
	    public void insertOrUpdateById(Feature feature) {
	        throw new UnsupportedOperationException();
	    }


	    /**
	     * Ejecuta una consulta spatialite para un filtro y una capa dada
	     *
	     * @param vlayer
	     * @param filter
	     * @return
	     * @throws DAOException
	     */
	    @Override
	    public List<Feature> search(int targetSRS, Layer vlayer, Filter filter,
				boolean includeSymbologyExpression) throws DAOException {
	        // A null layer yields an empty list without opening the database.
	        List<Feature> featureList = new ArrayList<Feature>();
	        if (vlayer == null) {
	            return featureList;
	        }
			// jsqlite must be initialised before the connection and statements are used.
			jsqlite.Database.internal_init();
			Stmt stmt = null;

			try {
				// The cast requires a query descriptor; any other source type fails here and
				// surfaces as a DAOException from the catch below.
				SpatiaLiteQueryServiceDescriptor serviceDescriptor = (SpatiaLiteQueryServiceDescriptor)vlayer.getSource();
				String sourcePath = FileUtils2.buildFilePath(serviceDescriptor.getDbURL(), "data");
				ConnectionPoolManagerImpl cpm = (ConnectionPoolManagerImpl)ConnectionPoolManagerImpl.getInstance();
				Database db = cpm.getSpatialiteConnection(sourcePath);
				String symbId = vlayer.getSymbId();
				String symbologyExpression = vlayer.getSymbologyExpression();
				String labelExpression = vlayer.getLabelExpression();
				// The layer is cast to VectorialLayer in several places, so a plain Layer that is
				// not vectorial also ends in DAOException.
				String labelSymbologyExpression = ((VectorialLayer) vlayer).getLabelSymbologyExpression();
				String labelPictureExpression = vlayer.getLabelPictureExpression();
				// add fields
					StringBuilder fSt = new StringBuilder("SELECT ")
							.append("\"").append(serviceDescriptor.getPrimaryKey()).append("\"")
							.append(" id, ")
							.append("AsBinary(")
							.append(((targetSRS == ((VectorialLayer) vlayer).getSrs()) ?
									("CompressGeometry(\"" + geometryColumnName + "\"))") :
									("Transform(CompressGeometry(\"" + geometryColumnName + "\"),"
											+ targetSRS + "))")));

						// The geometry expression above transforms only when targetSRS differs
						// from the layer's SRS; otherwise the geometry is returned as stored. Area
						// and length always use METRIC_SRID; length takes the exterior ring only
						// for polygon layers.
						fSt
								.append(" \"")
								.append(geometryColumnName)
								.append("\"").append(", ").append(" round").append("(st_area(Transform(\"")
								.append(geometryColumnName).append("\",").append(AppConstants.METRIC_SRID)
								.append(")),2)")
								.append(" area, ").append(" round")
								.append("(st_length(" + ((((VectorialLayer) vlayer).getVectorialType() == 30) ? "st_exteriorring(" : "(") + "Transform(\"")
								.append(geometryColumnName).append("\",").append(AppConstants.METRIC_SRID)
								.append("))),2) length, ");

					// Same precedence as in headFieldsForQuery: the symbology resolved from symbId
					// wins over the layer's expression.
					String sexp = getSymbologyExpression(vlayer.getSymbologies(), symbId);
					if (sexp != null) {
						fSt.append(sexp + " symbologyExpression,");
					} else if (symbologyExpression != null) {
						fSt.append(symbologyExpression + " symbologyExpression,");
					}
					if (labelExpression != null && !"".equals(labelExpression)) {
						fSt.append(labelExpression + " labelExpression,");
					}
					if (labelSymbologyExpression != null){
						fSt.append(labelSymbologyExpression + " labelSymbologyExpression,");
					}
					if (labelPictureExpression != null){
						fSt.append(labelPictureExpression + " picturelabelExpression,");
					}

				// The descriptor query runs as subquery r, and "*" appends its own columns after
				// the computed ones so decodeStmt can map them by name. "WHERE 1=1" keeps the
				// statement valid with no filter and lets later conditions be appended uniformly.
				fSt.append(" *  FROM (" + serviceDescriptor.getQuery() + ") r WHERE 1=1 ");
				if (filter != null){
					applyFilter(filter, serviceDescriptor.getIndexTable(), fSt);
				}

				String sql = fSt.toString();
				stmt = db.prepare(sql);

				// decodeStmt steps the statement to the end, so every matching row is read here.
				List<Feature> features = decodeStmt((VectorialLayer) vlayer, stmt);
				if (features != null && features.size() > 0) {
					featureList.addAll(features);
				}
			} catch (Exception e) {
				// Failures are logged and rethrown wrapped, while the finally block still closes
				// the statement; the pooled connection is left open.
				LOGGER.warn("No se han podido leer los datos vectoriales de la capa " + vlayer.getId());
				throw new DAOException(e);
			} finally {

				SQLiteUtils.closeStmt(stmt);
			}

	        return featureList;

	    }

	    @Override
	    public void update(Feature feature) {
	        throw new UnsupportedOperationException();
	    }

	    @Override
	    public void updateData(Feature feature) {
	        throw new UnsupportedOperationException();
	    }

	@Override
	public int count(VectorialLayer vlayer, Filter filter) throws DAOException {
		// -1 is returned for a null layer, and it stays -1 if the statement yields no row.
		int count = -1;
		if (vlayer == null) {
			return count;
		}
		// Clearing the layer's features is a side effect of counting, even when the query later
		// fails.
		vlayer.setFeatures(new ArrayList<Feature>());
		Stmt stmt = null;
		try {
			SpatiaLiteQueryServiceDescriptor serviceDescriptor = (SpatiaLiteQueryServiceDescriptor) vlayer.getSource();
			String sourcePath = FileUtils2.buildFilePath(serviceDescriptor.getDbURL(), "data");
			ConnectionPoolManagerImpl cpm = (ConnectionPoolManagerImpl)ConnectionPoolManagerImpl.getInstance();
			Database db = cpm.getSpatialiteConnection(sourcePath);
			// Counts the rows of the wrapped descriptor query after the same filter conditions
			// that search applies.
			StringBuilder fSt = new StringBuilder("select count(*) cuantos ");
			fSt.append(" FROM (" + serviceDescriptor.getQuery() + ") r WHERE 1=1 ");
			if (filter != null) {
				applyFilter(filter, serviceDescriptor.getIndexTable(), fSt);
			}
			String sql = fSt.toString();
			stmt = db.prepare(sql);
			if (stmt.step()) {
				count = stmt.column_int(0);
			}

		} catch (Exception e) {
			LOGGER.warn("No se han podido leer los datos vectoriales de la capa " + vlayer.getId());
			throw new DAOException(e);
		} finally {

			SQLiteUtils.closeStmt(stmt);
		}
		return count;
	}

	    /**
	     * Recuperar el area de un conjunto de entidades de una capa
	     * de acuerdo a un filtro
	     */
		@Override
		public Geometry getMBR(VectorialLayer vlayer, Filter filter) {
			// Returns null for a null layer and also for any failure, which is only logged.
			Geometry geom = null;
			Stmt stmt = null;
			if (vlayer == null) {
				return geom;
			}
			jsqlite.Database.internal_init();
			SpatiaLiteServiceDescriptor serviceDescriptor = (SpatiaLiteServiceDescriptor)vlayer.getSource();
			// This method reads the descriptor as the plain SpatiaLiteServiceDescriptor type and
			// registers its fields before querying.
			registerFields(serviceDescriptor);
			try {
				String sourcePath = FileUtils2.buildFilePath(serviceDescriptor.getDbURL(), "data");
				ConnectionPoolManagerImpl cpm = (ConnectionPoolManagerImpl)ConnectionPoolManagerImpl.getInstance();
				Database db = cpm.getSpatialiteConnection(sourcePath);
				String sql = "";

				// The MBR is built from the minimum and maximum of each geometry's bounds in the
				// layer's SRS and then transformed to 4326. For example, x ranges [1,3] and [2,5]
				// give minx 1 and maxx 5.
				StringBuilder fSt = new StringBuilder(
						" select asbinary(st_transform(buildmbr(min(st_minx(\""+geometryColumnName+"\")), "+
				"min(st_miny(\""+geometryColumnName+"\")), max(st_maxx(\""+geometryColumnName+"\")), "+
				                "max(st_maxy(\""+geometryColumnName+"\")), "+ vlayer.getSrs()+"), 4326)) mbr ");
				// Unlike search, this reads the data table directly rather than the descriptor
				// query.
				fSt.append(" FROM (" + serviceDescriptor.getDataTable() + ")");
				fSt.append(" WHERE 1=1 ");
				// Condition placeholders and their values are collected in the same loop, so the
				// bind positions below match the order of the appended "?" marks.
				List<String> filterValues = new ArrayList<String>();
				if (filter != null) {
					HashMap<String,Object> parameters = filter.getParameters();
					if (parameters != null) {
						Set<String> keys = parameters.keySet();
						for (String key : keys) {
							String filterValue = parameters.get(key) != null ? parameters.get(key).toString() : null;
							if (filterValue != null) {
								// The key "pk_id", matched in any case, becomes an equality test
								// on the primary key. Any other key becomes a LIKE test on the
								// column of that name, with embedded quotes doubled. For example,
								// {pk_id=7, name=A%} adds "= ?" bound to "7" and "like ?" bound to
								// "A%".
								if ("pk_id".equalsIgnoreCase(key)) {
									fSt.append(" AND \"" + getPrimaryKeyName() + "\" = ? ");
								} else {
									fSt.append(" AND \"" + key.replace("\"", "\"\"") + "\" like ? ");
								}
								// Entries with null values add neither a condition nor a bound
								// value.
								filterValues.add(filterValue);
							}
						}
					}
				}
				// The definition query is appended after the filter conditions and before prepare,
				// so the values bound afterwards still go to the filter placeholders.
				addDefinitionQuery(fSt, vlayer);
				sql = fSt.toString();
				stmt = db.prepare(sql);
				for (int i = 0; i < filterValues.size(); i++) {
					stmt.bind(i + 1, filterValues.get(i));
				}

				if (stmt!=null && stmt.step()) {

					byte[] wkb = stmt.column_bytes(0);
					if (wkb != null) {
						WKBReader wkbReader = new WKBReader();
						Geometry g = wkbReader.read(wkb);

						if (g != null) {
							// The envelope of the transformed box is returned, which keeps the
							// result axis-aligned in 4326.
							geom = g.getEnvelope();
						}
					}
				}
			} catch (Exception e) {
				LOGGER.warn("No se han podido leer los datos vectoriales de la capa " + vlayer.getId());
			} finally {

				SQLiteUtils.closeStmt(stmt);
			}
			return geom;
		}


		/**
		 * Ejecuta una consulta spatialite para una capa y un filtro de navegación
		 * y asigna a la capa las entidades encontradas
		 *
		 * @param layer
		 * @param filter
		 */
	    @Override
		public void navigate(VectorialLayer layer,Filter filter) {


			// Acts only when both the layer and the filter are non-null; otherwise the layer's
			// features are left untouched.
			List<Feature> featureList = new ArrayList<>();

			if (layer != null && filter != null) {
				// Features are reset first, so a failed query leaves the layer with an empty list.
				layer.setFeatures(new ArrayList<Feature>());
				jsqlite.Database.internal_init();
				NavigationFilter nfilter = (NavigationFilter) filter;
				// The navigation box is always read as 4326 coordinates, and this mutates the
				// caller's filter to say so.
				nfilter.setSrs(4326);
				Stmt stmt = null;
				SpatiaLiteQueryServiceDescriptor serviceDescriptor = (SpatiaLiteQueryServiceDescriptor) layer.getSource();
				List<String> dataFields = new ArrayList<String>();
				dataFields.add("id");
				dataFields.add(geometryColumnName);
				dataFields.add("AREA");
				dataFields.add("LENGTH");
				dataFields.add("symbologyExpression");
				dataFields.add("labelExpression");
				dataFields.add("labelSymbologyExpression");
				try {
					String sourcePath = FileUtils2.buildFilePath(serviceDescriptor.getDbURL(), "data");
					ConnectionPoolManagerImpl cpm = (ConnectionPoolManagerImpl)ConnectionPoolManagerImpl.getInstance();
					Database db = cpm.getSpatialiteConnection(sourcePath);
					String symbId = layer.getSymbId();
					String symbologyExpression = layer.getSymbologyExpression();
					String labelExpression = layer.getLabelExpression();
					String labelSymbologyExpression = layer.getLabelSymbologyExpression();
					// ZOOM_LEVEL_PARAMETER must hold a Float; if it is missing, the unboxing
					// throws inside the try and the layer ends up empty.
					float zoom = (Float)filter.getParameters().get("ZOOM_LEVEL_PARAMETER");
					int targetSrid = 4326;
					// add fields
					StringBuilder fSt = new StringBuilder("SELECT ")
							.append("\"").append(getPrimaryKeyName()).append("\"").append(" id, ")
							.append("AsBinary(Transform(")
							.append((getSimplificationFactor(layer.getSrs(),zoom) > 0)? "SimplifyPreserveTopology(\""+geometryColumnName+"\","+getSimplificationFactor(layer.getSrs(),zoom)+ ")" : "\""+geometryColumnName +"\"")
							.append("," + targetSrid+")) \"").append(geometryColumnName).append("\",");

							// Area and length are constant 0 here, so decodeStmt adds no
							// measurement fields to navigated features.
							fSt.append(" 0 area, 0 length,");

					String sexp = getSymbologyExpression(layer.getSymbologies(), symbId);
					if (sexp != null) {
						fSt.append(sexp + " symbologyExpression,");
					} else if (symbologyExpression != null) {
						fSt.append(symbologyExpression + " symbologyExpression,");
					}
					if (labelExpression != null && !"".equals(labelExpression)) {
						fSt.append(labelExpression + " labelExpression,");
					}
					if (labelSymbologyExpression != null){
						fSt.append(labelSymbologyExpression + " labelSymbologyExpression,");
					}

					// The select list always ends with a comma, at least the one after "0 length",
					// so removing the last character is always correct before FROM.
					fSt.deleteCharAt(fSt.length() - 1); // elimina la ultima coma

					GeometryFactory gf = new GeometryFactory();
					// Corner points of the view box, later moved into the layer's SRS so they can
					// be compared with the spatial index.
					Point minPoint =gf.createPoint(new Coordinate(nfilter.getMinx(), nfilter.getMiny()));

					Point maxPoint = gf.createPoint(new Coordinate(nfilter.getMaxx(), nfilter.getMaxy()));
					int targetSRS = nfilter.getSrs();

					// Because the filter SRS is fixed at 4326 above, this transformation runs
					// whenever the layer is stored in any other SRS.
					if (targetSRS != layer.getSrs()){
						minPoint = (Point)GeometryUtils.transformGeometry(minPoint, targetSRS, layer.getSrs());
						maxPoint = (Point)GeometryUtils.transformGeometry(maxPoint, targetSRS, layer.getSrs());
					}

					// The inner select exposes the descriptor's fields, or "*" when none are set,
					// plus the primary key aliased as pk_uid.
					fSt.append(" FROM ( SELECT ");
					fSt.append(StringUtils.isNotEmpty(serviceDescriptor.getFields())?serviceDescriptor.getFields():"*");
					fSt.append(", ");
					fSt.append(serviceDescriptor.getPrimaryKey() + " as pk_uid");
					fSt.append(" FROM " + serviceDescriptor.getFrom());
					// getWhere() must already open a WHERE clause, since the conditions that
					// follow start with AND.
					fSt.append(serviceDescriptor.getWhere());

					// bounding box through the spatial index table
					fSt.append(" AND g.ROWID IN (SELECT pkid FROM \""+serviceDescriptor.getIndexTable()+"\" WHERE xmax > "+minPoint.getX()+" AND xmin < "+maxPoint.getX()+" AND ymin < "+maxPoint.getY()+" AND ymax > "+minPoint.getY() + ")");
					// Rows whose geometry is empty are excluded before grouping.
					fSt.append(" AND st_isempty(g.\"" + geometryColumnName + "\")=0 ");
					fSt.append(serviceDescriptor.getGroupBy());
					fSt.append(")");
					// The row limit is applied only when MAX_NAVIGATION_ROWS is positive; zero or
					// less means no limit.
					int numRows = AppConstants.MAX_NAVIGATION_ROWS;
					if(numRows>0){
						fSt.append(" LIMIT "+numRows);
					}

					String sql = fSt.toString();
					stmt = db.prepare(sql);

					List<Feature> features = decodeStmt(layer, stmt);
					if (features != null && features.size() > 0) {
						featureList.addAll(features);
					}
				} catch (Exception e) {
					// Errors are logged with their cause but not thrown, so navigation fails
					// quietly and leaves an empty list.
					LOGGER.warn("No se han podido leer los datos vectoriales de la capa " + layer.getId(), e);
				} finally {

					SQLiteUtils.closeStmt(stmt);
				}
				layer.setFeatures(featureList);

			}
		}


	    @Override
	    public void updateData(Collection<Feature> features) {
	        throw new UnsupportedOperationException();
	    }

	    @Override
	    public void insert(Collection<Feature> features) {
	        throw new UnsupportedOperationException();
	    }

	    @Override
	    public void insertOrUpdate(Collection<Feature> features) {
	        throw new UnsupportedOperationException();
	    }

	    @Override
	    public void insertOrUpdateById(Collection<Feature> features) {
	        throw new UnsupportedOperationException();
	    }

        @Override
        public void navigate(Collection<VectorialLayer> vLayerCollection, Filter filter) {

            // Layers are navigated one by one; since the single-layer navigate catches its own
            // failures, one bad layer does not stop the rest.
            if (vLayerCollection != null && filter != null) {
				try {


					for (VectorialLayer vectorialLayer : vLayerCollection) {
						navigate(vectorialLayer, filter);
					}
				} catch (Exception e) {
					LOGGER.warn("No se han podido leer los datos vectoriales");
				}
            }
        }


	@Override
	public List<Feature> search(Table table, Filter filter)
			throws DAOException {
        List<Feature> featureList = new ArrayList<Feature>();
        if (table == null) {
            return featureList;
        }
		// A table is searched as a layer, with output in 4326 and symbology requested.
		return search(4326, (Layer)table, filter, true);
	}

	@Override
	public void update(Collection<Feature> features) {
		throw new UnsupportedOperationException();
	}


	@Override
	public void insertOrUpdate(Collection<Feature> features, Filter filter) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Feature> search(VectorialLayer vlayer, Filter filter, int offset, int limit) throws DAOException {
		List<Feature> featureList = new ArrayList<Feature>();
		if (vlayer == null) {
			return featureList;
		}
		// Delegates to the paged search with "*" as the field list.
		return search("*", vlayer, filter, offset, limit);
	}

	@Override
	public void update(Map<String, Object> elements, Filter filter) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void insertOrUpdate(Collection<Feature> featuresToInsert, Collection<Feature> featuresToUpdate) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Feature> search(String fields, VectorialLayer vlayer, Filter filter, int offset, int limit) throws DAOException {

		List<Feature> featureList = new ArrayList<Feature>();
		if (vlayer == null) {
			return featureList;
		}
		// The layer's features are reset, while the results are only returned and are not stored
		// on the layer.
		vlayer.setFeatures(new ArrayList<Feature>());
		jsqlite.Database.internal_init();
		Stmt stmt = null;

		try {
			SpatiaLiteQueryServiceDescriptor serviceDescriptor = (SpatiaLiteQueryServiceDescriptor)vlayer.getSource();
			String sourcePath = FileUtils2.buildFilePath(serviceDescriptor.getDbURL(), "data");
			ConnectionPoolManagerImpl cpm = (ConnectionPoolManagerImpl)ConnectionPoolManagerImpl.getInstance();
			Database db = cpm.getSpatialiteConnection(sourcePath);
			StringBuilder fSt = new StringBuilder(headFieldsForQuery(vlayer, serviceDescriptor));
			fSt.append(" FROM ");
			fSt.append(serviceDescriptor.getFrom());
			fSt.append(serviceDescriptor.getWhere());
			// Filter conditions go after the descriptor's WHERE and before its GROUP BY.
			addSQLConditionsToQuery(fSt, filter);
			fSt.append(serviceDescriptor.getGroupBy());
			// A sort order from the filter replaces the descriptor's ORDER BY. A null filter fails
			// on this call and is reported as DAOException.
			if (CollectionUtils.isNotEmpty(filter.getSortOrder())){
				addOrderToQuery(fSt, filter);
			}else{
				fSt.append(serviceDescriptor.getOrderBy());
			}
			// Paging is appended literally; for example, limit 20 offset 40 returns rows 41 to 60
			// of the sorted result.
			fSt.append(" limit " + limit + " offset " + offset);
			String sql = fSt.toString();
			stmt = db.prepare(sql);

			List<Feature> features = decodeStmt(vlayer, stmt);
			if (features != null && features.size() > 0) {
				featureList.addAll(features);
			}
		} catch (Exception e) {
			LOGGER.warn("No se han podido leer los datos vectoriales de la capa " + vlayer.getId());
			throw new DAOException(e);
		} finally {

			SQLiteUtils.closeStmt(stmt);
		}
		return featureList;
	}

	@Override
	public Feature copyFeature(Feature feature) {
		throw new UnsupportedOperationException();
	}

    @Override
	public List<Feature> decodeStmt(VectorialLayer vlayer, Stmt stmt) {
        // Expects the columns in this order: 0 id, 1 WKB geometry, 2 area, 3 length; any further
        // columns are matched by name. Returns an empty list when the layer or statement is null.
        List<Feature> featureList = new ArrayList<Feature>();
        int col_count = 0;
        int sc = 0;

		if (vlayer != null && stmt != null) {
			col_count = stmt.column_count();
            // Declared outside the row loop, so it names the length field for every row; it
            // becomes "LENGTH" only for line layers.
            String nameAreaField = "PERIMETER";
			while (stmt.step()) {
				sc++;
				try {
					String id = stmt.column_string(0);
					// A null geometry column leaves the feature with a null geometry instead of
					// skipping the row.
					byte[] wkb = stmt.column_bytes(1);
					Geometry g = null;
					if (wkb != null) {
                        WKBReader wkbReader = new WKBReader();
                        g = wkbReader.read(wkb);
                    }
					String area = stmt.column_string(2);
					String length = stmt.column_string(3);
					Feature f = new Feature(id);
					List<DataField> fields = new ArrayList<DataField>();
					String symbExp = null;
					// without a labelExpression column the id is used as label
					String labelExp = id;
					String labelSymbExp = null;
					String labelPicExp = null;

					if (col_count > 4){ // the row holds more columns than id, geometry, area and length
						for (int c = 4; c < col_count; c++) {
							String colName = stmt.column_name(c);

							if ("labelSymbologyExpression".equalsIgnoreCase(colName)){
								labelSymbExp = stmt.column_string(c);
							}else if ("symbologyExpression".equalsIgnoreCase(colName)){
                                symbExp = stmt.column_string(c);
                            }else if ("labelExpression".equalsIgnoreCase(colName)){
								labelExp = stmt.column_string(c);
							}else if ("picturelabelExpression".equalsIgnoreCase(colName)){
                                labelPicExp = stmt.column_string(c);
                            }else {
								// The geometry column and any name of two characters or fewer,
								// such as "id", are not copied into the data fields.
								if (!geometryColumnName.equalsIgnoreCase(colName) && colName.length() > 2) {
									String fieldValue = null;
									// 4: blob column
									if (stmt.column_type(c) == 4){
										fieldValue = DataUtils.bytes2Hex(stmt.column_bytes(c));
									}else{
										fieldValue = stmt.column_string(c);
									}
									fields.add(createDataField(colName, fieldValue));
								}
							}
						}
					}
                    // 20: line layer
                    if (vlayer.getVectorialType() == 20){
                        nameAreaField = "LENGTH";
                    }
                    // Only strictly positive measurements become fields; for example, area "12.5"
                    // adds AREA=12.5, while "0" adds nothing.
                    if (area != null && Double.parseDouble(area) > 0D){
                        fields.add(createDataField("AREA", area));
                    }
                    if (length != null && Double.parseDouble(length) > 0D){
                        fields.add(createDataField(nameAreaField, length));
                    }


                    FeatureData data = new FeatureData();
					data.setDataFields(fields.toArray(new DataField[fields.size()]));
					f.setLayer(vlayer);
					// The layer serves as both the feature's layer and its table.
					f.setTable(vlayer);
					f.setGeometry(g);
					f.setData(data);
					f.setSymbologyId(symbExp);
					f.setPictureLabel(labelPicExp);
					// The label is built from the label expression, or from the id when no
					// labelExpression column was read, together with the label symbology.
					f.setLabel(createLabel(f, labelExp, labelSymbExp));
					featureList.add(f);
				} catch (ParseException ex) {
					LOGGER.error("Error al leer los datos del registro " + sc, ex);
					continue;
				}

			}
		}
        return featureList;
    }

	@Override
	public void delete(Filter filter) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Picks the tolerance for SimplifyPreserveTopology from the SRS and the zoom level. A
	 * non-positive SRS, or a zoom above 17, gives 0, which means no simplification. When
	 * GeometryUtils.isLongLat(srs) is true, zoom below 16 gives 0.0001 and zoom from 16 to 17
	 * gives 0.00002; otherwise those ranges give 10 and 2. For example, a projected SRS at zoom
	 * 16.5 gives 2, while zoom 17.5 gives 0.
	 */
	public float getSimplificationFactor(int srs, float zoom) {
		float simplificationFactor = 0.0F;
		if (srs > 0) {
			if (GeometryUtils.isLongLat(srs)) {
				if (zoom < 16) {
					simplificationFactor = 0.0001F;
				} else if (zoom >= 16 && zoom <= 17) {
					simplificationFactor = 0.00002F;
				}
			} else {
				if (zoom < 16) {
					simplificationFactor = 10F;
				} else if (zoom >= 16 && zoom <= 17) {
					simplificationFactor = 2F;
				}
			}
		}

		return simplificationFactor;
	}

	@Override
	public Feature insertAndReturn(Feature feature) {

		throw new UnsupportedOperationException();
	}

	@Override
	public void resetFeature(Feature f) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Feature> search2Share(int srid, Layer layer, Filter filter)
			throws DAOException {
		// A null layer returns an empty list; otherwise this searches in the requested SRID and
		// passes false for includeSymbologyExpression.
		List<Feature> features= new ArrayList<>();
		if (layer == null) {
			return features;
		}
		return search(srid,layer,filter,false);
	}

	@Override
	public Feature searchFieldsByFeature(VectorialLayer vlayer, String loteId, Feature feature) throws DAOException {
		Feature f = null;
		// Returns null if the layer, the loteId, the feature or its id is null; beyond that null
		// check, loteId is not used.
		if (vlayer == null || loteId == null || feature == null || feature.getId() == null) {
			return f;
		}
		jsqlite.Database.internal_init();
		Stmt stmt = null;
		try {
			SpatiaLiteQueryServiceDescriptor serviceDescriptor = (SpatiaLiteQueryServiceDescriptor) vlayer.getSource();
			String sourcePath = FileUtils2.buildFilePath(serviceDescriptor.getDbURL(), "data");
			ConnectionPoolManagerImpl cpm = (ConnectionPoolManagerImpl) ConnectionPoolManagerImpl.getInstance();
			Database db = cpm.getSpatialiteConnection(sourcePath);
			StringBuilder fSt = new StringBuilder("SELECT ")
					.append("\"").append(serviceDescriptor.getPrimaryKey()).append("\"")
					.append(" id, ")
					.append("AsBinary(Transform(CompressGeometry(g.\"").append(geometryColumnName)
					.append("\"),4326)) \"").append(geometryColumnName)
					.append("\", ");
			// Area and length are computed the same way as in headFieldsForQuery, including the
			// exterior-ring length for polygon layers.
			if (vlayer.getVectorialType() == 30) {
				fSt.append(" ").append("round")
						.append("(st_area(Transform(g.\"").append(geometryColumnName)
						.append("\",").append(AppConstants.METRIC_SRID)
						.append(")),2)")
						.append(" area, ").append("round")
						.append("(st_length(st_exteriorring(Transform(g.\"")
						.append(geometryColumnName).append("\",")
						.append(AppConstants.METRIC_SRID)
						.append("))),2) length,");
			} else {
				fSt.append(" ").append("round")
						.append("(st_area(Transform(g.\"")
						.append(geometryColumnName).append("\",")
						.append(AppConstants.METRIC_SRID).append(")),2) area, ")
						.append("round(st_length(Transform(g.\"")
						.append(geometryColumnName).append("\",")
						.append(AppConstants.METRIC_SRID)
						.append(")),2) "+" length,");
			}

			// Only the picture label expression is added, so the decoded feature has no symbology
			// and is labelled with its id.
			if (vlayer.getLabelPictureExpression() != null) {
				fSt.append(vlayer.getLabelPictureExpression() + " picturelabelExpression,");
			}

			fSt.append("*");
			fSt.append(" FROM (" + serviceDescriptor.getQuery() + ") g");

			// The primary key value is bound as a string parameter rather than written into the
			// SQL text.
			fSt.append(" WHERE ").append("\"").append(serviceDescriptor.getPrimaryKey()).append("\"").append(" = ");
			fSt.append("?");

			String sql = fSt.toString();
			stmt = db.prepare(sql);
			stmt.bind(1, String.valueOf(feature.getId()));

			List<Feature> features = decodeStmt(vlayer, stmt);
			if (features != null && features.size() > 0) {
				// Only the first decoded row is returned; null means nothing matched.
				f = features.get(0);
			}
		} catch (Exception e) {
			LOGGER.warn("No se han podido leer los datos vectoriales de la capa " + vlayer.getId());
			throw new DAOException(e);
		} finally {

			SQLiteUtils.closeStmt(stmt);
		}
		return f;
	}

	@Override
	public List<Feature> searchOverlaps(Feature feature) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateGeometry(Feature feature) {
		throw new UnsupportedOperationException();
	}
}
