/*
 * Exposes the rows of one SQLite/SpatiaLite table as entities and writes entities back to it.
 * Every operation first calls registerFields, which reads the table's columns once through
 * OctantUtil.getLayerInfo. The resulting column list and primary key then drive the SQL that is
 * built. Reads are assembled in query and turned into entities row by row in decodeRow. Writes map
 * the entity's data fields onto the registered columns through tableValues and columnValue. Values
 * are sent as positional parameters, bound in the same order as their placeholders appear in the
 * SQL text.
 */
package es.vellanor.ita.crtdrd.client.dao.impl;

import app.schema.ColumnDef;
import app.schema.ColumnType;
import dataaccess.TableEditionDAO;
import db.spatial.meta.OctantUtil;
import db.spatial.meta.TableInfo;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.AbstractDAO;
import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.Order;
import es.vellanor.ita.crtcyl.client.dao.source.SQLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.style.ConditionalSymbology;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jsqlite.Database;
import jsqlite.Stmt;

/**
 * DAO de las tablas alfanuméricas (sin geometría) del módulo de tablas: las filas de la tabla de
 * su fuente SQLite/SpatiaLite (fichero en la carpeta data) como entidades. La clave primaria es el
 * id de la entidad; las expresiones de etiqueta y simbología de la tabla se evalúan en la consulta
 * y el resto de columnas son los campos de datos. Los valores van siempre como parámetros.
 */
public class DefaultAlphanumericSqliteDAO extends AbstractDAO implements TableEditionDAO {

    /**
     * These aliases name the computed columns in the SELECT, and decodeRow recognises them by
     * name, ignoring case. A table column with one of these names would therefore be read as that
     * value and would not become a data field.
     */
    protected static final String LABEL_EXPRESSION_FIELD = "labelExpression";
    protected static final String LABEL_SECONDARY_EXPRESSION_FIELD = "labelSecondaryExpression";
    protected static final String PICTURELABEL_EXPRESSION_FIELD = "picturelabelExpression";
    protected static final String SYMBOLOGY_EXPRESSION_FIELD = "symbologyExpression";

    /**
     * This list is filled once per DAO instance by registerFields and reused afterwards. The
     * emptiness check there is what marks whether registration has already happened.
     */
    protected List<ColumnDef> sqliteFields = new ArrayList<ColumnDef>();
    /**
     * This is the last column flagged as primary during registration, or null when there is none.
     * In the null case getPrimaryKeyName falls back to a default name.
     */
    protected ColumnDef pkField;

    //<editor-fold desc="Metadatos de la tabla">
    /**
     * Lee una sola vez las columnas de la tabla (nombre, tipo, clave primaria).
     */
    public void registerFields(SQLiteServiceDescriptor sd) {
        // A list that is already filled means registration is done. A null descriptor leaves
        // everything unchanged.
        if (sd == null || !sqliteFields.isEmpty()) {
            return;
        }
        TableInfo ti = OctantUtil.getLayerInfo(sd);
        // When the metadata or its columns are missing, the list stays empty, so the next call
        // tries the lookup again.
        if (ti == null || ti.columns == null) {
            return;
        }
        for (Object column : ti.columns) {
            ColumnDef c = (ColumnDef) column;
            // Each column is copied into a new ColumnDef. Later code compares pkField against
            // these copies by reference in tableValues, so both must come from this same list.
            ColumnDef col = new ColumnDef();
            col.name = c.name;
            col.type = c.type;
            col.primary = c.primary;
            if (col.primary) {
                pkField = col;
            }
            sqliteFields.add(col);
        }
    }

    @Override
    public List<ColumnDef> getSqliteFields(Table table) {
        registerFields(getSource(table));
        return sqliteFields;
    }

    @Override
    public String getPrimaryKeyName() {
        // The fallback to "pk_uid" is used whenever registration found no primary column or has
        // not run yet.
        return pkField != null ? pkField.name : "pk_uid";
    }

