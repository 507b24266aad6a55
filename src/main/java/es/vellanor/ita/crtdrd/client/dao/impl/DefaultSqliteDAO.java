/*
 * Reads and writes features of SpatiaLite vector layers kept in a "data" database file. SQL
 * strings return geometry as WKB reprojected to 4326, with area and length measured in
 * AppConstants.targetSrs. Most read and write operations share one order: Database.internal_init,
 * then registerFields on the layer's source before anything reads sqliteFields, then resolving the
 * database path, taking a pooled connection, building SQL and binding or decoding a statement.
 * Writes pass through establishDefaultFields, which fills automatic columns, and through
 * castGeometryForQuery, which turns a JTS geometry into a WKT constructor carrying the layer SRID.
 * Collection variants loop over the single-feature calls and log failures instead of throwing.
 */
package es.vellanor.ita.crtdrd.client.dao.impl;

import android.location.Location;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.client.dao.source.SQLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.AbstractModelo;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;

import app.geom.GeometryUtils;
import app.listeners.AppConstants;
import app.listeners.MapActivity;
import app.query.ShareSearcher;
import app.result.ImportHolder;
import app.schema.ColumnDef;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jsqlite.Database;
import jsqlite.Stmt;

import org.apache.commons.lang.StringUtils;

public class DefaultSqliteDAO extends AbstractSpatialiteDAO implements OverlapFeatureDAO, ShareSearcher{

    /**
     * Builds the SELECT column list shared by search and searchOverlaps. It returns the primary
     * key as id, then the geometry as 4326 WKB under the geometry column's own name, then area and
     * length rounded to two decimals, then the optional expressions, then finalfields. Each
     * optional part ends in a comma, so finalfields must be non-empty or the list ends in a
     * dangling comma before FROM. With finalfields "*" and no expressions, the result ends in "...
     * length, * ".
     */
    private String headFieldsForQuery(VectorialLayer vectorialLayer, String finalfields){
        String symbologyExpression = vectorialLayer.getSymbId();
        String exp = vectorialLayer.getSymbologyExpression();
        String labelExp = vectorialLayer.getLabelExpression();
        String labelSymbologyExp = vectorialLayer.getLabelSymbologyExpression();
        String labelPictureExp = vectorialLayer.getLabelPictureExpression();

        // The geometry alias reuses the column name, so the decoder sees the transformed WKB under
        // the same name the table uses.
        String headFields = "SELECT \"" + getPrimaryKeyName() + "\" id, AsBinary(Transform(CompressGeometry(\""
            + geometryColumnName + "\"),4326)) \"";

        headFields = new StringBuilder(headFields).append(geometryColumnName)
            .append("\", ")
                .toString();
        // 30: capa de polígonos, la longitud es la de su anillo exterior
        if (vectorialLayer.getVectorialType() == 30)
            headFields = new StringBuilder().append(headFields).append(" round(st_area(Transform(\"")
                    .append(geometryColumnName)
                    .append("\",")
                    .append(AppConstants.targetSrs)
                    .append(")),2) area, ")
                .append(" round(st_length(st_exteriorring(Transform(\"")
                    .append(geometryColumnName)
                    .append("\",")
                    .append(AppConstants.targetSrs)
                    .append("))),2) length,")
                .toString();
        else
            headFields = new StringBuilder().append(headFields).append(" round(st_area(Transform(\"")
                    .append(geometryColumnName)
                    .append("\",")
                    .append(AppConstants.targetSrs)
                    .append(")),2) area, ")
                .append(" round(st_length(Transform(\"")
                    .append(geometryColumnName)
                    .append("\",")
                    .append(AppConstants.targetSrs)
                    .append(")),2) length,")
                .toString();

        // The symbology resolved from the layer's symbologies and symbId takes precedence. The
        // plain symbology expression is used only when that yields null, so at most one column is
        // aliased symbologyExpression.
        String symbologyExpressionAux = this.getSymbologyExpression(vectorialLayer.getSymbologies(), symbologyExpression);
        if (symbologyExpressionAux != null)
            headFields = headFields + symbologyExpressionAux + " symbologyExpression,";
        else if (exp != null)
            headFields = headFields + exp + " symbologyExpression,";

        // The label expression is skipped when null or empty. The label symbology and picture
        // expressions below are skipped only when null.
        if (labelExp != null && !"".equals(labelExp))
            headFields = headFields + labelExp + " labelExpression,";

        if (labelSymbologyExp != null)
            headFields = headFields + labelSymbologyExp + " labelSymbologyExpression,";

        if (labelPictureExp != null)
            headFields = headFields + labelPictureExp + " picturelabelExpression,";

        return headFields + " " + finalfields + " ";
    }

    /**
     * Binds each value as text to placeholders 1..n in list order, runs a single step and
     * finalizes the statement even when binding or stepping throws. The list must match the SQL's
     * placeholders in both count and order. An empty list runs the statement with nothing bound.
     */
    private void execWithParameters(Database conn, String sql, List<String> values) throws jsqlite.Exception {
        Stmt st = conn.prepare(sql);
        try {
            for (int i = 0; i < values.size(); i++) {
                st.bind(i + 1, values.get(i));
            }
            st.step();
        } finally {
            SQLiteUtils.closeStmt(st);
        }
    }

    /**
     * Matches the column name against the list, ignoring case. Returns false for a null column and
     * for a null or empty list.
     */
    private boolean isFieldReserved(ColumnDef column, List<String> list){
        boolean results = false;
        if (column != null && list != null && list.size() != 0){
            for (String item : list) {
                if (item.equalsIgnoreCase(column.name)) {
                    results = true;
                    break;
                }
            }
        }
        return results;
    }

