/*
 * Splits features whose stored geometry is a collection into one feature per part. For each input
 * feature the untransformed copy is read from its layer's DAO. Every part becomes a new feature
 * that copies the original's id, label, layer, symbology and data id, gets data recalculated by
 * the DAO and has small holes removed. After all parts are inserted the original is deleted;
 * features whose geometry is not a collection are left alone.
 */
package app.task2;

import android.content.Context;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.geom.GeometryUtils;
import app.op.AsyncTask2;
import app.op.ServiceException;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class GeometryCollectionSplitTask extends AsyncTask2<List<Feature>, Boolean> {
    public static final Log log = LogFactory.getLog(GeometryCollectionSplitTask.class);

    @Override
    public final Boolean run() throws ServiceException {
        Boolean out = false;
        log.debug("init");
        if (this.input != null && this.input.size() != 0) {
            try {
                // A null element throws inside the try and is wrapped into a ServiceException.
                for (Feature feature : this.input) {
                    VectorialLayer layer = feature.getLayer();
                    CrtDaoFactory daoFactory = CrtDaoFactory.getInstance(context);
                    BaseSpatiaLiteFeatureDAO dao = (BaseSpatiaLiteFeatureDAO) daoFactory.resolveVectorFeatureDao(layer);
                    Feature unprojectedFeature = dao.queryUntransformedFeature(feature.getLayer(), feature);
                    Geometry geometry = unprojectedFeature.getGeometry();
                    // JTS MultiPoint, MultiLineString and MultiPolygon extend GeometryCollection,
                    // so multi-geometries are split too; a null geometry fails instanceof and is
                    // skipped.
                    if (!(geometry instanceof GeometryCollection)) {
                        continue;
                    }

                    // Crea una feature por cada parte de la colección
                    GeometryCollection geomCol = (GeometryCollection) geometry;
                    for (int idx = 0, len = geomCol.getNumGeometries(); idx < len; idx++) {
                        Feature newFeature = new Feature();
                        newFeature.setId(feature.getId());
                        newFeature.setData(
                                dao.calculateFeatureData( layer, unprojectedFeature.getData()));
                        newFeature.setFeatureDataId(feature.getFeatureDataId());
                        newFeature.setLabel(feature.getLabel());
                        newFeature.setLayer(feature.getLayer());
                        newFeature.setTable(feature.getLayer());
                        newFeature.setSymbologyId(feature.getSymbologyId());
                        Geometry newGeometry = geomCol.getGeometryN(idx);
                        newGeometry = GeometryUtils.removeSmallHoles(newGeometry, 0.1);
                        newFeature.setGeometry(newGeometry);
                        // Parts are inserted before the original is deleted, so an exception here
                        // leaves the original in place.
                        dao.insert(newFeature);
                    }

                    // Elimina el elemento original
                    dao.delete(feature);
                }

                out = true;
            } catch (Exception e) {
                throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operaci\u00f3n", e, e);
            }
            log.debug("end");
        }

        return out;
    }

    public GeometryCollectionSplitTask(Context context) {
        super(context);
    }
}