    /**
     * Names are matched ignoring case, and the first registered column that matches wins. A null
     * name returns null.
     */
    public ColumnDef getSqliteField(String fieldName) {
        if (fieldName != null) {
            for (ColumnDef field : sqliteFields) {
                if (fieldName.equalsIgnoreCase(field.name)) {
                    return field;
                }
            }
        }
        return null;
    }

    public SQLiteServiceDescriptor getSource(Table table) {
        return table != null ? (SQLiteServiceDescriptor) table.getSource() : null;
    }

    public Database getConnection(SQLiteServiceDescriptor sd) {
        // A relative database URL is resolved under the "data" folder, the same way
        // OctantUtil.getLayerInfo resolves it, so metadata and data come from the same file.
        String dbPath = FileUtils2.buildFilePath(sd.getDbURL(), "data");
        return ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(dbPath);
    }
    //</editor-fold>

    //<editor-fold desc="Consultas">
    /**
     * Todas las filas que cumplen el filtro, con todas sus columnas.
     */
    @Override
    public List<Entity> search(Table table, Filter filter) throws DAOException {
        // Passing -1 for both start and limit leaves out the key condition and the LIMIT clause,
        // so every matching row is returned.
        return query(table, filter, "*", -1, -1);
    }

    /**
     * Página de la vista de lista o tabla: las columnas de sqlAsListView (todas si no hay), las
     * filas de clave mayor que start.
     */
    @Override
    public List<Entity> search(Table table, Filter filter, int start, int limit) throws DAOException {
        // A null or blank sqlAsListView selects every column.
        String fields = table != null && table.getSqlAsListView() != null
                && table.getSqlAsListView().trim().length() > 0 ? table.getSqlAsListView() : "*";
        return query(table, filter, fields, start, limit);
    }

    /**
     * The SELECT always puts the key first, aliased as id, because decodeRow reads the entity id
     * from column 0. After it come the optional computed expressions and then the requested
     * fields. A null descriptor yields an empty list without touching the database.
     */
    public List<Entity> query(Table table, Filter filter, String fields, int start, int limit) throws DAOException {
        List<Entity> entities = new ArrayList<Entity>();
        SQLiteServiceDescriptor sd = getSource(table);
        if (sd == null) {
            return entities;
        }
        Stmt stmt = null;
        try {
            registerFields(sd);
            // Placeholder values are collected in SQL order: the start key first, then the filter
            // values, then the limit. Binding by list index depends on that order.
            List<String> values = new ArrayList<String>();
            StringBuilder sql = new StringBuilder("SELECT \"").append(getPrimaryKeyName()).append("\" id");
            appendExpression(sql, table.getLabelExpression(), LABEL_EXPRESSION_FIELD);
            appendExpression(sql, table.getLabelSecondaryExpression(), LABEL_SECONDARY_EXPRESSION_FIELD);
            appendExpression(sql, table.getLabelPictureExpression(), PICTURELABEL_EXPRESSION_FIELD);
            String symbologyExpression = getSymbologyExpression(table.getSymbologies(), table.getSymbId());
            // A CASE expression built from the conditional symbologies takes precedence over the
            // table's plain symbology expression.
            appendExpression(sql, symbologyExpression != null ? symbologyExpression : table.getSymbologyExpression(),
                    SYMBOLOGY_EXPRESSION_FIELD);
            sql.append(", ").append(fields).append(" FROM \"").append(sd.getDataTable()).append("\" WHERE 1=1");
            // Pagination works by key rather than offset. For example, start 40 with limit 20
            // produces "> ?" bound to "40" and "LIMIT ?" bound to "20", which returns the next 20
            // rows whose key is greater than 40 in key order.
            if (start >= 0) {
                sql.append(" AND \"").append(getPrimaryKeyName()).append("\" > ?");
                values.add(String.valueOf(start));
            }
            addConditions(sql, filter, values);
            // The definition query is appended as raw SQL inside parentheses, so an OR inside it
            // cannot widen the earlier conditions.
            if (table.getDefinitionQuery() != null && table.getDefinitionQuery().trim().length() > 0) {
                sql.append(" AND (").append(table.getDefinitionQuery()).append(")");
            }
            addOrder(sql, filter);
            if (limit >= 0) {
                sql.append(" LIMIT ?");
                values.add(String.valueOf(limit));
            }
            // Parameters are bound starting at index 1, because SQLite placeholders are numbered
            // from 1.
            stmt = getConnection(sd).prepare(sql.toString());
            for (int i = 0; i < values.size(); i++) {
                stmt.bind(i + 1, values.get(i));
            }
            while (stmt.step()) {
                entities.add(decodeRow(table, stmt));
            }
        } catch (Exception e) {
            // Any failure, whether in preparing, binding or stepping, is logged and wrapped in a
            // DAOException. The finally block closes the statement in every case.
            LOGGER.error("No se han podido leer las entidades de la tabla " + table.getId(), e);
            throw new DAOException(e);
        } finally {
            SQLiteUtils.closeStmt(stmt);
        }
        return entities;
    }

