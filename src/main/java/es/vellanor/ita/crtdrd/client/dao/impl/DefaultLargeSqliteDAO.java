/*
 * Loads into a vector layer only the SpatiaLite features that fall inside the user's current view.
 * It builds a single SQL statement that uses the layer's spatial index table to preselect rows by
 * bounding box, then clips and simplifies each geometry to a buffered view extent. The buffer size
 * depends on the zoom level. The rows are decoded into features and replace the layer's previous
 * feature list.
 */
package es.vellanor.ita.crtdrd.client.dao.impl;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.AbstractDAO;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;
import app.listeners.AppConstants;

import java.util.ArrayList;
import java.util.List;

import jsqlite.Database;
import jsqlite.Stmt;

/**
 * Implementación del DAO para capas SpatiaLite de gran tamaño.
 * Usa la tabla de índice espacial de la capa para seleccionar los registros
 * y carga en memoria solo los polígonos correspondientes a la vista actual del usuario.
 */
public class DefaultLargeSqliteDAO extends DefaultSqliteDAO {
    
	/**
	 * Holds the last buffer distance chosen by navigate for zoom levels of 15 or below. The
	 * zoom-above-15 path writes the literal 0.00005 into the query and leaves this field
	 * unchanged.
	 */
	private double NAVIGATION_BUFFER = 0.0;

