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

/**
 * Writes features as a UTF-8 text file with ';' separators: one header row, then one row per
 * feature.
 */
public final class CsvExporter implements Exporter {
    public static final Log LOG = LogFactory.getLog(CsvExporter.class);
    public final WKTWriter geometryWriter = new WKTWriter();

    @Override
    public final File exportToFile(List list, List list2, SymbologyFactory symbologyFactory, String str) throws IOException {
        // A null feature list returns null before any file is created.
        if (list2 == null) {
            return null;
        }
        BufferedWriter bufferedWriter = null;
        File file;
        try {
            file = new File(str);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "utf-8");
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            String str2 = "";
            if (list != null) {
                // The header starts with the column names, skipping any named geometry in any
                // letter case.
                for (Object column : list) {
                    ColumnDef columnDef2 = (ColumnDef) column;
                    if (!"geometry".equalsIgnoreCase(columnDef2.name)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(str2);
                        sb.append(columnDef2.name);
                        sb.append(";");
                        str2 = sb.toString();
                    }
                }
            }
            // The header is taken from the first feature, so the feature list must not be empty.
            // Without a column list its data field names stand for the columns.
            EntityData firstData = ((Feature) list2.get(0)).getData();
            if (list == null && firstData != null) {
                for (DataField dataField : firstData.getDataFields()) {
                    if (!"geometry".equalsIgnoreCase(dataField.getFieldName())) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(str2);
                        sb2.append(dataField.getFieldName());
                        sb2.append(";");
                        str2 = sb2.toString();
                    }
                }
            }
            // The geometry column comes next, then PERIMETER and AREA for polygonal geometry or
            // LENGTH for linear geometry, chosen by the first feature only. The header keeps its
            // trailing ';'.
            String str3 = str2 + "geometry;";
            if ((((Feature) list2.get(0)).getGeometry() instanceof Polygon) || (((Feature) list2.get(0)).getGeometry() instanceof MultiPolygon)) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append(str3);
                sb3.append("PERIMETER;");
                str3 = sb3.toString();
                StringBuilder sb4 = new StringBuilder();
                sb4.append(str3);
                sb4.append("AREA;");
                str3 = sb4.toString();
            } else if ((((Feature) list2.get(0)).getGeometry() instanceof LineString) || (((Feature) list2.get(0)).getGeometry() instanceof MultiLineString)) {
                StringBuilder sb5 = new StringBuilder();
                sb5.append(str3);
                sb5.append("LENGTH;");
                str3 = sb5.toString();
            }
            bufferedWriter.write(str3);
            bufferedWriter.newLine();
            if (list2.size() > 0) {
                Iterator it2 = list2.iterator();
                while (it2.hasNext()) {
                    Feature feature2 = (Feature) it2.next();
                    EntityData data = feature2.getData();
                    String str4 = "";
                    // With no column list, a row holds the data field values, as the header names
                    // them, then the geometry and its measures.
                    if (list != null) {
                        Iterator it3 = list.iterator();
                        while (it3.hasNext()) {
                            ColumnDef columnDef3 = (ColumnDef) it3.next();
                            if (!"geometry".equalsIgnoreCase(columnDef3.name)) {
                                // The primary-key column is filled from the feature id, not from
                                // the data fields.
                                if (columnDef3.primary) {
                                    StringBuilder sb6 = new StringBuilder();
                                    sb6.append(str4);
                                    sb6.append(feature2.getId());
                                    str4 = sb6.toString();
                                } else if (data != null) {
                                    DataField[] dataFields = data.getDataFields();
                                    int length = dataFields.length;
                                    String str5 = str4;
                                    int i = 0;
                                    while (i < length) {
                                        DataField dataField2 = dataFields[i];
                                        if (dataField2 != null) {
                                            String fieldName = dataField2.getFieldName();
                                            String fieldValue = dataField2.getFieldValue();
                                            // The "<vacío>" marker is written as an empty cell.
                                            if ("<vacío>".equalsIgnoreCase(fieldValue)) {
                                                fieldValue = "";
                                            }
                                            // Field names match column names regardless of letter
                                            // case.
                                            if (columnDef3.name.equalsIgnoreCase(fieldName)) {
                                                if ("date".equalsIgnoreCase(columnDef3.type.toString())) {
                                                    if (!"".equals(fieldValue)) {
                                                        try {
                                                            // The value is read as seconds and truncated before
                                                            // scaling to milliseconds: "12.7" becomes 12 s, then
                                                            // 12000 ms.
                                                            Date date = new Date((long) Double.parseDouble(fieldValue) * 1000L);
                                                            fieldValue = DataUtils.DATE_FORMAT.format(date);
                                                        } catch (NumberFormatException e) {
                                                            LOG.error("Error al formatear el campo " + columnDef3.name, e);
                                                            fieldValue = "";
                                                        }
                                                    }
                                                }
                                                // For date columns, every matching field value is
                                                // appended with no separator between them.
                                                StringBuilder sb7 = new StringBuilder();
                                                sb7.append(str5);
                                                sb7.append(quote(fieldValue));
                                                str5 = sb7.toString();
                                                if (!"date".equalsIgnoreCase(columnDef3.type.toString())) {
                                                    // a non-date column takes only the first matching field
                                                    break;
                                                }
                                            }
                                        }
                                        i++;
                                    }
                                    str4 = str5;
                                }
                                // Every non-geometry column ends with ';' even when no field
                                // matched, so later values keep their positions.
                                StringBuilder sb8 = new StringBuilder();
                                sb8.append(str4);
                                sb8.append(";");
                                str4 = sb8.toString();
                            }
                        }
                    } else if (data != null && data.getDataFields() != null) {
                        for (DataField dataField3 : data.getDataFields()) {
                            if (dataField3 != null && !"geometry".equalsIgnoreCase(dataField3.getFieldName())) {
                                str4 = str4 + quote(dataField3.getFieldValue()) + ";";
                            }
                        }
                    }
                        Geometry geometry = feature2.getGeometry();
                        // A null geometry leaves the geometry cell empty.
                        String wkt = geometry == null ? null : this.geometryWriter.write(geometry);
                        if (wkt != null) {
                            StringBuilder sb9 = new StringBuilder();
                            sb9.append(str4);
                            sb9.append(wkt);
                            str4 = sb9.toString();
                        }
                        // Measure columns depend on the first feature's geometry type, but AREA is
                        // added only when this feature's own geometry is polygonal.
                        if ((((Feature) list2.get(0)).getGeometry() instanceof Polygon) || (((Feature) list2.get(0)).getGeometry() instanceof MultiPolygon) || (((Feature) list2.get(0)).getGeometry() instanceof LineString) || (((Feature) list2.get(0)).getGeometry() instanceof MultiLineString)) {
                            StringBuilder sb10 = new StringBuilder();
                            sb10.append(str4);
                            sb10.append(";");
                            str4 = sb10.toString();
                            // At most two decimals: 3.14159 gives "3.14" and 2.0 gives "2". The
                            // decimal separator follows the default locale.
                            DecimalFormat decimalFormat = new DecimalFormat("#.##");
                            StringBuilder sb11 = new StringBuilder();
                            sb11.append(str4);
                            // getLength gives the perimeter for polygons and the length for lines,
                            // matching the header.
                            if (geometry != null) {
                                sb11.append(decimalFormat.format(geometry.getLength()));
                            }
                            str4 = sb11.toString();
                            if ((geometry instanceof Polygon) || (geometry instanceof MultiPolygon)) {
                                StringBuilder sb12 = new StringBuilder();
                                sb12.append(str4);
                                sb12.append(";");
                                str4 = sb12.toString();
                                StringBuilder sb13 = new StringBuilder();
                                sb13.append(str4);
                                sb13.append(decimalFormat.format(feature2.getGeometry().getArea()));
                                str4 = sb13.toString();
                            }
                        }
                        // Only data rows drop a trailing ';'.
                        if (str4.endsWith(";")) {
                            str4 = str4.substring(0, str4.length() - 1);
                        }
                    bufferedWriter.write(str4);
                    bufferedWriter.newLine();
                }
            }
        } catch (Exception e2) {
            throw e2;
        } finally {
            // Runs on success and failure alike; bufferedWriter is still null if the file could
            // not be opened.
            FileUtils2.closeBufferedWriter(bufferedWriter);
        }
        return file;
    }

    private static String quote(String value) {
        if (value == null || (value.indexOf(';') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0)) {
            return value;
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