    /**
     * Prepares a feature's data before it is written. When the feature has no fields, it creates
     * one empty field per table column. It then appends any automatic column the table has but the
     * feature lacks, and finally assigns values to those automatic fields. It may replace the
     * feature's FeatureData array, so callers must read getDataFields again afterwards.
     */
    public void  establishDefaultFields(Feature feature){
        // A feature without geometry is left untouched, so it gets no uuid, timestamps, user or
        // location.
        if (feature == null || feature.getGeometry() == null) {
            return;
        }
        if (feature.getData() == null)
            feature.setData(new FeatureData());
        if (feature.getData().getDataFields() == null){
            // registerFields must run before sqliteFields is read just below. The source cast
            // fails for sources that are not SQLiteServiceDescriptor.
            registerFields((SQLiteServiceDescriptor) feature.getLayer().getSource());
            List<DataField> datafields = new ArrayList<DataField>();
            // Each column gets a field that carries only its name. Fields the loop below does not
            // fill keep a null value, and insertAndReturn leaves null-valued fields out of the
            // INSERT.
            for (ColumnDef field: sqliteFields) {
                final DataField fld = new DataField();
                fld.setFieldName(field.name);
                datafields.add(fld);
            }
            final DataField[] datafieldsArray =
                datafields.toArray(new DataField[datafields.size()]);
            feature.getData().setDataFields(datafieldsArray);
        }

        // Distinción de los campos obligatorios para el insert.
        List<DataField> dataFieldsList = new ArrayList<DataField>(Arrays.asList(feature.getData().getDataFields()));
        // Each block adds a field only if the table has that column, matched without regard to
        // case, and the feature has no field of that name. This avoids duplicates and never adds a
        // column the table lacks. For example, a table with c_uuid and f_creacion and a feature
        // holding only c_uuid gains just f_creacion.
        if (hasUUIDField(sqliteFields) && !hasUUIDField(feature.getData().getDataFields())){
            DataField fld = new DataField();
            fld.setFieldName("c_uuid");
            dataFieldsList.add(fld);
        }

        if (hasField(sqliteFields, "f_actuacion") && !hasField(feature.getData().getDataFields(), "f_actuacion")){
            DataField fld = new DataField();
            fld.setFieldName("f_actuacion");
            dataFieldsList.add(fld);
        }
        if (hasField(sqliteFields, "updateDate") && !hasField(feature.getData().getDataFields(), "updateDate")){
            DataField fld = new DataField();
            fld.setFieldName("updateDate");
            dataFieldsList.add(fld);
        }

        if (hasField(sqliteFields, "f_creacion") && !hasField(feature.getData().getDataFields(), "f_creacion")){
            DataField fld = new DataField();
            fld.setFieldName("f_creacion");
            dataFieldsList.add(fld);
        }
        if (hasField(sqliteFields, "creationDate") && !hasField(feature.getData().getDataFields(), "creationDate")){
            DataField fld = new DataField();
            fld.setFieldName("creationDate");
            dataFieldsList.add(fld);
        }

        if (hasField(sqliteFields, "username") && !hasField(feature.getData().getDataFields(), "username")){
            DataField fld = new DataField();
            fld.setFieldName("username");
            dataFieldsList.add(fld);
        }
        if (hasField(sqliteFields, "c_usuario") && !hasField(feature.getData().getDataFields(), "c_usuario")){
            DataField fld = new DataField();
            fld.setFieldName("c_usuario");
            dataFieldsList.add(fld);
        }

        if (hasField(sqliteFields, "latitude") && !hasField(feature.getData().getDataFields(), "latitude")){
            DataField fld = new DataField();
            fld.setFieldName("latitude");
            dataFieldsList.add(fld);
        }
        if (hasField(sqliteFields, "longitude") && !hasField(feature.getData().getDataFields(), "longitude")){
            DataField fld = new DataField();
            fld.setFieldName("longitude");
            dataFieldsList.add(fld);
        }
        if (hasField(sqliteFields, "x_latitud") && !hasField(feature.getData().getDataFields(), "x_latitud")){
            DataField fld = new DataField();
            fld.setFieldName("x_latitud");
            dataFieldsList.add(fld);
        }


        if (hasField(sqliteFields, "x_longitud") && !hasField(feature.getData().getDataFields(), "x_longitud")){
            DataField fld = new DataField();
            fld.setFieldName("x_longitud");
            dataFieldsList.add(fld);
        }

        // The array is rebuilt so that the value loop below also covers the fields just appended.
        final DataField[] datafieldsArray =
            dataFieldsList.toArray(new DataField[dataFieldsList.size()]);
        feature.getData().setDataFields(datafieldsArray);
        if (feature.getData().getDataFields() != null)
            for (DataField datafield : feature.getData().getDataFields()) {
                if (datafield != null) {
                    String fieldValue = null;
                    // c_refrec comes from a lookup at the geometry's centroid. A null or empty
                    // result leaves the current value as it is, while a found value overwrites
                    // whatever the field held.
                    if ("c_refrec".equalsIgnoreCase(datafield.getFieldName())) {
                        fieldValue = findRefRec(feature);
                        if (StringUtils.isNotEmpty(fieldValue)) {

                        } else {
                            continue;
                        }
                    } else if ("c_uuid".equalsIgnoreCase(datafield.getFieldName())) {
                        // Set c_uuid if is blank
                        if (datafield.getFieldValue() == null) {
                            // An existing uuid is kept because continue skips the setFieldValue
                            // call, so updates keep a row's identity.
                            fieldValue = UUID.randomUUID().toString();
                        } else {
                            continue;
                        }
                    }else if ("f_creacion".equalsIgnoreCase(datafield.getFieldName()) ||
                        "creationDate".equalsIgnoreCase(datafield.getFieldName())) {
                        // Set creation date if is blank
                        if (datafield.getFieldValue() == null) {
                            // Creation timestamps are whole seconds since the epoch, stored as a
                            // decimal string; 12,345 ms becomes "12". They are set only when the
                            // field is still null.
                            Date now = new Date();
                            Long value = now.getTime() / 1000;
                            fieldValue = String.valueOf(value);
                        } else {
                            continue;
                        }
                    }
                    else if ("f_actuacion".equalsIgnoreCase(datafield.getFieldName()) ||
                        "updateDate".equalsIgnoreCase(datafield.getFieldName())) {
                        // Update timestamps are overwritten on every pass, unlike the creation
                        // ones above.
                        Date now = new Date();
                        Long value = now.getTime() / 1000;
                        fieldValue = String.valueOf(value);
                    }
                    else if ("username".equalsIgnoreCase(datafield.getFieldName()) ||
                        "c_usuario".equalsIgnoreCase(datafield.getFieldName())) {

                        // The fully qualified name avoids a clash with java.lang.SecurityManager,
                        // which is imported implicitly. Without a security context the user
                        // becomes the literal "default".
                        final ImportHolder securityContext = es.vellanor.ita.crtcyl.client.security.SecurityManager
                            .getInstance()
                            .getSecurityContext();
                        if (securityContext != null) {
                            fieldValue = securityContext.state.getId();
                        } else {
                            fieldValue = "default";
                        }
                    }
                    else if ("latitude".equalsIgnoreCase(datafield.getFieldName()) ||
                        "x_latitud".equalsIgnoreCase(datafield.getFieldName())) {
                        // Reads the map's last known position through the static
                        // MapActivity.instance, which must be set. With no location the field
                        // keeps its value, and a null value keeps it out of an insert.
                        Location currentLocation = MapActivity.instance.mapFragment.currentLocation;
                        if (currentLocation == null)
                            continue;
                        fieldValue = String.valueOf(currentLocation.getLatitude());
                    }
                    else if ("longitude".equalsIgnoreCase(datafield.getFieldName()) ||
                        "x_longitud".equalsIgnoreCase(datafield.getFieldName())) {
                        Location currentLocation = MapActivity.instance.mapFragment.currentLocation;
                        if (currentLocation == null)
                            continue;
                        fieldValue = String.valueOf(currentLocation.getLongitude());
                    }
                    else {
                        // Every field that is not automatic keeps its current value.
                        continue;
                    }

                    datafield.setFieldValue(fieldValue);
                }
            }
    }

