/*
 * Writes a list of map features to a UTF-8 text file as semicolon-separated rows with WKT
 * geometry. exportToFile first builds one header line. The header comes from the given column
 * definitions or, when there are none, from the first feature's data field names, followed by
 * geometry and measure columns chosen by the first feature's geometry type. Each feature then
 * becomes one row in the same order: the id for the primary column, matched data values for the
 * others, the WKT text, and perimeter and area or length. quote wraps any cell text that would
 * break the row layout.
 */
package export.csv;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.frmdrd.util.DataUtils;

import app.export.Exporter;
import app.schema.ColumnDef;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.vividsolutions.jts.io.WKTWriter;

public final class CsvExporter implements Exporter {
    public static final Log LOG = LogFactory.getLog(CsvExporter.class);
    /**
     * One WKT writer serves every row of every call made on this exporter.
     */
    public final WKTWriter geometryWriter = new WKTWriter();

    @Override
    public final File exportToFile(List columns, List features, SymbologyFactory symbologyFactory, String filePath) throws IOException {
        if (features == null) {
            return null;
        }
        BufferedWriter bufferedWriter = null;
        File file;
        try {
            file = new File(filePath);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // UTF-8 is set explicitly instead of relying on the platform's default encoding.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "utf-8");
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            String columnsHeader = "";
            if (columns != null) {
                for (Object column : columns) {
                    ColumnDef columnDef = (ColumnDef) column;
                    // Columns named geometry, in any letter case, are left out here because the
                    // header always gets its own geometry column after the data columns.
                    if (!"geometry".equalsIgnoreCase(columnDef.name)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(columnsHeader);
                        sb.append(columnDef.name);
                        sb.append(";");
                        columnsHeader = sb.toString();
                    }
                }
            }
            // The header is taken from the first feature, so the feature list must not be empty.
            // Without a column list its data field names stand for the columns.
            EntityData firstData = ((Feature) features.get(0)).getData();
            if (columns == null && firstData != null) {
                for (DataField dataField : firstData.getDataFields()) {
                    if (!"geometry".equalsIgnoreCase(dataField.getFieldName())) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(columnsHeader);
                        sb2.append(dataField.getFieldName());
                        sb2.append(";");
                        columnsHeader = sb2.toString();
                    }
                }
            }
            // Example: columns id, name and geometry with a polygon first feature give the header
            // id;name;geometry;PERIMETER;AREA;
            String header = columnsHeader + "geometry;";
            // Only the first feature decides which measure columns exist. Polygons get perimeter
            // and area, lines get length, and any other type or a null geometry gets none.
            if ((((Feature) features.get(0)).getGeometry() instanceof Polygon) || (((Feature) features.get(0)).getGeometry() instanceof MultiPolygon)) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append(header);
                sb3.append("PERIMETER;");
                header = sb3.toString();
                StringBuilder sb4 = new StringBuilder();
                sb4.append(header);
                sb4.append("AREA;");
                header = sb4.toString();
            } else if ((((Feature) features.get(0)).getGeometry() instanceof LineString) || (((Feature) features.get(0)).getGeometry() instanceof MultiLineString)) {
                StringBuilder sb5 = new StringBuilder();
                sb5.append(header);
                sb5.append("LENGTH;");
                header = sb5.toString();
            }
            bufferedWriter.write(header);
            bufferedWriter.newLine();
            if (features.size() > 0) {
                Iterator featureIterator = features.iterator();
                while (featureIterator.hasNext()) {
                    Feature feature = (Feature) featureIterator.next();
                    EntityData data = feature.getData();
                    String row = "";
                    // With no column list, a row holds the data field values, as the header names
                    // them, then the geometry and its measures.
                    if (columns != null) {
                        Iterator columnIterator = columns.iterator();
                        while (columnIterator.hasNext()) {
                            ColumnDef columnDef = (ColumnDef) columnIterator.next();
                            if (!"geometry".equalsIgnoreCase(columnDef.name)) {
                                // The primary column holds the feature id rather than a data field
                                // value, and it is filled even when the feature has no data.
                                if (columnDef.primary) {
                                    StringBuilder sb6 = new StringBuilder();
                                    sb6.append(row);
                                    sb6.append(feature.getId());
                                    row = sb6.toString();
                                } else if (data != null) {
                                    DataField[] dataFields = data.getDataFields();
                                    int length = dataFields.length;
                                    String rowValues = row;
                                    int i = 0;
                                    while (i < length) {
                                        DataField dataField = dataFields[i];
                                        if (dataField != null) {
                                            String fieldName = dataField.getFieldName();
                                            String fieldValue = dataField.getFieldValue();
                                            // The <vacío> marker, in any letter case, is written
                                            // as an empty cell.
                                            if ("<vacío>".equalsIgnoreCase(fieldValue)) {
                                                fieldValue = "";
                                            }
                                            if (columnDef.name.equalsIgnoreCase(fieldName)) {
                                                // Date columns hold seconds since the epoch. Each
                                                // matching field is converted and appended, because
                                                // the loop only stops at the first match for
                                                // non-date columns.
                                                if ("date".equalsIgnoreCase(columnDef.type.toString())) {
                                                    if (!"".equals(fieldValue)) {
                                                        try {
                                                            // The cast truncates the parsed double before
                                                            // scaling to milliseconds: "86400.7" becomes 86400,
                                                            // then 86,400,000 ms, which is one day after the
                                                            // epoch.
                                                            Date date = new Date((long) Double.parseDouble(fieldValue) * 1000L);
                                                            fieldValue = DataUtils.DATE_FORMAT.format(date);
                                                        } catch (NumberFormatException e) {
                                                            LOG.error("Error al formatear el campo " + columnDef.name, e);
                                                            fieldValue = "";
                                                        }
                                                    }
                                                }
                                                StringBuilder sb7 = new StringBuilder();
                                                sb7.append(rowValues);
                                                sb7.append(quote(fieldValue));
                                                rowValues = sb7.toString();
                                                if (!"date".equalsIgnoreCase(columnDef.type.toString())) {
                                                    // a non-date column takes only the first matching field
                                                    break;
                                                }
                                            }
                                        }
                                        i++;
                                    }
                                    row = rowValues;
                                }
                                // Every non-geometry column ends with a semicolon, even when its
                                // cell is empty, so the cells stay aligned with the header.
                                StringBuilder sb8 = new StringBuilder();
                                sb8.append(row);
                                sb8.append(";");
                                row = sb8.toString();
                            }
                        }
                    } else if (data != null && data.getDataFields() != null) {
                        for (DataField dataField : data.getDataFields()) {
                            if (dataField != null && !"geometry".equalsIgnoreCase(dataField.getFieldName())) {
                                // Each non-null field that is not geometry adds one quoted cell.
                                // Rows line up with the header only when every feature has the
                                // first feature's fields in the same order.
                                row = row + quote(dataField.getFieldValue()) + ";";
                            }
                        }
                    }
                        Geometry geometry = feature.getGeometry();
                        // A feature without geometry leaves the WKT cell empty.
                        String wkt = geometry == null ? null : this.geometryWriter.write(geometry);
                        if (wkt != null) {
                            StringBuilder sb9 = new StringBuilder();
                            sb9.append(row);
                            sb9.append(wkt);
                            row = sb9.toString();
                        }
                        // Measures follow the first feature's geometry type, so every row gets the
                        // same measure columns as the header even when its own geometry type
                        // differs.
                        if ((((Feature) features.get(0)).getGeometry() instanceof Polygon) || (((Feature) features.get(0)).getGeometry() instanceof MultiPolygon) || (((Feature) features.get(0)).getGeometry() instanceof LineString) || (((Feature) features.get(0)).getGeometry() instanceof MultiLineString)) {
                            StringBuilder sb10 = new StringBuilder();
                            sb10.append(row);
                            sb10.append(";");
                            row = sb10.toString();
                            // #.## keeps at most two decimals and drops trailing zeros: 3.14159
                            // gives 3.14 and 5.0 gives 5. The decimal separator follows the
                            // default locale.
                            DecimalFormat decimalFormat = new DecimalFormat("#.##");
                            StringBuilder sb11 = new StringBuilder();
                            sb11.append(row);
                            if (geometry != null) {
                                // For a polygon, the JTS length is the total length of all its
                                // rings, which is its perimeter; for a line, it is the line's
                                // length.
                                sb11.append(decimalFormat.format(geometry.getLength()));
                            }
                            row = sb11.toString();
                            // Area is added only when this row's own geometry is a polygon, so a
                            // line in a polygon layer has no area cell.
                            if ((geometry instanceof Polygon) || (geometry instanceof MultiPolygon)) {
                                StringBuilder sb12 = new StringBuilder();
                                sb12.append(row);
                                sb12.append(";");
                                row = sb12.toString();
                                StringBuilder sb13 = new StringBuilder();
                                sb13.append(row);
                                sb13.append(decimalFormat.format(feature.getGeometry().getArea()));
                                row = sb13.toString();
                            }
                        }
                        // Removes one trailing semicolon. One is left, for example, when a row has
                        // no geometry and there are no measure columns, so the last data column's
                        // separator ends the row.
                        if (row.endsWith(";")) {
                            row = row.substring(0, row.length() - 1);
                        }
                    bufferedWriter.write(row);
                    bufferedWriter.newLine();
                }
            }
        } catch (Exception e) {
            // Rethrows the exception unchanged; Java's precise rethrow lets the method still
            // declare only IOException.
            throw e;
        } finally {
            FileUtils2.closeBufferedWriter(bufferedWriter);
        }
        return file;
    }

    /**
     * Wraps a value in double quotes only when it contains a semicolon or a line break, and
     * doubles any inner quotes, so a;"b" becomes "a;""b""". Null and plain text come back as they
     * are, and the callers' concatenation then writes a null as the text null.
     */
    private static String quote(String value) {
        if (value == null || (value.indexOf(';') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0)) {
            return value;
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