    /**
     * A null or blank expression adds nothing, so the alias is missing from the row and decodeRow
     * keeps its default for that value.
     */
    private static void appendExpression(StringBuilder sql, String expression, String alias) {
        if (expression != null && expression.trim().length() > 0) {
            sql.append(", ").append(expression).append(" ").append(alias);
        }
    }

    /**
     * "case when condición then 'id' ... else 'defecto' end" con las simbologías condicionales de
     * la tabla; null si no tiene.
     */
    public String getSymbologyExpression(List<ConditionalSymbology> symbologies, String defId) {
        // Entries without an id or a condition are skipped. For example, conditions "x>1" with id
        // "a" and default "d" give "case when x>1 then 'a' else 'd' end". Without a default, rows
        // that match no condition get NULL.
        if (symbologies == null || symbologies.isEmpty()) {
            return null;
        }
        StringBuilder exp = new StringBuilder();
        for (ConditionalSymbology s : symbologies) {
            if (s.getId() != null && s.getCondition() != null) {
                exp.append(" when ").append(s.getCondition()).append(" then '").append(s.getId()).append("'");
            }
        }
        if (exp.length() == 0) {
            return null;
        }
        if (defId != null) {
            exp.append(" else '").append(defId).append("'");
        }
        return "case" + exp + " end";
    }

    /**
     * Parámetros del filtro: "pk_id" es la clave primaria (igualdad), el resto columnas comparadas
     * con like.
     */
    public void addConditions(StringBuilder sql, Filter filter, List<String> values) {
        // Parameters with a null value are skipped entirely, so they add neither a condition nor a
        // bound value.
        if (filter == null || filter.getParameters() == null) {
            return;
        }
        for (Map.Entry<String, Object> parameter : filter.getParameters().entrySet()) {
            if (parameter.getValue() == null) {
                continue;
            }
            if ("pk_id".equalsIgnoreCase(parameter.getKey())) {
                sql.append(" AND \"").append(getPrimaryKeyName()).append("\" = ?");
            } else {
                // Double quotes in the key are doubled so the key stays a single quoted
                // identifier. The value is compared with like, so any wildcards it contains are
                // left for the caller to add.
                sql.append(" AND \"").append(parameter.getKey().replace("\"", "\"\"")).append("\" like ?");
            }
            values.add(parameter.getValue().toString());
        }
    }

    /**
     * Orden del filtro o, sin él, por la clave primaria.
     */
    public void addOrder(StringBuilder sql, Filter filter) {
        // With no sort order the rows follow the key. This matches the key-based pagination in
        // query, where start is meant to be the last key already read.
        List<Order> orders = filter != null ? filter.getSortOrder() : null;
        if (orders == null || orders.isEmpty()) {
            sql.append(" ORDER BY \"").append(getPrimaryKeyName()).append("\"");
            return;
        }
        sql.append(" ORDER BY ");
        for (int i = 0; i < orders.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append("\"").append(orders.get(i).getPropertyName().replace("\"", "\"\"")).append("\"");
            if (!orders.get(i).isAscending()) {
                sql.append(" desc");
            }
        }
    }

