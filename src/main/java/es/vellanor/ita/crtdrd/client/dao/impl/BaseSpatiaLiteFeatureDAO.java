package es.vellanor.ita.crtdrd.client.dao.impl;

import app.dialog.FragmentHelpers;
import app.query.LayerSearcher;
import app.schema.ColumnDef;
import app.schema.ColumnType;
import db.spatial.meta.SpatialIndexedTable;
import db.spatial.meta.TableInfo;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.client.dao.AbstractDAO;
import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.FeatureDAO;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.client.dao.NavigationDAO;
import es.vellanor.ita.crtcyl.client.dao.Order;
import es.vellanor.ita.crtcyl.client.dao.source.SQLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.SpatiaLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.core.model.style.ConditionalSymbology;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jsqlite.Database;
import jsqlite.Stmt;

import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTWriter;

public abstract class BaseSpatiaLiteFeatureDAO extends AbstractDAO implements NavigationDAO<VectorialLayer>, LayerSearcher<VectorialLayer>, FeatureDAO {

    protected static final String LABEL_EXPRESSION_FIELD = "labelExpression";
    protected static final String SYMBOLOGY_EXPRESSION_FIELD = "symbologyExpression";
    protected static final String LABEL_SYMBOLOGY_EXPRESSION_FIELD = "labelSymbologyExpression";
    protected static final String PICTURELABEL_EXPRESSION_FIELD = "picturelabelExpression";

    protected List<ColumnDef> sqliteFields = new ArrayList<ColumnDef>();
    protected ColumnDef pkField;
    protected String geometryColumnName = "geometry";
    protected Database db;


    public FeatureData calculateFeatureData(VectorialLayer vl, FeatureData datos) {
        FeatureData result = null;
        if(datos == null){
            return null;
        }
        // Obtener los sqliteFields registrados
        List<ColumnDef> sqliteFields = getSqliteFields(vl);
        DataField[] datafields = datos.getDataFields();
        if(datafields!=null) {
            // Filtrar los que tengamos registrados con el nombre. No incluimos los que no existen en la tabla.
            // Para ello recorremos el array de fields del objeto FeatureData y lo comparamos con los nombres de los campos registrados
            List<DataField> fieldsFiltered = new ArrayList<DataField>();
            for (DataField dataField: datafields){
                // Si tenemos el campo registrado (por su nombre), lo incluimos
                boolean encontrado = false;
                if(dataField!=null) {
                    String fieldName = dataField.getFieldName();
                    if(fieldName!=null && sqliteFields!=null) {
                        // Recorremos los campos registrados para verificar si existe en la tabla
                        for (ColumnDef sqliteField:sqliteFields){
                            if (fieldName.equalsIgnoreCase(sqliteField.name)){
                                encontrado = true;
                                break;
                            }
                        }
                    }
                    if(encontrado){
                        fieldsFiltered.add(dataField);
                    }
                }
            }
            if(fieldsFiltered.size()>0) {
                result = new FeatureData();
                result.setDataFields(fieldsFiltered.toArray(new DataField[fieldsFiltered.size()]));
            }
        }
        return result;
    }

    public ColumnDef copySqliField(ColumnDef c){
        ColumnDef result = new ColumnDef();
        result.name = c.name;
        result.type = c.type;
        result.primary = c.primary;
        return result;
    }


    public String getGeometryColumnName(TableInfo layerInfo) {
        String result = "geometry";
        if (layerInfo instanceof SpatialIndexedTable) {
            SpatialIndexedTable spatialIndexedTable = (SpatialIndexedTable) layerInfo;
            if (spatialIndexedTable.geometryColumn.columnName != null && !spatialIndexedTable.geometryColumn.columnName.isEmpty()) {
                result = ((SpatialIndexedTable) layerInfo).geometryColumn.columnName;

            }
        }
        return result;
    }

    @Override
    public String getPrimaryKeyName() {
        return pkField != null? pkField.name : "pk_uid";
    }

    public ColumnDef getSqliteField(String fieldName){
        ColumnDef result = null;
        // Validar parámetro
        if(fieldName==null){
            return result;
        }
        // Comprobar el array de nombres de campos registrados
        if(sqliteFields!=null) {
            // Recorrer los campos registrados hasta encontrar el campo
            for (ColumnDef sqliteField : sqliteFields) {
                if (fieldName.equalsIgnoreCase(sqliteField.name)) {
                    result = sqliteField;
                    break;
                }
            }
        }
        return result;
    }