    /**
     * These list-based checks test the table's registered columns, while the DataField[] overloads
     * further down test a feature's fields.
     */
    public boolean hasCRefField(List<ColumnDef> fields) {
        boolean results = hasField(fields, "c_refrec");

        return results;
    }

    /**
     * Compares names without regard to case and returns false for a null list. fieldName must not
     * be null, because equalsIgnoreCase is called on it.
     */
    public boolean hasField(List<ColumnDef> fields, String fieldName) {
        boolean results = false;
        if (fields != null) {
            for (ColumnDef allColums : fields) {
                if (fieldName.equalsIgnoreCase(allColums.name)) {
                    results = true;
                    break;
                }
            }
        }
        return results;
    }

    public boolean hasUUIDField(List<ColumnDef> fields) {
        boolean results = hasField(fields, "c_uuid");

        return results;
    }

    public boolean hasfActuacionField(List<ColumnDef> fields) {
        boolean results = hasField(fields, "f_actuacion");

        return results;
    }

    /**
     * The returned feature is discarded. The id that insertAndReturn sets stays on the caller's
     * object.
     */
    @Override
    public void insert(Feature feature)
        throws DAOException {
        insertAndReturn(feature);

    }

    /**
     * The single-feature insertOrUpdate variants are not supported, and the collection versions
     * below call them.
     */
    @Override
    public void insertOrUpdate(final Feature feature){
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertOrUpdateById(final Feature feature){
        throw new UnsupportedOperationException();
    }

    /**
     * Rewrites a feature's attributes and geometry in the row whose primary key equals the
     * feature's id. A null feature, layer or data makes it return quietly without writing.
     */
    @Override
    public void update(final Feature feature)
        throws DAOException {
        if (feature == null || feature.getLayer() == null || feature.getData() == null) {
            return;
        }
        Database.internal_init();
        try {
            // A source that is not a SpatiaLiteServiceDescriptor throws ClassCastException here,
            // which the catch below wraps in DAOException.
            final SQLiteServiceDescriptor sqliteServiceDescriptor =
                (SpatiaLiteServiceDescriptor) feature.getLayer().getSource();
            registerFields(sqliteServiceDescriptor);
            if (sqliteServiceDescriptor == null) {
                return;
            }
            final String dataDbPath = es.vellanor.ita.crtcyl.util.FileUtils2.buildFilePath(
                sqliteServiceDescriptor.getDbURL(), "data");
            // Defaults are filled before the SET clause is built, so the automatic columns are
            // included in it.
            establishDefaultFields(feature);
            final Database conn = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(
                dataDbPath);
            String sql = "update \"" + sqliteServiceDescriptor.getDataTable() + "\" set ";
            final FeatureData entityData = feature.getData();
            // Se actualiza el campo fActuacion
            updateFActuacion(entityData);
            final String updateSets = getUpdateSets(entityData);
            if (updateSets != null) {
                sql = sql + updateSets;
            }
            // The geometry is written as in insert: WKT in the layer's SRID, cast to the column's
            // multi type.
            sql += ", \"" + geometryColumnName + "\"=" + castGeometryForQuery(feature.getGeometry(), getSrid(feature.getLayer()));

            // The id is the only bound parameter. Arrays.asList yields a one-element list that
            // fills the single placeholder.
            sql += " WHERE \"" + getPrimaryKeyName() + "\"=?;";

            execWithParameters(conn, sql, Arrays.asList(feature.getId()));
        } catch (final Exception e) {
            LOGGER.error("No se han podido escribir los datos de la feature", e);
            throw new DAOException(e);
        }

    }

    @Override
    public void updateData(final Feature feature) throws DAOException {
        if (feature == null || feature.getLayer() == null || feature.getData() == null) {
            return;
        }
        Database.internal_init();
        try {
            final SQLiteServiceDescriptor sqliteServiceDescriptor =
                (SpatiaLiteServiceDescriptor) feature.getLayer().getSource();
            registerFields(sqliteServiceDescriptor);
            if (sqliteServiceDescriptor == null) {
                return;
            }
            final String dataDbPath = es.vellanor.ita.crtcyl.util.FileUtils2.buildFilePath(
                sqliteServiceDescriptor.getDbURL(), "data");
            // The read-back geometry replaces whatever the caller's feature held. A missing row
            // makes featureCoor null, and the resulting NullPointerException surfaces as
            // DAOException.
            final Feature featureCoor = queryUntransformedFeature(feature.getLayer(), feature);
            feature.setGeometry(featureCoor.getGeometry());
            establishDefaultFields(feature);
            final Database conn = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(
                dataDbPath);
            String sql = "update \"" + sqliteServiceDescriptor.getDataTable() + "\" set ";
            final FeatureData entityData = feature.getData();
            // Se actualiza el campo fActuacion
            updateFActuacion(entityData);

            final String updateSets = getUpdateSets(entityData);
            if (updateSets != null) {
                sql = sql + updateSets;
            }
            sql += " WHERE \"" + getPrimaryKeyName() + "\"=?;";

            execWithParameters(conn, sql, Arrays.asList(feature.getId()));
        } catch (final Exception e) {
            LOGGER.error("No se han podido escribir los datos de la feature", e);
            throw new DAOException(e);
        }

    }

    /**
     * Returns the bounding box of the rows that match the filter and definition query, in 4326. It
     * takes the min and max of each geometry's bounds in the layer SRS, builds a rectangle,
     * transforms it and returns its JTS envelope. It returns null for a null layer, for an empty
     * result and on any error; errors are logged, not thrown.
     */
    @Override
    public Geometry getMBR(VectorialLayer vectorialLayer, Filter filter) {
        Stmt rs = null; Geometry geometryMBR=null;
        if (vectorialLayer==null) return null;
        Database.internal_init();
        SQLiteServiceDescriptor sqliteServiceDescriptor = (SpatiaLiteServiceDescriptor) vectorialLayer.getSource();
        registerFields(sqliteServiceDescriptor);
        try{
            String dbPath = FileUtils2.buildFilePath(sqliteServiceDescriptor.getDbURL(), "data");
            final Database conn = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(
                dbPath);
            StringBuilder query = new StringBuilder(" select asbinary(st_transform(buildmbr(min(st_minx(\"" + this.geometryColumnName + "\"))" +
                ", min(st_miny(\"" + this.geometryColumnName + "\"))" +
                ", max(st_maxx(\"" + this.geometryColumnName + "\"))" +
                ", max(st_maxy(\"" + this.geometryColumnName + "\"))" +
                ", " + vectorialLayer.getSrs() +
                "), 4326)) mbr ");
            // "WHERE 1=1" lets every filter and definition condition be appended with a leading
            // AND.
            query.append(" FROM \""+ sqliteServiceDescriptor.getDataTable() + "\" WHERE 1=1 ");
            List<String> filterValues = new ArrayList<String>();
            // A key "pk_id" becomes equality on the primary key. Any other key is a column name
            // compared with LIKE, with embedded double quotes doubled so the identifier stays
            // quoted. Values are collected in the same order as their placeholders. Without
            // wildcards LIKE matches the whole value, ignoring ASCII case.
            if (filter!=null) {
                HashMap params = filter.getParameters();
                if (params != null)
                    for (Object param : params.keySet()) {
                        String value = params.get(param).toString();
                        if (value != null) {
                            // Los valores del filtro se pasan como parámetros
                            query.append((("pk_id".equalsIgnoreCase((String) param)) ? " AND \"" + getPrimaryKeyName() + "\" = ? "
                                : " AND \"" + ((String) param).replace("\"", "\"\"") + "\" like ? "));
                            filterValues.add(value);
                        }
                    }

            }
            // The layer's definition conditions are appended after the filter ones and before the
            // statement is prepared.
            addDefinitionQuery(query, vectorialLayer);
            rs = conn.prepare(query.toString());
            for (int i = 0; i < filterValues.size(); i++) {
                rs.bind(i + 1, filterValues.get(i));
            }
            // An aggregate without GROUP BY always returns one row. On an empty match the MIN and
            // MAX are NULL, so the blob is null and the result stays null.
            if (rs != null && rs.step()) {
                byte[] rb = rs.column_bytes(0);
                WKBReader wr = null;
                if (rb != null) {
                    Geometry geometryTemp;
                    wr = new WKBReader();
                    // After reprojection the four corners need not be axis-aligned, and
                    // getEnvelope turns the rectangle back into an axis-aligned box.
                    if ((geometryTemp = wr.read(rb)) != null)
                        geometryMBR = geometryTemp.getEnvelope();
                }
            }
        } catch (final Exception e) {
            LOGGER.warn("No se han podido leer los datos vectoriales de la capa "
                + vectorialLayer.getId());
        } finally{
            SQLiteUtils.closeStmt(rs);
        }
        return geometryMBR;
    }

  /**
   * Finds c_refrec among a feature's fields, ignoring case.
   */
  public boolean hasCRefField(DataField[] fields){

    boolean results = hasField(fields, "c_refrec");

    return results;
  }

  /**
   * Finds c_uuid among a feature's fields, ignoring case.
   */
  public boolean hasUUIDField(DataField[] fields){
    boolean results = hasField(fields,"c_uuid");

    return results;
  }

  /**
   * Finds f_actuacion among a feature's fields, ignoring case.
   */
  public boolean hasfActuacionField(DataField[] fields){
    boolean results = hasField(fields, "f_actuacion");

    return results;
  }

    /**
     * Loads the features that fall inside the map viewport into the layer. The filter must be a
     * NavigationFilter whose bounds are lon/lat, because its SRS is forced to 4326. Errors are
     * logged, and the layer is then left with an empty list.
     */
    @Override
    public void navigate(final VectorialLayer layer, final Filter filter) {
        if (layer == null || filter == null) {
            return;
        }
        layer.setFeatures(new ArrayList<Feature>());
        final List<Feature> features = new ArrayList<Feature>();
        Database.internal_init();
        NavigationFilter fil = (NavigationFilter) filter;
        fil.setSrs(4326);
        final SpatiaLiteServiceDescriptor sqliteServiceDescriptor =
            (SpatiaLiteServiceDescriptor) layer.getSource();
        registerFields(sqliteServiceDescriptor);
        Stmt st = null;
        try {
            final List<String> resFieldCol = new ArrayList<String>();
            resFieldCol.add("id");
            resFieldCol.add(geometryColumnName);
            resFieldCol.add("AREA");
            resFieldCol.add("LENGTH");
            resFieldCol.add("symbologyExpression");
            resFieldCol.add("labelExpression");
            resFieldCol.add("labelSymbologyExpression");
            String dbPath = FileUtils2.buildFilePath(sqliteServiceDescriptor.getDbURL(), "data");
            final Database conn = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(dbPath);

            String symbologyExpression = layer.getSymbId();
            String exp = layer.getSymbologyExpression();
            String labelExp = layer.getLabelExpression();
            String labelSymbologyExp = layer.getLabelSymbologyExpression();

            // ZOOM_LEVEL_PARAMETER must be a Float. If it is missing, unboxing throws, the error
            // is logged and the layer ends up empty.
            float zoomLevel = (Float) filter.getParameters().get("ZOOM_LEVEL_PARAMETER");
            float level = this.getSimplificationFactor(layer.getSrs(), zoomLevel);
            StringBuilder query = new StringBuilder("SELECT \"" + getPrimaryKeyName() + "\" id, AsBinary(Transform(");
            // Geometry is simplified only when the factor is positive, which means zoom 17 or
            // below. Area and length are the constant 0, which keeps the column layout without the
            // cost of measuring. For example, zoom 12 on a layer that isLongLat reports as
            // projected gives SimplifyPreserveTopology(geom,10).
            query.append(level > 0 ? "SimplifyPreserveTopology(\"" + geometryColumnName + "\"," + this.getSimplificationFactor(layer.getSrs(), zoomLevel) + ")" : "\"" + geometryColumnName + "\"").append(",4326)) \"" + this.geometryColumnName + "\",").append(" 0 area, 0 length,");
            String symbologyExpressionAux = this.getSymbologyExpression(layer.getSymbologies(), symbologyExpression);
            if (symbologyExpressionAux != null) {
                symbologyExpressionAux = symbologyExpressionAux.concat(" symbologyExpression,");
                query.append(symbologyExpressionAux);
            } else if (exp != null) {
                exp = exp.concat(" symbologyExpression,");
                query.append(exp);
            }
            if (labelExp != null
                && !"".equals(labelExp))
                query.append(labelExp.concat(" labelExpression,"));
            if (labelSymbologyExp != null)
                query.append(labelSymbologyExp.concat(" labelSymbologyExpression,"));

            // Every column above ends with a comma (at least "0 length,"), so the last character
            // is always that comma and is removed here before FROM.
            query.deleteCharAt(query.length() - 1);
            // The table is joined with a one-row subquery e that holds the viewport corners
            // transformed from 4326 into the layer SRS. Rows are chosen by ROWID from the spatial
            // index table, keeping those whose bounds overlap the box. The strict comparisons drop
            // rows that only touch the edge, and empty geometries are excluded.
            query.append(" FROM \""+ sqliteServiceDescriptor.getDataTable() + "\"").append(" r, ").append("(").append("SELECT ").append("Transform(")
                .append("MakePoint(").append(fil.getMinx()).append(",").append(fil.getMiny()).append(",")
                .append(fil.getSrs()).append(")").append(",").append(layer.getSrs()).append(")")
                .append(" a, ").append(" Transform(")
                .append("MakePoint(").append(fil.getMaxx()).append(",").append(fil.getMaxy()).append(",")
                .append(fil.getSrs()).append(")")
                .append(",").append(layer.getSrs()).append(")").append(" b ").append(") e ")
                .append(" WHERE r.ROWID IN ").append(" (SELECT pkid FROM \"")
                .append(sqliteServiceDescriptor.getIndexTable()).append("\" WHERE xmax > st_x(e.a) ")
                .append(" AND xmin   < st_x(e.b) ").append(" AND ymax   > st_y(e.a) ")
                .append(" AND ymin   < st_y(e.b)").append(") ").append(" AND st_isempty(\"")
                .append(geometryColumnName).append("\")=0 ");

            addDefinitionQuery(query, layer);
            // A maxFeatures of 0 or less means no LIMIT clause is added.
            if (AppConstants.maxFeatures > 0) {
                query.append(" LIMIT " + AppConstants.maxFeatures);
            }

            st = conn.prepare(query.toString());
            final List<Feature> featuresParsed = this.decodeStmt(layer, st);
            if (featuresParsed != null
                && featuresParsed.size() > 0) {
                features.addAll(featuresParsed);
            }

        } catch (final Exception e) {
            LOGGER.warn("No se han podido leer los datos vectoriales de la capa "
                + layer.getId(), e);
        } finally {
            SQLiteUtils.closeStmt(st);
        }
        layer.setFeatures(features);
    }

    /**
     * Searches the table as a layer in 4326 with the flag set to true. A null table yields an
     * empty list.
     */
    @Override
    public List<Feature> search(final Table table, final Filter filter)
        throws DAOException {
        List<Feature> features = new ArrayList<Feature>();
        if (table == null) {
            return features;
        }

        features = search(4326, (Layer) table, filter, true);

        return features;
    }

    /**
     * The try wraps the whole loop, so the first failure stops it. The remaining features are not
     * updated, and the error is only logged.
     */
    @Override
    public void updateData(final Collection<Feature> features) {
        if (features == null) {
            return;
        }
        try {
            for (final Feature feature : features) {
                updateData(feature);
            }
        } catch (final Exception e) {
            LOGGER.error("No se han podido actualizar los datos vectoriales",
                e);
        }
    }

  /**
   * Returns false for a null array. Matching is case-insensitive, and each element must be
   * non-null with a name.
   */
  public boolean hasField(DataField[] fields, String fieldName){
    boolean results = false;
    if (fields == null){
      return results;
    }
    for (DataField allColums : fields){
      if (fieldName.equalsIgnoreCase(allColums.getFieldName())){
        results = true;
        break;
      }
    }

    return results;
  }

    /**
     * The try is inside the loop, so one failed insert is logged and the rest still run.
     */
    @Override
    public void insert(final Collection<Feature> features) {
        if (features == null) {
            return;
        }
        for (final Feature feature : features) {
            try {
                insert(feature);
            } catch (final Exception e) {
                LOGGER.error("No se han podido insertar los datos vectoriales", e);
            }
        }
    }

    /**
     * The single-feature call always throws UnsupportedOperationException. A non-empty collection
     * therefore logs one error and changes nothing.
     */
    @Override
    public void insertOrUpdate(final Collection<Feature> features) {
        if (features == null) {
            return;
        }
        try {
            for (final Feature feature : features) {
                insertOrUpdate(feature);
            }
        } catch (final Exception e) {
            LOGGER.error("No se han podido insertar o actualizar los datos vectoriales",
                e);
        }
    }

    /**
     * As above, a non-empty collection ends in one logged UnsupportedOperationException.
     */
    @Override
    public void insertOrUpdateById(final Collection<Feature> features) {
        if (features == null) {
            return;
        }
        try {
            for (final Feature feature : features) {
                insertOrUpdateById(feature);
            }
        } catch (final Exception e) {
            LOGGER.error("No se han podido insertar o actualizar los datos vectoriales",
                e);
        }
    }

    /**
     * Every layer is navigated with the same filter object, whose SRS the first call sets to 4326.
     */
    @Override
    public void navigate(final Collection<VectorialLayer> layers, final Filter filter) {
        if (layers == null || filter == null) {
            return;
        }
        try {
            for (final VectorialLayer layer : layers) {
                this.navigate(layer, filter);
            }
        } catch (final Exception e) {
            LOGGER.warn("No se han podido leer los datos vectoriales");
        }
    }

    /**
     * "*" appends all table columns after the computed ones.
     */
    @Override
    public List<Feature> search(final VectorialLayer layer, final Filter filter, int start, int limit)
        throws DAOException {
        List<Feature> features = new ArrayList<Feature>();
        if (layer == null) {
            return features;
        }

        features = search("*", layer, filter, start, limit);

        return features;
    }

    @Override
    public void insertOrUpdate(final Collection<Feature> features, final Filter filter){
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertOrUpdate(final Collection<Feature> features, final Collection<Feature> featuresToCompare){
        throw new UnsupportedOperationException();
    }

    /**
     * Returns one page of features. It builds the head columns, then the filter conditions, the
     * definition query, the ordering and finally limit and offset. With start 40 and limit 20 the
     * query ends " limit 20 offset 40" and yields rows 41 to 60 in the chosen order. Unlike
     * navigate, errors are rethrown as DAOException.
     */
    @Override
    public List<Feature> search(final String queryFields, final VectorialLayer layer, final Filter filter, int start, int limit)
        throws DAOException {
        final List<Feature> features = new ArrayList<Feature>();
        if (layer == null) {
            return features;
        }
        // The layer's feature list is reset to empty and stays empty. Results go only to the
        // returned list.
        layer.setFeatures(new ArrayList<Feature>());
        Database.internal_init();
        Stmt st = null;
        try {
            final SQLiteServiceDescriptor sqliteServiceDescriptor =
                (SpatiaLiteServiceDescriptor) layer.getSource();
            registerFields(sqliteServiceDescriptor);
            String dbPath = FileUtils2.buildFilePath(sqliteServiceDescriptor.getDbURL(), "data");
            final Database conn = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(dbPath);
            StringBuilder query = new StringBuilder(headFieldsForQuery(layer, queryFields));
            query.append(" FROM \""+ sqliteServiceDescriptor.getDataTable() + "\"").append(" WHERE 1=1");
            addSQLConditionsToQuery(query, filter);
            addDefinitionQuery(query, layer);
            addOrderToQuery(query, filter);
            String sql = query.append(" limit " + limit + " offset " + start).toString();
            st = conn.prepare(sql);

            final List<Feature> featuresParsed = decodeStmt(layer, st);
            if (featuresParsed != null
                && featuresParsed.size() > 0) {
                features.addAll(featuresParsed);
            }
        } catch (final Exception e) {
            LOGGER.warn("No se han podido leer los datos vectoriales de la capa " + layer.getId());
            throw new DAOException(e);
        } finally {
            SQLiteUtils.closeStmt(st);
        }
        return features;
    }

    @Override
    public void update(final Collection<Feature> features) {
        if (features == null) {
            return;
        }
        try {
            for (final Feature feature : features) {
                update(feature);
            }
        } catch (final Exception e) {
            LOGGER.error("No se han podido actualizar los datos vectoriales", e);
        }
    }

    @Override
    public void update(final Map<String, Object> values, final Filter filter){
        throw new UnsupportedOperationException();
    }

    /**
     * Turns a geometry into an SQL expression that embeds its WKT in a quoted literal with the
     * given SRID. Polygons and single linestrings are cast to their multi types. Points,
     * multipoints and multilinestrings are kept as they are. Any other type, or null, becomes the
     * SQL literal null. A JTS LinearRing is a LineString and takes that branch.
     */
    private String castGeometryForQuery(Geometry geometry, int srid){
        StringBuilder query = null;
        WKTWriter wktWriter = new WKTWriter();

        if (geometry instanceof MultiPolygon) {
            query = new StringBuilder("CastToMultiPolygon(ST_MultiPolygonFromText('");
            query.append(wktWriter.write(geometry));
            query.append("',");
            query.append(srid);
            query.append(")) ");
        } else if (geometry instanceof Polygon)  {
            // For example, a square at SRID 4326 becomes
            // "CastToMultiPolygon(ST_PolygonFromText('POLYGON ((0 0, 1 0, 1 1, 0 0))',4326)) ".
            query = new StringBuilder("CastToMultiPolygon(ST_PolygonFromText('");
            query.append(wktWriter.write(geometry));
            query.append("',");
            query.append(srid);
            query.append(")) ");
        }  else if (geometry instanceof MultiPoint) {
            query = new StringBuilder("ST_MPointFromText('");
            query.append(wktWriter.write(geometry));
            query.append("',");
            query.append(srid);
            query.append(") ");
        } else if (geometry instanceof Point) {
            query = new StringBuilder("ST_PointFromText('");
            query.append(wktWriter.write(geometry));
            query.append("',");
            query.append(srid);
            query.append(") ");
        } else if (geometry instanceof MultiLineString) {
            query = new StringBuilder("ST_MLineFromText('");
            query.append(wktWriter.write(geometry));
            query.append("',");
            query.append(srid);
            query.append(") ");
        } else if (geometry instanceof LineString) {
            query = new StringBuilder("CastToMultiLinestring(ST_LineFromText('");
            query.append(wktWriter.write(geometry));
            query.append("',");
            query.append(srid);
            query.append("))");
        }else {
            return "null";
        }
        return query.toString();
    }

    /**
     * Stamps every f_actuacion field with the current time in seconds, but only when the table has
     * that column. It also covers features that establishDefaultFields skipped for lacking
     * geometry. The data's field array must not be null.
     */
    private void updateFActuacion(final FeatureData entityData){
        if (hasfActuacionField(sqliteFields)){
            final DataField[] datafields = entityData.getDataFields();
            for (final DataField fld : datafields) {
                if (fld != null){
                    if (fld.getFieldName().equalsIgnoreCase("f_actuacion")){
                        //Update f_actuacion with date now
                        Date now1 = new Date();
                        Long value = now1.getTime()/1000; // getTime returns millis
                        String fieldValue  = String.valueOf(value);
                        fld.setFieldValue(fieldValue);
                    }
                }
            }
        }
    }

    @Override
    public Feature copyFeature(final Feature feature){
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete(final Filter filter){
        throw new UnsupportedOperationException();
    }

  /**
   * Looks up the recinto at the geometry's centroid, in the layer's SRS, and returns its c_refrec
   * value. Without a break the last matching field wins. The result is null when there is no
   * geometry, no recinto or no such field. The feature must have a layer.
   */
  public String findRefRec(Feature f) {
    String refRec = null;

    if (f != null && f.getGeometry() !=null){
      Point point = f.getGeometry().getCentroid();
      int srs = f.getLayer().getSrs();
      AbstractModelo feature = new SigpacDAO().findRecintoAt(point, srs);


      if (feature != null){

        if (feature.getData() != null && feature.getData().getDataFields() != null){
          for (DataField datafield: feature.getData().getDataFields()){
            if (datafield!=null){
              if ("c_refrec".equalsIgnoreCase(datafield.getFieldName())){
                refRec = datafield.getFieldValue();
              }
            }
          }
        }
      }
      return refRec;
    }

    return null;
  }

  /**
   * Picks the simplification tolerance navigate uses. An SRS of 0 or less gives 0. For long/lat
   * SRSs it gives 0.0001 below zoom 16, 0.00002 from 16 to 17 and 0 above. Otherwise it gives 10,
   * 2 and 0. Zoom 16.5 therefore gives 0.00002 or 2, and zoom 17.5 gives 0, which turns
   * simplification off.
   */
  public float getSimplificationFactor(int srs, float level) {
    float result=0;
    if (srs <= 0) return 0;
    if (GeometryUtils.isLongLat(srs)) {
      if (level < 16)
        result = 0.0001f;
      else if (level >= 16 && level <= 17)
        result = 0.00002f;
    } else {
      if (level < 16)
        result = 10;
      else if (level >= 16 && level <= 17)
        result = 2;
    }

    return result;
  }

  /**
   * Returns the value of the first c_uuid field, ignoring case, or null when there is none. The
   * array and its elements must be non-null.
   */
  public String getUUIDValue(DataField[] dataFields){
    String uuidValue = null;

    for (DataField datafield: dataFields){
      if ("c_uuid".equalsIgnoreCase(datafield.getFieldName())){
        uuidValue = datafield.getFieldValue();
        break;
      }
    }

    return uuidValue;
  }

    /**
     * Inserts the feature as a new row and returns the same object with its new id. A null layer
     * or source leaves the feature as it was.
     */
    @Override
    public Feature insertAndReturn(Feature feature)
        throws DAOException {
        if (feature == null || feature.getLayer() == null) {
            return feature;
        }
        Database.internal_init();
        try {
            final SQLiteServiceDescriptor sqliteServiceDescriptor =
                (SpatiaLiteServiceDescriptor) feature.getLayer().getSource();
            registerFields(sqliteServiceDescriptor);
            if (sqliteServiceDescriptor == null) {
                return feature;
            }
            String dbPath = FileUtils2.buildFilePath(sqliteServiceDescriptor.getDbURL(), "data");
            establishDefaultFields(feature);
            final Database conn = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(dbPath);
            // The id is assigned before the INSERT runs, so a failed insert still leaves the new
            // id on the feature.
            String lastId = getNextId(sqliteServiceDescriptor);
            feature.setId("" + lastId);
            int srid= getSrid(feature.getLayer());
            final EntityData entityData = feature.getData();
            // The column list holds the primary key and the geometry, then each field with a
            // non-null value that matches a table column and is not the primary key.
            String fields = "insert into \"" + sqliteServiceDescriptor.getDataTable() + "\" " +
                "(\"" + getPrimaryKeyName() + "\", \"" + this.geometryColumnName + "\"";
            if (entityData != null && entityData.getDataFields() != null) {
                entityData.setDataFields(repairNulls(entityData.getDataFields()));
                for (final DataField fld : entityData.getDataFields()) {
                    if (fld != null && fld.getFieldValue() != null) {
                        if (getSqliteField(fld.getFieldName()) == null)
                            continue;
                        if (fld.getFieldName().equalsIgnoreCase(getPrimaryKeyName()))
                            continue;
                        fields += " ,\"" + fld.getFieldName() + "\"";
                    }
                }
            }
            fields += ") ";
            // The INSERT ... SELECT form lets the id literal and the geometry constructor be
            // selected as plain expressions.
            fields += " select \"" + lastId + "\", " + castGeometryForQuery((com.vividsolutions.jts.geom.Geometry) feature.getGeometry(), srid);
            List<String> values = new ArrayList<String>();
            // This loop must apply exactly the same skip rules as the column loop, so that each
            // column lines up with one "?" and one value. For example, fields c_uuid (set), name
            // (null) and foo (no such column) yield the columns (pk, geom, "c_uuid") and the
            // values [the uuid].
            if (entityData != null && entityData.getDataFields() != null) {
                for (final DataField fld : entityData.getDataFields()) {
                    if (fld != null && fld.getFieldValue() != null) {
                        if (getSqliteField(fld.getFieldName()) == null)
                            continue;
                        if (fld.getFieldName().equalsIgnoreCase(getPrimaryKeyName()))
                            continue;
                        fields += ", ?";
                        values.add(fld.getFieldValue());
                    }
                }
            }
            execWithParameters(conn, fields, values);
            return feature;
        } catch (final Exception e) {
            LOGGER.error("No se han podido escribir los datos de la feature", e);
            throw new DAOException(e);
        }
    }

    @Override
    public void resetFeature(Feature feature){
        throw new UnsupportedOperationException();
    }

    /**
     * Searches in the caller's SRID with the flag set to false. A null layer yields an empty list.
     */
    @Override
    public List<Feature> search2Share(int srid, Layer layer, Filter filter)
        throws DAOException {
        List<Feature> features = new ArrayList<Feature>();
        if (layer == null) {
            return features;
        }

        features = search(srid, layer, filter, false);

        return features;
    }

    /**
     * Reads one row by primary key and returns the first decoded feature, or null. The computed
     * columns match headFieldsForQuery but carry only the picture label expression. selectedFields
     * is appended as raw SQL, must be non-empty and must not end with a comma.
     */
    @Override
    public Feature searchFieldsByFeature(VectorialLayer layer, String selectedFields, Feature feature) throws DAOException {
        if (layer == null || selectedFields == null || feature == null || feature.getId() == null) {
            return null;
        }
        Database.internal_init();
        Feature featureResulted = null;
        Stmt st = null;
        try {
            final SQLiteServiceDescriptor sqliteServiceDescriptor =
                (SpatiaLiteServiceDescriptor) layer.getSource();
            registerFields(sqliteServiceDescriptor);
            String dbPath = FileUtils2.buildFilePath(sqliteServiceDescriptor.getDbURL(), "data");
            final Database conn = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(dbPath);
            StringBuilder query = new StringBuilder("SELECT \"" + getPrimaryKeyName() + "\" id, AsBinary(Transform(")
                .append("CompressGeometry(\"").append(geometryColumnName)
                .append("\"),4326)) \"").append(geometryColumnName).append("\", ");

            // 30: capa de polígonos, la longitud es la de su anillo exterior
            if (layer.getVectorialType() == 30) {
                query.append(" round(st_area(Transform(\"").append(this.geometryColumnName)
                    .append("\",")
                    .append(AppConstants.targetSrs)
                    .append(")),2) area, ")
                    .append("round(st_length(st_exteriorring(Transform(\"")
                    .append(this.geometryColumnName)
                    .append("\",")
                    .append(AppConstants.targetSrs)
                    .append("))),2) length,");
            } else {
                query.append(" round(st_area(Transform(\"").append(this.geometryColumnName)
                    .append("\",")
                    .append(AppConstants.targetSrs)
                    .append(")),2) area, ")
                    .append("round(st_length(Transform(\"")
                    .append(this.geometryColumnName)
                    .append("\",")
                    .append(AppConstants.targetSrs)
                    .append(")),2)  length,");
            }
            if (layer.getLabelPictureExpression() != null)
                query.append(layer.getLabelPictureExpression() + " picturelabelExpression,");
            query.append(selectedFields);
            query.append(" FROM \""+ sqliteServiceDescriptor.getDataTable() + "\"");
            query.append(" WHERE \"" + getPrimaryKeyName() + "\" = ?");
            st = conn.prepare(query.toString());
            st.bind(1, feature.getId());

            final List<Feature> featuresParsed = decodeStmt(layer, st);
            if (featuresParsed != null
                && featuresParsed.size() > 0) {
                 featureResulted = featuresParsed.get(0);

            }
        } catch (final Exception e) {
            LOGGER.warn("No se han podido leer los datos vectoriales de la capa "
                + layer.getId());
            throw new DAOException(e);
        } finally {
            SQLiteUtils.closeStmt(st);
        }
        return  featureResulted;
    }

    /**
     * Returns the other features whose geometry intersects this feature's geometry. The feature's
     * geometry is compared in the layer SRID without any transform.
     */
    @Override
    public List <Feature> searchOverlaps(Feature feature)
        throws DAOException{
        if (feature == null || feature.getLayer() == null) {
            return null;
        }
        Database.internal_init();
        List<Feature> overlappedFeatures = new ArrayList<Feature>();
        final VectorialLayer vLayer = feature.getLayer();
        Stmt st = null;
        try {
            final SQLiteServiceDescriptor sqliteServiceDescriptor =
                (SpatiaLiteServiceDescriptor) vLayer.getSource();
            registerFields(sqliteServiceDescriptor);
            if (sqliteServiceDescriptor == null) {
                return overlappedFeatures;
            }
            String dbPath = FileUtils2.buildFilePath(sqliteServiceDescriptor.getDbURL(), "data");
            // This read also fills the feature's default fields, which changes its data as a side
            // effect.
            establishDefaultFields(feature);
            final Database conn = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(dbPath);
            String idFeature = feature.getId();
            int srid= getSrid(feature.getLayer());
            String tableName = sqliteServiceDescriptor.getDataTable();
            String dataTable =  "\"" + tableName + "\"";
            Geometry geometry = feature.getGeometry();

            String query = headFieldsForQuery(vLayer, "*");
            // ST_Intersects also returns features that contain or lie inside this one, and
            // touching ones, whose shared area is zero. The feature itself is excluded by its id.
            query += " from " + dataTable +" where ST_Intersects(\"" + this.geometryColumnName  + "\", " + this.castGeometryForQuery(geometry, srid) +
                ") and id != ?";

            st = conn.prepare(query);
            st.bind(1, idFeature);

            final List<Feature> featuresParsed = decodeStmt(vLayer, st);
            if (featuresParsed != null && featuresParsed.size() > 0) {
                overlappedFeatures.addAll(featuresParsed);

            }

        } catch (final Exception e) {
            LOGGER.error("Ha ocurrido un error al intentar ver cuantos features son solapados",e);
            throw new DAOException(e);
        } finally {
            SQLiteUtils.closeStmt(st);
        }
        return overlappedFeatures;
    }

    /**
     * Behaves like search(Table) but with the flag set to false.
     */
    @Deprecated
    public List<Feature> searchWithoutDefQuery(Layer layer, Filter filter) throws DAOException {
        List<Feature> features = new ArrayList<Feature>();
        if (layer == null) {
            return features;
        }

        features = search(4326, layer, filter, false);

        return features;
    }

    /**
     * Geometry-only updates are not supported; update writes the geometry together with the
     * attributes.
     */
    @Override
    public void updateGeometry(final Feature feature){
        throw new UnsupportedOperationException();
    }
}