    /**
     * Una fila como entidad: id, etiquetas, simbología y el resto de columnas como campos (blob en
     * hexadecimal, nulo como "<vacío>").
     */
    public Entity decodeRow(Table table, Stmt stmt) {
        // Column 0 holds the key selected as id. The label text defaults to that id when no label
        // expression column is present.
        Entity entity = new Entity(stmt.column_string(0));
        entity.setTable(table);
        String labelText = entity.getId();
        String secondaryText = null;
        List<DataField> fields = new ArrayList<DataField>();
        // The loop starts at 1 so the id column is not repeated as a data field.
        for (int j = 1; j < stmt.column_count(); j++) {
            String name = stmt.column_name(j);
            if (LABEL_EXPRESSION_FIELD.equalsIgnoreCase(name)) {
                labelText = stmt.column_string(j);
            } else if (LABEL_SECONDARY_EXPRESSION_FIELD.equalsIgnoreCase(name)) {
                secondaryText = stmt.column_string(j);
            } else if (PICTURELABEL_EXPRESSION_FIELD.equalsIgnoreCase(name)) {
                entity.setPictureLabel(stmt.column_string(j));
            } else if (SYMBOLOGY_EXPRESSION_FIELD.equalsIgnoreCase(name)) {
                entity.setSymbologyId(stmt.column_string(j));
            } else {
                // Blob columns are turned to hexadecimal text. columnValue turns such text back
                // into bytes when writing a BLOB column.
                String value = stmt.column_type(j) == jsqlite.Constants.SQLITE_BLOB
                        ? DataUtils.bytes2Hex(stmt.column_bytes(j)) : stmt.column_string(j);
                DataField field = new DataField();
                field.setFieldName(name);
                field.setFieldValue(DataUtils.nullFormat(value));
                fields.add(field);
            }
        }
        Label label = new Label();
        label.setTexto(labelText);
        // The label always takes the table's label symbology. A secondary label is created only
        // when the secondary expression column was present and not null.
        label.setSimbologia(table.getLabelSymbId());
        entity.setLabel(label);
        if (secondaryText != null) {
            Label secondary = new Label();
            secondary.setTexto(secondaryText);
            entity.setSecondaryLabel(secondary);
        }
        FeatureData data = new FeatureData(entity.getId());
        data.setDataFields(fields.toArray(new DataField[fields.size()]));
        entity.setData(data);
        return entity;
    }
    //</editor-fold>

    //<editor-fold desc="Escritura">
    /**
     * Valor de un campo para la columna: nulo si no hay dato (o está vacío en una columna que no es
     * de texto), booleanos como 1/0, blob desde hexadecimal.
     */
    public Object columnValue(ColumnDef column, String value) {
        // A blank value becomes null for non-text columns but is kept for TEXT columns. For
        // example, "" in an INTEGER column gives null, while "" in a TEXT column gives "".
        if (value == null || DataUtils.EMPTY_VALUE.equalsIgnoreCase(value)
                || (column.type != ColumnType.TEXT && value.trim().length() == 0)) {
            return null;
        }
        // A boolean text is parsed and stored as an integer, following the convention stated in
        // the method comment.
        if (column.type == ColumnType.BOOLEAN) {
            return DataUtils.booleanObject2Integer(DataUtils.string2Boolean(value, null));
        }
        if (column.type == ColumnType.BLOB) {
            return DataUtils.hex2Bytes(value);
        }
        return value;
    }

