/*
 * Imports delimited text rows as new features into a vector layer. run reads the first line as a
 * semicolon-separated header, then for each later row parses the WKT column into a geometry, turns
 * the other columns into data fields, checks the geometry against the layer's vectorial type and
 * builds a Feature. A failing row is recorded in ImportResult.errors and does not stop the loop.
 * Every accepted feature is inserted in one call through the layer's EditionDAO after the loop.
 * The input must be an ImportInput with a non-empty item list and a table; otherwise an empty
 * result is returned.
 */
package app.importer;

import android.content.Context;

import app.dialog.FragmentHelpers;
import app.dao.CrtDaoFactory;
import com.vividsolutions.jts.io.WKTReader;
import app.op.AsyncTask2;
import app.op.ServiceException;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import es.vellanor.ita.crtcyl.client.dao.EditionDAO;
import es.vellanor.ita.crtcyl.client.dao.source.SQLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LineImportTask extends AsyncTask2 {

    public static final Log LOG = LogFactory.getLog(LineImportTask.class);

    /**
     * Header names from the first line, kept on the task after run; each row's value at index i is
     * paired with columns[i].
     */
    public String[] columns;

    public LineImportTask(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Object run() throws ServiceException {
        ImportResult result = new ImportResult();

        LOG.debug("init");
        // Null input, null or empty items, or a null table skip the work and return an empty
        // ImportResult; the casts here sit outside the try, so an input of another type throws
        // ClassCastException unwrapped.
        if ((input != null) && (((ImportInput) input).items != null) && (((ImportInput) input).items.size() != 0) && (((ImportInput) input).table != null)) {
            try {
                List<String> lines = ((ImportInput) input).items;
                // The table is used as a Layer and as a VectorialLayer below; the DAO that
                // supplies ids, derives feature data and inserts is resolved from that layer.
                Layer layer = (Layer) ((ImportInput) input).table;

                EditionDAO dao = CrtDaoFactory.getInstance(context).resolveVectorFeatureDao((VectorialLayer) layer);
                // Collects the accepted rows; nothing is written until the single insert after the
                // loop.
                ArrayList<Feature> los = new ArrayList<Feature>();
                int index = 0;
                for (String line : lines) {
                    if (index == 0) {
                        // first line holds the column names
                        columns = line.split(";");
                    } else {
                        try {
                            // The -1 limit keeps trailing empty fields, so "a;b;;" yields four
                            // values. A row shorter than the header still throws at datos[i], and
                            // that line is recorded as an error.
                            String[] datos = line.split(";", -1);
                            // A fresh id is requested for each row from the layer's SpatiaLite
                            // source and used for both the data record and the feature.
                            String id = ((BaseSpatiaLiteFeatureDAO) dao).getNextId((SQLiteServiceDescriptor) layer.getSource());

                            FeatureData fd = new FeatureData();
                            fd.setId(id + "");
                            fd.setFeatureId(id + "");
                            List<DataField> ldf = new ArrayList<DataField>();
                            Geometry geom = null;
                            // Only header positions are walked, so values past the header's length
                            // are ignored.
                            for (int i = 0; i < columns.length; i++) {
                                // A column named geometry, WKT or SHAPE, in any letter case, is
                                // parsed as WKT after every double quote is removed, so "\"POINT
                                // (1 2)\"" reads as POINT (1 2); malformed text throws and fails
                                // just this row, and with several such columns the last one wins.
                                if ("geometry".equalsIgnoreCase(columns[i]) || "WKT".equalsIgnoreCase(columns[i]) || "SHAPE".equalsIgnoreCase(columns[i])) {
                                    WKTReader reader = new WKTReader();
                                    geom = reader.read(datos[i].replace("\"", ""));
                                    if (geom == null) {
                                        LOG.error("No se ha podido leer la geometr\u00ef\u00bf\u00bda del WKT");
                                    }
                                } else {
                                    // Every other column becomes a DataField holding the raw
                                    // string, with no trimming or type conversion.
                                    DataField df = new DataField();
                                    df.setFieldName(columns[i]);
                                    df.setFieldValue(datos[i]);
                                    ldf.add(df);
                                }
                            }
                            // With no data columns the data-field array is left unset rather than
                            // set to an empty array.
                            if (ldf.size() > 0) {
                                fd.setDataFields(ldf.toArray(new DataField[ldf.size()]));
                            }

                            if (geom == null) {
                                throw new Exception("La geometr\u00ef\u00bf\u00bda es nula");
                            } else if
                                    (
                                    (
                                            (geom instanceof Polygon)
                                                    || (geom instanceof MultiPolygon)
                                    ) &&
                                            (((VectorialLayer) layer).getVectorialType() != 30)
                                    ) {
                                throw new Exception("La capa no puede albergar geometr\u00ef\u00bf\u00bdas poligonales");
                            } else if
                                    (
                                    (
                                            (geom instanceof LineString)
                                                    || (geom instanceof MultiLineString)
                                    ) &&
                                            (((VectorialLayer) layer).getVectorialType() != 20)
                                    ) {
                                throw new Exception("La capa no puede albergar geometr\u00ef\u00bf\u00bdas lineales");
                            } else if
                                    (
                                    (
                                            (geom instanceof Point)
                                                    || (geom instanceof MultiPoint)
                                    ) &&
                                            (((VectorialLayer) layer).getVectorialType() != 10)
                                    ) {
                                throw new Exception("La capa no puede albergar geometr\u00ef\u00bf\u00bdas puntuales");
                            } else {
                                // Feature and data share the same id, and both layer and table
                                // point at the target layer.
                                Feature fe = new Feature();
                                fe.setId(id);
                                fe.setGeometry(geom);
                                fe.setLayer((VectorialLayer) layer);
                                fe.setTable((VectorialLayer) layer);
                                // The DAO derives the stored data record from the parsed fields;
                                // if it returns null the feature is queued without data.
                                FeatureData newFd = ((BaseSpatiaLiteFeatureDAO) dao).calculateFeatureData((VectorialLayer) layer, fd);
                                if (newFd != null) {
                                    fe.setData(newFd);
                                }
                                los.add(fe);
                                // The raw line counts as a success once its feature is queued,
                                // before the insert has run.
                                result.successes.add(line);
                            }
                        } catch (Exception ex) {
                            LOG.error("Error importar la l\u00ef\u00bf\u00bdnea " + line, ex);
                            // Each error entry is the original line, then " --> ", then the
                            // exception message.
                            result.errors.add(line + " --> " + ex.getMessage());
                        }
                    }
                    // Incremented for every line, failed ones included, so only the very first
                    // line is treated as the header.
                    index++;
                }
                // One insert for all queued features, which also runs when the list is empty; an
                // exception here or in the DAO lookup is wrapped and rethrown, so no result is
                // returned.
                dao.insert(los);

            } catch (Exception ex) {
                throw FragmentHelpers.logAndWrap(LOG, "Error al ejecutar operaci\u00ef\u00bf\u00bdn", ex, ex);
            }
            LOG.debug("end");
        }
        return result;
    }


}