    public String getSymbologyExpression(List<ConditionalSymbology> simbologias, String defId) {
        String result = null;
        if(simbologias!=null && simbologias.size()!=0) {
            String exp = "";
            for(ConditionalSymbology t:simbologias){
                if(t.getId()!=null && t.getCondition()!=null) {
                    exp = FragmentHelpers.newBuilderPair(exp, " when ").append(t.getCondition()).append(" then '").append(t.getId()).append("' ").toString();
                }
            }
            if(exp.length()>0) {
                exp = "case " + exp;
                if (defId != null) {
                    // Valor por defecto
                    exp = exp + " else '" + defId + "'";
                }
                // Cierre de la expresión
                exp = exp + " end";
                result = exp;
            }
        }
        return result;
    }

    public String getUpdateSets(FeatureData newValues){
        if(newValues==null){
            return null;
        }
        String sets = " ";
        for(DataField df: newValues.getDataFields()){
            if(df!=null) {
                // Obtener la info del campo: nombre y tipo
                ColumnDef cd = getSqliteField(df.getFieldName());
                if (cd != null) {
                    if (cd.type == ColumnType.BOOLEAN) {
                        // Diferenciamos los enteros de los booleanos
                        String currentVal = df.getFieldValue();
                        try {
                            Boolean aux = DataUtils.string2Boolean(currentVal, null);
                            Integer entero = DataUtils.booleanObject2Integer(aux);
                            sets = sets + "\"" + df.getFieldName() + "\"" + "=" + entero + ",";
                        }catch (Exception e){
                            continue;
                        }
                    } else if (cd.type == ColumnType.INTEGER) {
                        // Enteros
                        String currentVal = df.getFieldValue();
                        // Formatear el valor del campo y/o controlar nulos
                        if (currentVal != null && !"".equalsIgnoreCase(currentVal) && !("<vac\u00edo>".equalsIgnoreCase(currentVal))) {
                            try {
                                int aux = Integer.parseInt(currentVal);
                                sets = sets + "\"" + df.getFieldName() + "\"" + "=" + aux + ",";
                            } catch (Exception e) {
                                LOGGER.error("Error al formatear el entero " + currentVal, e);
                            }
                        } else {
                            sets = sets + "\"" + df.getFieldName() + "\"" + "=" + null + ",";
                        }
                    } else if (cd.type == ColumnType.DOUBLE) {
                        // Reales
                        String currentVal = df.getFieldValue();
                        // Formatear el valor del campo y/o controlar nulos
                        if (currentVal != null && !"".equalsIgnoreCase(currentVal) && !("<vac\u00edo>".equalsIgnoreCase(currentVal))) {
                            try {
                                double aux = Double.parseDouble(currentVal);
                                sets = sets + "\"" + df.getFieldName() + "\"" + "=" + aux + ",";
                            } catch (Exception e) {
                                LOGGER.error("Error al formatear el double " + currentVal, e);
                            }
                        } else {
                            sets = sets + "\"" + df.getFieldName() + "\"" + "=" + null + ",";
                        }
                    } else if (cd.type == ColumnType.TEXT) {
                        // Cadenas
                        String currentVal = df.getFieldValue();
                        // Formatear el valor del campo y/o controlar nulos
                        if (currentVal != null && !("<vac\u00edo>".equalsIgnoreCase(currentVal))) {
                            // Se escapan las comillas dobles del valor
                            sets = FragmentHelpers.newBuilderPair(sets, "\"").append(df.getFieldName()).append("\"" + "=" + "\"").append(currentVal.replace("\"", "\"\"")).append("\",").toString();
                        } else {
                            sets = sets + "\"" + df.getFieldName() + "\"" + "=" + null + ",";
                        }
                    } else if (cd.type == ColumnType.DATE) {
                        // Fechas
                        String currentVal = df.getFieldValue();
                        // Formatear el valor del campo y/o controlar nulos
                        if (currentVal != null && !"".equalsIgnoreCase(currentVal) && !("<vac\u00edo>".equalsIgnoreCase(currentVal))) {
                            try {
                                String numericVal;
                                try {
                                    numericVal = String.valueOf(Long.parseLong(currentVal.trim()));
                                } catch (NumberFormatException nfe) {
                                    double aux = Double.parseDouble(currentVal.trim());
                                    if (Double.isNaN(aux) || Double.isInfinite(aux)) {
                                        throw nfe;
                                    }
                                    numericVal = String.valueOf(aux);
                                }
                                sets = FragmentHelpers.newBuilderPair(sets, "\"").append(df.getFieldName()).append("\"" + "=" + "").append(numericVal).append(",").toString();
                            } catch (Exception e) {
                                LOGGER.error("Error al formatear la fecha " + currentVal, e);
                            }
                        } else {
                            sets = sets + "\"" + df.getFieldName() + "\"" + "=" + null + ",";
                        }
                    } else if (cd.type == ColumnType.BLOB) {
                        // Binarios
                        String currentVal = df.getFieldValue();
                        // Formatear el valor del campo y/o controlar nulos
                        if (currentVal != null && !"".equalsIgnoreCase(currentVal) && !("<vac\u00edo>".equalsIgnoreCase(currentVal))) {
                            if (isHexString(currentVal)) {
                                sets = FragmentHelpers.newBuilderPair(sets, "\"").append(df.getFieldName()).append("\"" + "=" + "x'").append(currentVal).append("',").toString();
                            } else {
                                LOGGER.error("Error al formatear el binario " + df.getFieldName());
                            }
                        } else {
                            sets = sets + "\"" + df.getFieldName() + "\"" + "=" + null + ",";
                        }
                    }
                }
            }
        }
        sets = sets.substring(0, sets.length()-1) + " ";
        return sets;
    }