    /**
     * Byte arrays are bound as blobs, every other value through toString, and null as a null
     * string.
     */
    private static void bind(Stmt stmt, List<Object> values) {
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            if (value instanceof byte[]) {
                stmt.bind(i + 1, (byte[]) value);
            } else {
                stmt.bind(i + 1, value != null ? value.toString() : null);
            }
        }
    }

    /**
     * Los campos de la entidad que son columnas de la tabla (salvo la clave), por nombre de columna.
     */
    public Map<ColumnDef, String> tableValues(Entity entity) {
        // Fields whose name matches no registered column are dropped, and so is the key column.
        // The map is a HashMap, so column order varies, but columns and values are always built
        // together in one loop.
        Map<ColumnDef, String> result = new HashMap<ColumnDef, String>();
        if (entity.getData() != null && entity.getData().getDataFields() != null) {
            for (DataField field : entity.getData().getDataFields()) {
                ColumnDef column = field != null ? getSqliteField(field.getFieldName()) : null;
                if (column != null && column != pkField) {
                    result.put(column, field.getFieldValue());
                }
            }
        }
        return result;
    }

    /**
     * Inserta la entidad (c_uuid y f_creacion se rellenan si la tabla los tiene y vienen vacíos) y
     * le asigna la clave de la nueva fila.
     */
    @Override
    public void insert(Entity entity) throws DAOException {
        SQLiteServiceDescriptor sd = entity != null ? getSource(entity.getTable()) : null;
        if (sd == null) {
            return;
        }
        Stmt stmt = null;
        try {
            registerFields(sd);
            Map<ColumnDef, String> fieldValues = tableValues(entity);
            ColumnDef uuid = getSqliteField("c_uuid");
            // c_uuid is filled only when the table has that column and the entity brings no data
            // for it. The same rule applies to f_creacion just below.
            if (uuid != null && !DataUtils.hasData(fieldValues.get(uuid))) {
                fieldValues.put(uuid, UUID.randomUUID().toString());
            }
            ColumnDef creation = getSqliteField("f_creacion");
            if (creation != null && !DataUtils.hasData(fieldValues.get(creation))) {
                // The creation time is stored in seconds since the epoch; for example,
                // 1,500,000,000,000 ms becomes "1500000000".
                fieldValues.put(creation, String.valueOf(new Date().getTime() / 1000));
            }
            StringBuilder columns = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            List<Object> values = new ArrayList<Object>();
            for (Map.Entry<ColumnDef, String> fieldValue : fieldValues.entrySet()) {
                Object value = columnValue(fieldValue.getKey(), fieldValue.getValue());
                // Null values are left out of the column list, so those columns take their
                // defaults. If nothing remains, DEFAULT VALUES inserts a row made only of
                // defaults.
                if (value != null) {
                    columns.append(columns.length() > 0 ? ", \"" : "\"").append(fieldValue.getKey().name).append("\"");
                    marks.append(marks.length() > 0 ? ", ?" : "?");
                    values.add(value);
                }
            }
            Database db = getConnection(sd);
            String sql = "INSERT INTO \"" + sd.getDataTable() + "\""
                    + (values.isEmpty() ? " DEFAULT VALUES" : " (" + columns + ") VALUES (" + marks + ")");
            stmt = db.prepare(sql);
            bind(stmt, values);
            stmt.step();
            // The insert statement is closed before the next one is prepared. The finally block
            // closes only the statement held at the end.
            SQLiteUtils.closeStmt(stmt);
            // The key is read back by rowid because the key column need not be the rowid. This
            // works only because last_insert_rowid is per connection and this read uses the same
            // db.
            stmt = db.prepare("SELECT \"" + getPrimaryKeyName() + "\" FROM \"" + sd.getDataTable()
                    + "\" WHERE rowid = last_insert_rowid()");
            if (stmt.step()) {
                entity.setId(stmt.column_string(0));
            }
        } catch (Exception e) {
            LOGGER.error("No se ha podido insertar la entidad", e);
            throw new DAOException(e);
        } finally {
            SQLiteUtils.closeStmt(stmt);
        }
    }

    /**
     * Cada entidad por separado: un fallo no detiene el resto.
     */
    @Override
    public void insert(Collection<Entity> entities) {
        // A null collection does nothing. Each failure is logged and the loop moves on, so callers
        // never learn which entities failed.
        if (entities == null) {
            return;
        }
        for (Entity entity : entities) {
            try {
                insert(entity);
            } catch (Exception e) {
                LOGGER.error("No se ha podido insertar la entidad", e);
            }
        }
    }

    /**
     * Escribe los campos de la entidad en su fila (f_actuacion con la fecha actual si la tabla lo
     * tiene).
     */
    @Override
    public void update(Entity entity) throws DAOException {
        SQLiteServiceDescriptor sd = entity != null ? getSource(entity.getTable()) : null;
        // Without an id there is no row to target, so nothing is written.
        if (sd == null || entity.getId() == null) {
            return;
        }
        Stmt stmt = null;
        try {
            registerFields(sd);
            Map<ColumnDef, String> fieldValues = tableValues(entity);
            ColumnDef update = getSqliteField("f_actuacion");
            if (update != null) {
                // f_actuacion is always overwritten with the current time in seconds, even if the
                // entity carried a value for it.
                fieldValues.put(update, String.valueOf(new Date().getTime() / 1000));
            }
            // This is reached only when the table has no f_actuacion column and the entity has no
            // writable fields. No statement is issued in that case.
            if (fieldValues.isEmpty()) {
                return;
            }
            StringBuilder sets = new StringBuilder();
            List<Object> values = new ArrayList<Object>();
            for (Map.Entry<ColumnDef, String> fieldValue : fieldValues.entrySet()) {
                sets.append(sets.length() > 0 ? ", \"" : "\"").append(fieldValue.getKey().name).append("\" = ?");
                // Unlike insert, null values are kept here, so an empty field sets its column to
                // NULL.
                values.add(columnValue(fieldValue.getKey(), fieldValue.getValue()));
            }
            // The id goes last because the WHERE placeholder follows all the SET placeholders.
            values.add(entity.getId());
            stmt = getConnection(sd).prepare("UPDATE \"" + sd.getDataTable() + "\" SET " + sets
                    + " WHERE \"" + getPrimaryKeyName() + "\" = ?");
            bind(stmt, values);
            stmt.step();
        } catch (Exception e) {
            LOGGER.error("No se ha podido actualizar la entidad", e);
            throw new DAOException(e);
        } finally {
            SQLiteUtils.closeStmt(stmt);
        }
    }

    @Override
    public void delete(Entity entity) {
        SQLiteServiceDescriptor sd = entity != null ? getSource(entity.getTable()) : null;
        if (sd == null) {
            return;
        }
        Stmt stmt = null;
        try {
            registerFields(sd);
            stmt = getConnection(sd).prepare("DELETE FROM \"" + sd.getDataTable() + "\" WHERE \""
                    + getPrimaryKeyName() + "\" = ?");
            stmt.bind(1, entity.getId());
            stmt.step();
        } catch (Exception e) {
            LOGGER.error("No se ha podido eliminar la entidad", e);
            // delete declares no checked exception. rethrow still lets the DAOException reach the
            // caller, unchanged.
            throw rethrow(new DAOException(e));
        } finally {
            SQLiteUtils.closeStmt(stmt);
        }
    }

    @Override
    public void delete(Collection<Entity> entities) {
        if (entities != null) {
            for (Entity entity : entities) {
                // Entities are deleted one by one. An exception stops the loop, and entities
                // already processed stay deleted.
                delete(entity);
            }
        }
    }

    /**
     * Borra todas las filas de la tabla.
     */
    @Override
    public void deleteAll(Table table) throws DAOException {
        SQLiteServiceDescriptor sd = getSource(table);
        if (sd == null) {
            return;
        }
        try {
            // exec runs the statement directly, with no parameters and no result callback.
            getConnection(sd).exec("DELETE FROM \"" + sd.getDataTable() + "\"", null);
        } catch (Exception e) {
            LOGGER.error("No se han podido eliminar las entidades", e);
            throw new DAOException(e);
        }
    }
    //</editor-fold>

    // Operaciones que el módulo de tablas no usa.
    @Override
    public void delete(Filter filter) {
        // This and the other overrides below are not supported by this DAO and always throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void update(Collection<Entity> entities) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertOrUpdate(Entity entity) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertOrUpdate(Collection<Entity> entities) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertOrUpdate(Collection<Entity> entities, Filter filter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertOrUpdate(Collection<Entity> entities, Collection<Entity> keys) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertOrUpdateById(Entity entity) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertOrUpdateById(Collection<Entity> entities) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void update(Map<String, Object> values, Filter filter) {
        throw new UnsupportedOperationException();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
