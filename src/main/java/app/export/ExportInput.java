package app.export;

import android.content.Context;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.op.AsyncTask2;
import app.op.ServiceException;
import app.query.ShareSearcher;

import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the features to export (input ExportRequest) through the layer's DAO, in the requested
 * SRID. Only with useDefinitionQuery does the layer's definition query limit the search.
 */
public final class ExportInput extends AsyncTask2<ExportRequest, List> {

    public static final Log LOG = LogFactory.getLog(ExportInput.class);

    public ExportInput(Context context) {
        super(context);
    }

    @Override
    public final List run() throws ServiceException {
        List features = new ArrayList();
        if (this.input == null || this.input.layer == null) {
            return features;
        }
        Layer layer = this.input.layer;
        try {
            Object dao = CrtDaoFactory.getInstance(this.context).resolveVectorFeatureDao((VectorialLayer) layer);
            // search2Share leaves the definition query out; the DAO's search with its last flag
            // true applies it.
            if (this.input.useDefinitionQuery && dao instanceof BaseSpatiaLiteFeatureDAO) {
                features = ((BaseSpatiaLiteFeatureDAO) dao).search(this.input.srid, layer, this.input.filter, true);
            } else if (dao instanceof ShareSearcher) {
                features = ((ShareSearcher) dao).search2Share(this.input.srid, layer, this.input.filter);
            }
        } catch (Exception e) {
            throw FragmentHelpers.logAndWrap(LOG, "Error al ejecutar operación", e, e);
        }
        return features;
    }
}
