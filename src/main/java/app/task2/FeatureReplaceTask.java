/*
 * Replaces features by first deleting every feature in toDelete and then inserting every feature
 * in toInsert, each list going through the DAO resolved from the layer of its first element.
 * Before insertion each feature's data is recalculated by the DAO, and the fields named in
 * ignoredFieldNames are emptied on all but the first inserted feature. Null input yields false;
 * null or empty lists are skipped and still yield true.
 */
package app.task2;

import android.content.Context;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.op.AsyncTask2;
import app.op.ServiceException;

import es.vellanor.ita.crtcyl.client.dao.EditionDAO;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class FeatureReplaceTask extends AsyncTask2<FeatureChanges, Boolean> {
    public static final Log log = LogFactory.getLog(FeatureReplaceTask.class);
    /**
     * Names are matched case-sensitively against each DataField name; the static block fills the
     * list with c_uuid.
     */
    public static final ArrayList<String> ignoredFieldNames = new ArrayList<String>();

    static {
        ignoredFieldNames.add("c_uuid");
    }

    @Override
    public final Boolean run() throws ServiceException {
        Boolean out = false;
        log.debug("init");
        if (this.input != null) {
            try {

                // Borra las features originales
                List<Feature> features = this.input.toDelete;
                Context context = this.context;
                if (features != null && features.size() > 0) {
                    // All features in a list are taken to share the first one's layer; the DAO is
                    // not resolved again per feature.
                    VectorialLayer layer = features.get(0).getLayer();
                    CrtDaoFactory daoFactory = CrtDaoFactory.getInstance(context);
                    EditionDAO dao = daoFactory.resolveVectorFeatureDao(layer);
                    for (Feature feature1 : features) {
                        dao.delete(feature1);
                    }
                }

                features = this.input.toInsert;
                if (features != null && features.size() > 0) {
                    VectorialLayer layer = features.get(0).getLayer();
                    CrtDaoFactory daoFactory = CrtDaoFactory.getInstance(context);
                    EditionDAO dao = daoFactory.resolveVectorFeatureDao(layer);
                    int i = 0;
                    for (Feature feature2 : features) {
                        // Recalcula los datos de la feature
                        FeatureData data = ((BaseSpatiaLiteFeatureDAO) dao).calculateFeatureData(feature2.getLayer(), feature2.getData());
                        // Vacía los campos ignorados salvo en la primera feature
                        if (i != 0 && data != null) {
                            // With three features to insert, the first keeps its c_uuid value
                            // while the second and third get null, so only one of them carries
                            // that value.
                            for (DataField field : data.getDataFields()) {
                                if (ignoredFieldNames.contains(field.getFieldName())) {
                                    field.setFieldValue(null);
                                }
                            }
                        }
                        feature2.setData(data);
                        // Inserta los nuevos features con los datos ya recalculados
                        dao.insert(feature2);
                        i++;
                    }
                }

                out = true;
            } catch (Exception e) {
                throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operaci\u00f3n", e, e);
            }
            log.debug("end");

        }

        return out;
    }

    public FeatureReplaceTask(Context context) {
        super(context);
    }
}