	/**
	 * Expects a NavigationFilter whose parameters contain a Float under ZOOM_LEVEL_PARAMETER. Any
	 * exception inside the try block, including a failed cast, is logged and leaves the layer with
	 * an empty feature list.
	 */
	@Override
	public void navigate(VectorialLayer layer, Filter filter) {
		if (layer != null && filter != null) {
			// Empties the layer first, so callers never see the previous view's features while the
			// query runs or after it fails.
			layer.setFeatures(new ArrayList<Feature>());
			List<Feature> features = new ArrayList<Feature>();


			Stmt stmt = null;
			Database spatialite = null;
			Database.internal_init();
			NavigationFilter navigationFilter = (NavigationFilter) filter;
			// Forces the view coordinates to be read as WGS84, which matches the 4326 used in
			// every ST_PolygonFromText and MakePoint below.
			navigationFilter.setSrs(4326);
			SpatiaLiteServiceDescriptor spatialiteServiceDescriptor = (SpatiaLiteServiceDescriptor) layer.getSource();
			registerFields(spatialiteServiceDescriptor);
			try {

				List<String> extraCols = new ArrayList<String>();
				extraCols.add("id");
				extraCols.add(geometryColumnName);
				extraCols.add("AREA");
				extraCols.add("LENGTH");
				extraCols.add("symbologyExpression");
				extraCols.add("labelExpression");
				extraCols.add("labelSymbologyExpression");
				// Tabla de datos
				String path = FileUtils2.buildFilePath(spatialiteServiceDescriptor.getDbURL(), "data");
				
				spatialite = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(path);
				
				String sql = layer.getSymbId();
				String symbologyExpression = layer.getSymbologyExpression();
				String labelExpression = layer.getLabelExpression();
				String labelSymbologyExpression = layer.getLabelSymbologyExpression();
				
				// Zoom actual
				float zoomLevel = (Float) filter.getParameters().get("ZOOM_LEVEL_PARAMETER");
				Envelope extent = new Envelope();
				// Envelope.init takes x1, x2, y1, y2 rather than minx, miny, maxx, maxy, hence the
				// argument order.
				extent.init(navigationFilter.getMinx(), navigationFilter.getMaxx(), navigationFilter.getMiny(), navigationFilter.getMaxy());
				GeometryFactory gf = new GeometryFactory();
				// Each geometry is intersected with the buffered extent in 25830, simplified by
				// the zoom-dependent factor, and transformed back to 4326 as WKB.
				StringBuilder query = new StringBuilder("SELECT \"" + getPrimaryKeyName()
						+ "\" id, AsBinary(Transform(SimplifyPreserveTopology(ST_Intersection(\""
						+ geometryColumnName + "\",");

				// Aplicar intersección con el extent y particularizar para cada nivel de zoom *************************************
				if (zoomLevel > 15) {
					// Buffer distances are in degrees because they are applied before the
					// transform to 25830. For example, zoom 15.5 uses 0.00005, zoom 12 uses 0.001
					// and zoom 10 uses 0.01.
					query.append("Transform(St_Buffer(ST_PolygonFromText('" + gf.toGeometry(extent)
							+ "',4326) ," + 0.00005 + " ),25830)), "
							+ getSimplificationFactor(layer.getSrs(), zoomLevel) + "),4326)) \""
							+ geometryColumnName + "\", ");
				} else if (zoomLevel <= 15 && zoomLevel > 10) {
					NAVIGATION_BUFFER = 0.0010000;

					query.append("Transform(St_Buffer(ST_PolygonFromText('" + gf.toGeometry(extent)
							+ "',4326) ," + NAVIGATION_BUFFER + " ),25830)), "
							+ getSimplificationFactor(layer.getSrs(), zoomLevel) + "),4326)) \""
							+ geometryColumnName + "\", ");
				} else if (zoomLevel <= 10) {
					NAVIGATION_BUFFER = 0.0100000;

					query.append("Transform(St_Buffer(ST_PolygonFromText('" + gf.toGeometry(extent)
							+ "',4326) ," + NAVIGATION_BUFFER + " ),25830)), "
							+ getSimplificationFactor(layer.getSrs(), zoomLevel) + "),4326)) \""
							+ geometryColumnName + "\", ");
				}
				// Area and length are returned as constant zeros, so these columns carry no
				// measured values.
				query.append(" 0 area,  0 length,");

				// A style field derived from the layer's symbologies takes precedence over the
				// layer's own symbology expression. If neither exists, no symbology column is
				// selected.
				String symbologyStyleField = getSymbologyExpression(layer.getSymbologies(), sql);
				if (symbologyStyleField != null) {
					query.append(symbologyStyleField.concat(" symbologyExpression,"));
				}else if (symbologyExpression !=  null){
					query.append(symbologyExpression.concat(" symbologyExpression,"));
				}
				//Añadir la expresión de etiquetado y símbolo etiquetado si la capa tiene etiquetas
				if (labelExpression != null && !"".equals(labelExpression)) {
					query.append(labelExpression.concat(" labelExpression,"));
				}
				if (labelSymbologyExpression != null) {
					query.append(labelSymbologyExpression.concat(" labelSymbologyExpression,"));
				}
				// Quitar la última coma
				query.deleteCharAt(query.length() - 1);
				// Subquery e holds the view's lower-left (a) and upper-right (b) corners
				// transformed into the layer SRS for the index test. Subquery e1 holds the
				// buffered extent polygon used for the exact intersection test.
				query.append(" FROM \"" + spatialiteServiceDescriptor.getDataTable()
						+ "\" r, (SELECT " + "Transform(MakePoint(" + navigationFilter.getMinx()
						+ "," + navigationFilter.getMiny() + "," + navigationFilter.getSrs() + "),"
						+ layer.getSrs() + ") a,  " + "Transform(MakePoint("
						+ navigationFilter.getMaxx() + "," + navigationFilter.getMaxy() + ","
						+ navigationFilter.getSrs() + ")," + layer.getSrs()
						+ ") b ) e,  (SELECT Transform(St_Buffer(ST_PolygonFromText('" + gf.toGeometry(extent)
						+ "',4326)," );
				
				// Uses the same zoom thresholds and distances as the SELECT clause, so the
				// filtering polygon matches the clipping polygon.
				if (zoomLevel <= 15 && zoomLevel > 10) {
					NAVIGATION_BUFFER = 0.0010000;
					query.append(NAVIGATION_BUFFER + "), 25830) " + "geometry2) e1 ");
				}else if (zoomLevel <= 10) {
					NAVIGATION_BUFFER = 0.01;
					query.append(NAVIGATION_BUFFER + "), 25830) " + "geometry2) e1 ");
				}else{
				query.append(0.00005 + "), 25830) " + "geometry2) e1 ");
				}
				// The index table gives a cheap bounding-box prefilter using strict inequalities.
				// Rows that pass it must also have a non-empty geometry that intersects the
				// buffered extent.
				query.append( " WHERE r.ROWID IN  " + "(SELECT pkid FROM \""
						+ spatialiteServiceDescriptor.getIndexTable()
						+ "\" WHERE xmax > st_x(e.a)  " + "AND xmin   < st_x(e.b)  "
						+ "AND ymax   > st_y(e.a)  " + "AND ymin   < st_y(e.b)) " + " AND st_isempty(\""
						+ geometryColumnName + "\")=0 " + " AND st_intersects(r.\""
						+ geometryColumnName + "\"," + " e1.geometry2)");
				// Appends the layer's definition query conditions after the spatial ones.
				addDefinitionQuery(query, layer);
				// Límite de filas
				if (AppConstants.maxRows > 0) {
					query.append(" LIMIT " + AppConstants.maxRows);
				}
				AbstractDAO.LOGGER.error(query);
				// Preparar la sentencia
				stmt = spatialite.prepare(query.toString());
				// The statement has no bind parameters, so it is decoded directly.
				List<Feature> layerFeatures = decodeStmt(layer, stmt);

				if (layerFeatures != null && layerFeatures.size() > 0) {
					features.addAll(layerFeatures);
				}
			} catch (Exception e) {
				// The exception is logged as a warning instead of being rethrown, so navigation
				// continues with no features for this layer.
				AbstractDAO.LOGGER.warn("No se han podido leer los datos vectoriales de la capa "
						+ layer.getId(), e);
			} finally {
				// Only the statement is closed here; the connection obtained from the pool manager
				// is left open.
				SQLiteUtils.closeStmt(stmt);
			}

			// Runs on both success and failure, so the layer always ends with a list, which is
			// empty if the query failed.
			layer.setFeatures(features);
		}
	}

}