    private static boolean isHexString(String s) {
        if (s.length() % 2 != 0) {
            return false;
        }
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))) {
                return false;
            }
        }
        return true;
    }

    public boolean isFieldAlreadyRegistered(ColumnDef sqliField){
        if(sqliField==null){
            return false;
        }
        if(sqliteFields != null && !sqliteFields.isEmpty()) {
            for (ColumnDef fieldR: sqliteFields){
                if(fieldR!=null && sqliField.name!=null && fieldR.name!=null && sqliField.name.equalsIgnoreCase(fieldR.name)){
                    return true;
                }
            }
        }
        return false;
    }

    public ColumnType string2FieldType(String name, String f){
        ColumnType result = ColumnType.TEXT;
        if(f!=null){
            if ("DOUBLE".equalsIgnoreCase(f)){
                result = ColumnType.DOUBLE;
                // Revision por convenio
                if(name.toLowerCase().startsWith("f_")){
                    result = ColumnType.DATE;
                }
            }else if ("INTEGER".equalsIgnoreCase(f)){
                // Campos de convenio por nombre
                if(name.toLowerCase().startsWith("b_")){
                    result = ColumnType.BOOLEAN;
                }else if(name.toLowerCase().startsWith("f_")){
                    result = ColumnType.DATE;
                }else{
                    result = ColumnType.INTEGER;
                }
            }else if ("BLOB".equalsIgnoreCase(f)){
                result = ColumnType.BLOB;
            }else if ("POLYGON".equalsIgnoreCase(f)){
                result = ColumnType.POLYGON;
            }
            return result;
        }
        return result;
    }

    public String getPrimaryKeyName(TableInfo ti) {
        TableInfo tableInfo = (TableInfo) ti;
        String pk = null;
        if (tableInfo.firstPrimaryKey() != null) {
            pk = tableInfo.firstPrimaryKey().name;
        } else {
            pk = "pk_uid";
        }
        return pk;
    }

    public void addDefinitionQuery(StringBuilder queryStringBuilder, Layer layer){
        if(queryStringBuilder!=null && layer!=null && layer.getDefinitionQuery()!=null && layer.getDefinitionQuery().trim()!=null && !"".equalsIgnoreCase(layer.getDefinitionQuery().trim())){
            // Añadir
            queryStringBuilder.append(" AND (" + layer.getDefinitionQuery() + ") ");
        }
    }

    /**
     * A partir de la lista de criterios {@link es.vellanor.ita.crtcyl.client.dao.Order}
     * del objeto filtro se añade a la consulta una clausula 'order by ...' de SQL.
     * Si no hay criterios se ordena por la clave primaria.
     * @param queryStringBuilder consulta en construccion
     * @param fc filtro con los criterios de ordenacion
     */
    public void addOrderToQuery(StringBuilder queryStringBuilder, Filter fc){
        if(fc==null){
            return;
        }
        String order_by = getSortOrder(fc);
        if( order_by != null && order_by.length() > 0 ){
            queryStringBuilder.append(" ");
            queryStringBuilder.append(order_by);
            queryStringBuilder.append(" ");
        }
        else{
            queryStringBuilder.append(" order by \"");
            queryStringBuilder.append( getPrimaryKeyName() );
            queryStringBuilder.append("\"");
        }
    }

    public void addSQLConditionsToQuery(StringBuilder queryStringBuilder, Filter fc){
        if(fc==null){
            return;
        }
        HashMap par = fc.getParameters();
        if(par != null){
            Set<String> columns = (Set<String>) par.keySet();
            for(String column:columns){
                String value = par.get(column) != null ? par.get(column).toString() : null;
                if (value != null){
                    queryStringBuilder.append(" AND ");
                    boolean isPK = "pk_id".equalsIgnoreCase(column);
                    queryStringBuilder.append("\"");
                    if( isPK ){
                        queryStringBuilder.append( getPrimaryKeyName() );
                        queryStringBuilder.append("\"");
                        queryStringBuilder.append(" = \"");
                    }else{
                        queryStringBuilder.append(column);
                        queryStringBuilder.append("\"");
                        queryStringBuilder.append(" like \"");
                    }
                    // Se escapan las comillas dobles del valor
                    queryStringBuilder.append(value.replace("\"", "\"\""));
                    queryStringBuilder.append("\" ");
                }
            }
        }
    }

    /**
     * Crea, formatea y devuelve el objeto de tipo {@link DataField} con los siguientes datos:<ul>
     *     <li> Nombre del campo (fieldName)
     *     <li> Valor del campo formateado (fieldValue)
     * </ul>
     *
     * @param nombre nombre del campo
     * @param valor valor del campo
     * @return el campo creado o null si no hay nombre
     */
    public DataField createDataField(String nombre, String valor){
        // Control de parámetros
        if(nombre==null){
            return null;
        }
        // Tratar el valor antes de crear el campo
        String val = DataUtils.nullFormat(valor);
        // Construir el Campo y aplicar valores.
        DataField df = new DataField();
        df.setFieldName(nombre);
        df.setFieldValue(val);

        return df;
    }

    public Label createLabel(Feature fr, String labelText, String labelExpression){
        Label result = null;
        Point labelPoint;
        String labelSymbology;
        // Comprobar los parámetros
        if(fr!=null && fr.getId()!=null && fr.getGeometry()!=null && fr.getLayer()!=null) {
            result = new Label();
            result.setTexto(labelText);
            // Simbologia de etiqueta definida en la capa
            labelSymbology = fr.getLayer().getLabelSymbId();
            // Se asigna la simbologia de la etiqueta.
            if (labelExpression != null) {
                result.setSimbologia(labelExpression);
            } else {
                result.setSimbologia(labelSymbology != null && !("".equalsIgnoreCase(labelSymbology.trim())) ? fr.getLayer().getLabelSymbId() : "Default_label");
            }
            // Se asigna la posicion de la etiqueta.
            labelPoint = fr.getGeometry().getCentroid();
            result.setPunto(labelPoint.getCoordinate());
        }
        return result;
    }

    public List<Feature> decodeStmt(VectorialLayer layer, Stmt stmt) {
        List<Feature> result = new ArrayList<Feature>();
        // Validar parametros
        if (layer == null || stmt == null) {
            return result;
        }
        // Rellenar los arrays de campos
        registerFields((SpatiaLiteServiceDescriptor) layer.getSource());
        int totalFields = stmt.column_count();
        String area, perimetro;
        String nombrePerimetro = "PERIMETER";

        // # A recorrer el resultset
        int i = 0;
        while (stmt.step()) {
            i++;
            Geometry geom = null;
            DataField[] datafields;
            FeatureData datos;
            // Si se producen errores en la recuperacion de un registro, se continua por el siguiente
            try {
                // # Leer los datos

                // # pk_uid
                String pk_uid = stmt.column_string(0);
                // # Geometria en bytes
                byte[] bigGeometryBytes = stmt.column_bytes(1);
                // # Cargar Geometria
                WKBReader wkbR = new WKBReader();
                if (bigGeometryBytes != null) {
                    geom = wkbR.read(bigGeometryBytes);
                }
                // # Leer el campo AREA: no es necesaria la transformacion a bytes
                area = stmt.column_string(2);
                perimetro = stmt.column_string(3);

                // # Crear un FEATURE y almacenar el campo pk_uid como ID del mismo
                Feature feature = new Feature(pk_uid);
                // # Crear la lista de campos para almacenar en la tabla de datos
                List<DataField> dfs = new ArrayList<DataField>();
                // Recorrer los campos de datos
                String symbologyExp = null;
                // Por defecto el texto de la etiqueta es el pk_uid
                String labelExp = pk_uid;
                String labelSymbologyExp = null;
                String picturelabelExp = null;
                if (totalFields > 4) {
                    for (int j = 4; j < totalFields; j++) {
                        String totalFieldName = stmt.column_name(j);
                        if (LABEL_SYMBOLOGY_EXPRESSION_FIELD.equalsIgnoreCase(totalFieldName)) {
                            // Obtener la expresion de simbologia de la etiqueta
                            labelSymbologyExp = stmt.column_string(j);
                            // Guardaremos despues de recorrer toda la fila
                        }  else if (SYMBOLOGY_EXPRESSION_FIELD.equalsIgnoreCase(totalFieldName)) {
                            // Obtener la expresion de simbologia
                            symbologyExp = stmt.column_string(j);
                            // Guardaremos despues de recorrer toda la fila
                        } else if (LABEL_EXPRESSION_FIELD.equalsIgnoreCase(totalFieldName)) {
                            // Obtener el texto de la etiqueta
                            labelExp = stmt.column_string(j);
                        } else if (PICTURELABEL_EXPRESSION_FIELD.equalsIgnoreCase(totalFieldName)) {
                            // Obtener la etiqueta de imagen
                            picturelabelExp = stmt.column_string(j);
                        } else {
                            // Descartar campo con geometría
                            boolean isGeometryField = geometryColumnName.equalsIgnoreCase(totalFieldName);
                            // Se descartan los campos con nombre de longitud menor o igual a 2
                            if(!isGeometryField && totalFieldName.length()>2){
                                // Obtener el valor en cadena. En caso de que sea blob, introducir el valor en hexadecimal
                                String valor = null;
                                // Comprobar si el campo es BLOB
                                if(stmt.column_type(j)==jsqlite.Constants.SQLITE_BLOB){
                                    // Transformar a cadena hexadecimal el valor del campo
                                    byte[] blobValue = stmt.column_bytes(j);
                                    valor = DataUtils.bytes2Hex(blobValue);
                                }else{
                                    // Campos de cadena: devolver el valor de cadena
                                    valor = stmt.column_string(j);
                                }
                                // Crear el Campo y añadir a la lista de campos para cada registro
                                DataField df = createDataField(totalFieldName,valor);
                                // Añadir el campo a la lista de campos del registro
                                dfs.add(df);
                            }
                        }
                    }
                }

                // Si la capa es de lineas, el perimetro se muestra como longitud
                if(layer.getVectorialType()== 20){
                    nombrePerimetro = "LENGTH";
                }
                // Si el valor del campo AREA no es null y es positivo se crea el campo de AREA
                if (area!=null && Double.parseDouble(area)>0){
                    DataField df = createDataField("AREA",area);
                    // Añadir el campo a la lista de campos del registro
                    dfs.add(df);
                }
                // Si el valor del campo PERIMETRO no es null y es positivo se crea el campo de PERIMETRO
                if (perimetro!=null && Double.parseDouble(perimetro)>0){
                    DataField df = createDataField(nombrePerimetro,perimetro);
                    // Añadir el campo a la lista de campos del registro
                    dfs.add(df);
                }
                // Acabamos de rellenar la lista de campos y la transformamos en array
                datafields = new DataField[dfs.size()];
                datafields = dfs.toArray(datafields);
                datos = new FeatureData();
                datos.setDataFields(datafields);
                // Transformar a Feature: asignar capa y geometria
                feature.setLayer(layer);
                feature.setTable(layer);
                feature.setGeometry(geom);
                // Opcionales: datos de ficha, simbologia de icono y etiqueta de texto
                feature.setData(datos);
                feature.setSymbologyId(symbologyExp);
                feature.setPictureLabel(picturelabelExp);
                // Por ultimo, pasar a Feature el objeto Label
                Label label = createLabel(feature,labelExp,labelSymbologyExp);
                feature.setLabel(label);
                // Añadir el feature a la lista de resultados
                result.add(feature);
            } catch (ParseException err) {
                LOGGER.error("Error al leer los datos del registro " + i, err);
            }
        }
        return result;
    }

    @Override
    public void delete(Collection<Feature> features) {
        if (features != null) {
            for (Feature feature : features) {
                delete(feature);
            }
        }
    }

    public void deleteAll(VectorialLayer vectorialLayer) throws DAOException {
        // Control parámetros de entrada
        if (vectorialLayer == null) {
            return;
        }
        try {
            // Cargar los datos de conexion de la capa
            SQLiteServiceDescriptor sd = (SpatiaLiteServiceDescriptor) vectorialLayer
                    .getSource();
            if (sd != null) {
                // Componer la ruta del fichero de base de datos
                String dbpath = FileUtils2.buildFilePath(sd.getDbURL(),
                        "data");
                // Obtener la conexion con la base de datos de datos
                ConnectionPoolManagerImpl cpm = ConnectionPoolManagerImpl
                        .getInstance();
                Database db = cpm.getSpatialiteConnection(dbpath);

                // Borrar todos los registros de la tabla
                String q_string = "delete from \"" + sd.getDataTable() + "\";";
                db.exec(q_string, null);
            }
        } catch (Exception e) {
            LOGGER.error("No se han podido eliminar las features", e);
            throw new DAOException(e);
        }
    }

    public void sanitizeAll(VectorialLayer vectorialLayer) throws DAOException {
        // Control parámetros de entrada
        if (vectorialLayer == null) {
            return;
        }
        try {
            // Cargar los datos de conexion de la capa
            SQLiteServiceDescriptor sd = (SpatiaLiteServiceDescriptor) vectorialLayer
                    .getSource();
            if (sd != null) {
                // Componer la ruta del fichero de base de datos
                String dbpath = FileUtils2.buildFilePath(sd.getDbURL(),
                        "data");
                // Obtener la conexion con la base de datos de datos
                ConnectionPoolManagerImpl cpm = ConnectionPoolManagerImpl
                        .getInstance();
                Database db = cpm.getSpatialiteConnection(dbpath);

                // Sanear las geometrias de la tabla que SpatiaLite pueda reparar
                String q_string = "update \"" + sd.getDataTable() + "\" set \"" + geometryColumnName
                        + "\"=SanitizeGeometry(\"" + geometryColumnName + "\") where SanitizeGeometry(\""
                        + geometryColumnName + "\") is not null;";
                db.exec(q_string, null);
            }
        } catch (Exception e) {
            LOGGER.error("No se han podido eliminar las features", e);
            throw new DAOException(e);
        }
    }

    /**
     * Transforma la geometria de un Feature de un SRID de origen a uno de destino
     * mediante SpatiaLite.
     *
     * @param f Objeto Feature con la capa incluida
     * @param srcSrid SRID de la geometria a transformar
     * @param destSrid SRID de destino de la transformación
     * @return Registro transformado
     */
    public Feature transformFeature(Feature f, int srcSrid, int destSrid){
        // Control de parametros
        if(f==null || f.getLayer()==null || f.getGeometry()==null){
            return null;
        }
        Feature featureTransformed = null;

        Database db = null;
        Stmt stmt = null;
        try {
            // Sacar la geometria del registro original
            String geomString = "";


            // Recuperar la conexión actual
            String dbName = FileUtils2.buildFilePath(((SpatiaLiteServiceDescriptor) f.getLayer().getSource()).getDbURL(), "data");
            ConnectionPoolManagerImpl conPool = ConnectionPoolManagerImpl.getInstance();
            // Obtener la conexion a SpatiaLite
            db = conPool.getSpatialiteConnection(dbName);

            // WKT de la geometria del Feature
            WKTWriter wktWriter = new WKTWriter();
            if(f.getGeometry() instanceof MultiPolygon){
                geomString = "CastToMultiPolygon(ST_MultiPolygonFromText('"+wktWriter.write(f.getGeometry())+"',"+srcSrid+")) ";
            }
            else if(f.getGeometry() instanceof Polygon){
                geomString = "CastToMultiPolygon(ST_PolygonFromText('"+wktWriter.write(f.getGeometry())+"',"+srcSrid+")) ";
            }
            else if(f.getGeometry() instanceof MultiPoint){
                geomString = "ST_MPointFromText('"+wktWriter.write(f.getGeometry())+"',"+srcSrid+") ";
            }
            else if(f.getGeometry() instanceof Point){
                geomString = "ST_PointFromText('"+wktWriter.write(f.getGeometry())+"',"+srcSrid+") ";
            }
            else if(f.getGeometry() instanceof MultiLineString){
                geomString = "ST_MLineFromText('"+wktWriter.write(f.getGeometry())+"',"+srcSrid+") ";
            }
            else if(f.getGeometry() instanceof LineString){
                geomString = "ST_LineFromText('"+wktWriter.write(f.getGeometry())+"',"+srcSrid+") ";
            }
            // Construir la query
            String q_string = "SELECT AsBinary(Transform(CompressGeometry("+geomString+"),"+ destSrid + ")) \"" + geometryColumnName + "\" ; ";

            // Ejecutar la query
            stmt = db.prepare(q_string);
            if(stmt.step()){
                byte[] wkbGeom = stmt.column_bytes(0);
                // Crear el objeto Geometria
                WKBReader wkbR = new WKBReader();
                Geometry geometria = wkbR.read(wkbGeom);
                // Construir un nuevo Feature
                featureTransformed = new Feature();
                // Asignar todos los valores del Feature original
                featureTransformed.setData(f.getData());
                featureTransformed.setFeatureDataId(f.getFeatureDataId());
                featureTransformed.setGeometry(geometria);
                featureTransformed.setId(f.getId());
                featureTransformed.setLabel(f.getLabel());
                featureTransformed.setLayer(f.getLayer());
                featureTransformed.setTable(f.getLayer());
                featureTransformed.setSymbologyId(f.getSymbologyId());
            }
        } catch (Exception e) {
            LOGGER.error("No se ha podido transformar la feature", e);
        }
        finally {
            SQLiteUtils.closeStmt(stmt);
        }
        return featureTransformed;
    }


    public DataField[] repairNulls(DataField[] datos){
        // Si el campo es null se almacenara como campo VACÍO y habrá que repararlo
        if(datos!=null){
            for (DataField df: datos) {
                String strVacio = "<vac\u00edo>";
                if(strVacio.equalsIgnoreCase(df.getFieldValue())){
                    df.setFieldValue(null);
                }
            }
        }else {
            datos = null;
        }

        return datos;
    }

    public abstract Feature queryUntransformedFeature(VectorialLayer layer, Feature id) throws DAOException;
    public abstract String getNextId(SQLiteServiceDescriptor sd);


    public abstract List search(int searchType, Layer l, Filter filter, boolean includeGeometry) throws DAOException;
    public abstract Feature searchFieldsByFeature(VectorialLayer layer, String textToSearch, Feature f) throws DAOException;

    public String getSortOrder(Filter fc){
        if(fc==null || fc.getSortOrder()==null || fc.getSortOrder().size()==0) {
            return null;
        }
        StringBuilder order_by = new StringBuilder("order by ");
        List<Order> ob = fc.getSortOrder();
        for(int i=0; i<ob.size(); i++) {
            if( i> 0) {
                order_by.append(",");
            }
            order_by.append("\"");
            order_by.append(ob.get(i).getPropertyName());
            order_by.append("\"");
            if(!ob.get(i).isAscending()) {
                order_by.append(" desc");
            }
        }
        return order_by.toString();
    }

    public List<ColumnDef> getSqliteFields(VectorialLayer vl){
        // Recargar los datos
        SQLiteServiceDescriptor sd = (SQLiteServiceDescriptor) vl.getSource();
        registerFields(sd);
        return sqliteFields;
    }

    public abstract void registerFields(SQLiteServiceDescriptor sd);
}
