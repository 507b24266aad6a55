/*
 * Loads the features of a vectorial layer that fall in the current view and spreads the read
 * across several SQLite databases. For each database name in dbs, it builds one SpatiaLite query.
 * The query preselects rows from the index table by bounding box and clips each geometry to a
 * buffered view rectangle. It then simplifies the result, reprojects it to 4326 and returns it as
 * WKB, along with the optional symbology and label expressions. The results from all databases are
 * concatenated into the layer's feature list. A database that fails is logged and skipped, and the
 * zoom level picks the buffer sizes.
 */
package es.vellanor.ita.crtdrd.client.dao.impl;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;

import app.listeners.AppConstants;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

import jsqlite.Database;
import jsqlite.Stmt;

public class DefaultLargeMultiSqliteDAO extends DefaultMultiSqliteDAO {


    /**
     * Holds the buffer last chosen by navigate and is overwritten on each call. Each query branch
     * either sets it just before use or uses a literal, so its starting 0.0 never reaches the SQL.
     */
    private double NAVIGATION_BUFFER = 0.0;

    @Override
    public void navigate(final VectorialLayer vectorialLayer, final Filter _filter) {
        // With a null layer or filter the call returns without touching the layer's features.
        if (vectorialLayer == null || _filter == null) return;
        // Features are emptied first, so if every database fails the layer ends with an empty
        // list.
        vectorialLayer.setFeatures(new ArrayList<Feature>());
        List<Feature> result = new ArrayList<Feature>();

        // A filter that is not a NavigationFilter throws here, outside the per-database try.
        NavigationFilter filter = (NavigationFilter) _filter;
        // Forces 4326 so the corner points built in the FROM clause are read as 4326 before they
        // are transformed to the layer SRS.
        filter.setSrs(4326);
        SpatiaLiteServiceDescriptor source = (SpatiaLiteServiceDescriptor) vectorialLayer
                .getSource();
        registerFields(source);

        findDBs(source);

        // Declared outside the loop so the finally block can close whatever statement this
        // iteration prepared.
        Stmt stmt = null;
        for (String nombreBd : dbs) {
            try {
                List<String> attributes = new ArrayList<>();
                attributes.add("id");
                attributes.add(geometryColumnName);
                attributes.add("AREA");
                attributes.add("LENGTH");
                attributes.add("symbologyExpression");
                attributes.add("labelExpression");
                attributes.add("labelSymbologyExpression");
                // The database name is resolved under "data", and its connection comes from the
                // shared pool.
                String dataDb = FileUtils2.buildFilePath(nombreBd, "data");
                Database database = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(dataDb);
                String symbId = vectorialLayer.getSymbId();
                String symbologyExpression = vectorialLayer.getSymbologyExpression();
                String labelExpression = vectorialLayer.getLabelExpression();
                String labelSymbologyExpression = vectorialLayer.getLabelSymbologyExpression();
                Envelope aoi = new Envelope();
                // JTS Envelope.init takes x1, x2, y1, y2, so the bounds are passed in that order.
                aoi.init(filter.getMinx(), filter.getMaxx(), filter.getMiny(), filter.getMaxy());

                GeometryFactory gf = new GeometryFactory();
                // ZOOM_LEVEL_PARAMETER must be present and a Float; otherwise the cast or unboxing
                // throws, and that database is logged and skipped.
                float zoom = (Float) _filter.getParameters().get("ZOOM_LEVEL_PARAMETER");
                getSimplificationFactor(vectorialLayer.getSrs(), zoom);
                //creamos el select con los atributos indicados
                StringBuilder sb = new StringBuilder();
                // Opens the SELECT with the quoted primary key aliased as id. It then opens the
                // nested geometry call, whose second ST_Intersection argument is appended by the
                // zoom branches below.
                sb.append("SELECT ").append("\"").append(getPrimaryKeyName()).append("\"").append(" id, ")
                        .append("AsBinary(Transform(SimplifyPreserveTopology(ST_Intersection(\"")
                        .append(geometryColumnName).append("\",").toString();
                StringBuilder c = new StringBuilder(sb);

                // The view rectangle is buffered in 4326 units, so degrees, and then transformed
                // to 25830. Above zoom 15 the buffer is 0.00005, from above 10 up to 15 it is
                // 0.001, and at 10 or below it is 0.01. For example, zoom 12 uses 0.001.
                if (zoom > 15) {
                    c.append("Transform(St_Buffer(ST_PolygonFromText('" + gf.toGeometry(aoi) +
                            "',4326) ," + 0.00005 + " ),25830)), " + getSimplificationFactor(vectorialLayer.getSrs(), zoom) + "),4326)) \"" + geometryColumnName + "\", ");
                } else if (zoom <= 15 && zoom > 10) {
                    NAVIGATION_BUFFER = 0.001;
                    c.append("Transform(St_Buffer(ST_PolygonFromText('" + gf.toGeometry(aoi) +
                            "',4326) ," + NAVIGATION_BUFFER + " ),25830)), " + getSimplificationFactor(vectorialLayer.getSrs(), zoom) + "),4326)) \"" + geometryColumnName + "\", ");
                } else if (zoom <= 10) {
                    NAVIGATION_BUFFER = 0.01;
                    c.append("Transform(St_Buffer(ST_PolygonFromText('" + gf.toGeometry(aoi) +
                            "',4326) ," + NAVIGATION_BUFFER + " ),25830)), " + getSimplificationFactor(vectorialLayer.getSrs(), zoom) + "),4326)) \"" + geometryColumnName + "\", ");
                }

                // Area and length are constant zero placeholders, not measured values.
                c.append(" 0 area, 0 length,");

                // the symbology's expression takes precedence over the layer's own one
                String symbologiesExpression = getSymbologyExpression(vectorialLayer.getSymbologies(), symbId);
                // Expressions are spliced in as raw SQL and aliased so the decoder can find them
                // by column name.
                if (symbologiesExpression != null) {
                    c.append(symbologiesExpression + " symbologyExpression,");
                } else if (symbologyExpression != null) {
                    c.append(symbologyExpression + " symbologyExpression,");
                }

                // An empty label expression is skipped like a null one, while
                // labelSymbologyExpression is only checked for null.
                if (labelExpression != null && !"".equals(labelExpression)) {
                    c.append(labelExpression + " labelExpression,");
                }
                if (labelSymbologyExpression != null) {
                    c.append(labelSymbologyExpression + " " + "labelSymbologyExpression" + ",");
                }

                // Every column appended above ends with a comma, and "0 length," is always
                // present, so the length cut below always removes exactly one trailing comma.
                StringBuilder sbfrom = new StringBuilder();
                //quitar la coma al final del select
                c.setLength(c.length() - 1);
                // creamos el from con el indice espacial
                sbfrom.append(" FROM ").append("\"").append(source.getDataTable()).append("\" r")
                        .append(", (SELECT Transform(MakePoint(")
                        .append(filter.getMinx()).append(",").append(filter.getMiny()).append(",")
                        .append(filter.getSrs()).append("),").append(vectorialLayer.getSrs())
                        .append(") a,  Transform(MakePoint(").append(filter.getMaxx()).append(",")
                        .append(filter.getMaxy()).append(",").append(filter.getSrs()).append("),")
                        .append(vectorialLayer.getSrs())
                        .append(") b ) e, (SELECT Transform(St_Buffer(ST_PolygonFromText('").append(gf.toGeometry(aoi))
                        .append("',4326),").toString();
                // Closes the e1 subquery with the buffer for geometry2: 0.0001 from above 10 up to
                // 15, 0.01 at 10 or below, and 0.00005 otherwise. The subqueries e and e1 each
                // yield one row, so joining them does not multiply the rows of r.
                String opcionalesFilter;

                opcionalesFilter = "";
                if (zoom <= 15 && zoom > 10) {
                    NAVIGATION_BUFFER = 0.0001;
                    opcionalesFilter = NAVIGATION_BUFFER+ "), 25830) geometry2) e1 ";
                    c.append(sbfrom).append(opcionalesFilter);
                } else if (zoom <= 10) {
                    NAVIGATION_BUFFER = 0.01;
                    opcionalesFilter = NAVIGATION_BUFFER+ "), 25830) geometry2) e1 ";
                    c.append(sbfrom).append(opcionalesFilter);
                } else {
                    opcionalesFilter = 0.00005+ "), 25830) geometry2) e1 ";
                    c.append(sbfrom).append(opcionalesFilter);
                }
                // Rows are kept when their index bounding box strictly overlaps the box from e.a
                // (min corner) to e.b (max corner) in the layer SRS. Boxes that only touch the
                // view edge are dropped, as are empty geometries.
                c.append(" WHERE r.ROWID IN ").append(" (SELECT pkid FROM \"")
                        .append(source.getIndexTable())
                        .append("\" WHERE xmax > st_x(e.a) ").append(" AND xmin   < st_x(e.b) ")
                        .append(" AND ymax   > st_y(e.a) ").append(" AND ymin   < st_y(e.b)) ")
                        .append(" AND st_isempty(\"" + geometryColumnName + "\")=0 ");
                // Extra layer conditions are added after the spatial ones and before LIMIT.
                addDefinitionQuery(c, vectorialLayer);
                // The limit applies per database, so three databases with a limit of 500 can
                // return up to 1500 features in total.
                if (AppConstants.MAX_RECORDS > 0) {
                    c.append(" LIMIT " + AppConstants.MAX_RECORDS);
                }

                String sqlQuery = c.toString();
                stmt = database.prepare(sqlQuery);
                List<Feature> partial = decodeStmt(vectorialLayer, stmt);
                // A null or empty result from one database adds nothing.
                if (partial != null && partial.size() > 0) {
                    result.addAll(partial);
                }
            } catch (Exception e) {
                // The failure is logged with the layer id, and the loop moves on to the next
                // database.
                DefaultMultiSqliteDAO.LOGGER.warn(
                        "No se han podido leer los datos vectoriales de la capa " + vectorialLayer.getId(), e);
            } finally {
                SQLiteUtils.closeStmt(stmt);
            }
        }
        // The combined list from all databases replaces the layer's features in one step.
        vectorialLayer.setFeatures(result);
    }
}
