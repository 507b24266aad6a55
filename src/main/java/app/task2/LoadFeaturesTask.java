package app.task2;

import android.content.Context;

import app.dialog.FragmentHelpers;
import app.op.AsyncTask2;
import app.op.ServiceException;

import es.vellanor.ita.crtdrd.client.dao.impl.RasterCoverageRepository;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Null input yields an empty list; otherwise the repository's list for the input string is
 * returned as is, and any failure is logged and rethrown through FragmentHelpers.logAndWrap.
 */
public final class LoadFeaturesTask extends AsyncTask2<String, List<FeatureRecord>> {
    public static final Log log = LogFactory.getLog(LoadFeaturesTask.class);

    @Override
    public final List<FeatureRecord> run() throws ServiceException {
        List<FeatureRecord> out = new ArrayList<FeatureRecord>();
        log.debug("init");
        if (this.input != null) {
            try {
                out = RasterCoverageRepository.loadRasterCoverages(input);
            } catch (Exception e) {
                throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operaci\u00f3n", e, e);
            }
            log.debug("end");
        }

        return out;
    }

    public LoadFeaturesTask(Context context) {
        super(context);
    }
}
