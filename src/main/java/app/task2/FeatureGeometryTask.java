/*
 * Cuts each given feature along the features of a target layer and replaces it with the resulting
 * pieces. For every input feature, run reloads its untransformed copy, reprojects it into the
 * target SRS, searches the target layer by envelope and keeps only real intersections.
 * addIntersections clips the working geometry against each hit, and addGeometryParts flattens the
 * result into single features of the same kind. The original is then deleted and the pieces
 * inserted through the DAO of the feature's own layer, while the target layer's DAO is used only
 * for searching.
 */
package app.task2;

import android.content.Context;

import app.dao.CrtDaoFactory;
import app.dialog.FragmentHelpers;
import app.geom.GeometryUtils;
import app.op.AsyncTask2;
import app.op.ServiceException;
import app.snap.CoordinateSnapper;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import es.vellanor.ita.crtcyl.client.dao.filter.NavigationFilter;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class FeatureGeometryTask extends AsyncTask2<LayerFeatures, Boolean> {
    public static final Log log = LogFactory.getLog(FeatureGeometryTask.class);

    @Override
    public final Boolean run() throws ServiceException {
        Context context = this.context;
        Boolean out = false;
        log.debug("init");
        if (this.input != null && this.input.features != null && this.input.features.size() != 0
                && this.input.layer != null) {
            try {
                List<Feature> features = this.input.features;
                Layer targetLayer = this.input.layer;
                CrtDaoFactory daoFactory = CrtDaoFactory.getInstance(context);
                // The target DAO is cast to BaseSpatiaLiteFeatureDAO for its search method; any
                // other DAO type throws ClassCastException, which the catch wraps.
                BaseSpatiaLiteFeatureDAO dao = (BaseSpatiaLiteFeatureDAO) daoFactory
                        .resolveVectorFeatureDao((VectorialLayer) targetLayer);
                // One list is reused for all features and cleared at the top of each iteration, so
                // pieces of one feature are never inserted with the next.
                ArrayList<Feature> newFeatures = new ArrayList<Feature>();
                for (Feature feature : features) {
                    newFeatures.clear();
                    BaseSpatiaLiteFeatureDAO featureDao = (BaseSpatiaLiteFeatureDAO) CrtDaoFactory
                            .getInstance(context).resolveVectorFeatureDao(feature.getLayer());
                    // The untransformed copy keeps the geometry in its own layer's SRS, which is
                    // the SRS addIntersections clips in and the pieces are stored in.
                    Feature unprojectedFeature = featureDao.queryUntransformedFeature(feature.getLayer(), feature);
                    // A feature with no geometry in either form is left untouched: it is neither
                    // deleted nor cut.
                    if (unprojectedFeature.getGeometry() == null || feature.getGeometry() == null) {
                        continue;
                    }

                    // Consulta las características de la capa host que intersectan
                    // con la feature de trabajo
                    Geometry geometry = GeometryUtils.transformGeometry(unprojectedFeature.getGeometry(),
                            unprojectedFeature.getLayer().getSrs(), targetLayer.getSrs());
                    Envelope envelope = geometry.getEnvelopeInternal();
                    // The envelope filter is only a bounding-box query; candidates whose boxes
                    // overlap but whose shapes do not meet are dropped by the intersects test
                    // below.
                    NavigationFilter filterByEnvelope = GeometryUtils.createNavigationFilter(targetLayer.getSrs(),
                            envelope);
                    List<Feature> intersectedFeatures = dao.search(targetLayer.getSrs(), targetLayer,
                            filterByEnvelope, false);
                    for (Feature intersectedFeature : intersectedFeatures) {
                        if (geometry.intersects(intersectedFeature.getGeometry())) {
                            // Recorta en partes la feature de trabajo
                            addIntersections(unprojectedFeature, intersectedFeature, newFeatures);
                        }
                    }

                    // Elimina la feature original
                    featureDao.delete(feature);
                    // Inserta las features fraccionadas
                    if (newFeatures.size() > 0) {
                        // The original was already deleted just above even when no piece was
                        // produced, so a feature that meets no target feature is removed without
                        // replacement.
                        featureDao.insert(newFeatures);
                    }
                }

                out = true;
            } catch (Exception e) {
                throw FragmentHelpers.logAndWrap(log, "Error al ejecutar operaci\u00ef\u00bf\u00bdn", e, e);
            }
            log.debug("end");
        }

        return out;
    }

    /**
     * Añade a la lista, como nuevas features, las partes de la intersección de las dos geometrías
     *
     * @param f Feature de trabajo
     * @param g Feature de la capa host
     * @param out Lista en la que se añaden las features resultantes
     */
    public static void addIntersections(Feature f, Feature g, ArrayList<Feature> out) {
        if (f.getGeometry() == null || g.getGeometry() == null) {
            return;
        }
        Geometry fgeom = f.getGeometry();
        // The host geometry is brought into the working feature's SRS, so clipping and the
        // resulting pieces stay in that SRS.
        Geometry ggeom = GeometryUtils.transformGeometry(g.getGeometry(), g.getLayer().getSrs(), f.getLayer().getSrs());
        // The snapping tolerance is in SRS units: 1e-07 for longitude/latitude systems, 0.02
        // otherwise.
        double distance = GeometryUtils.isLongLat(f.getLayer().getSrs()) ? 1e-07 : 0.02;
        // Ajusta la geometría de trabajo a los vértices de la otra antes de intersectar
        SortedSet<Coordinate> exteriorCoords = new TreeSet<Coordinate>();
        // The TreeSet orders coordinates by x then y and drops repeats such as a ring's closing
        // point, so each host vertex reaches the snapper once.
        for (Coordinate coordinate : ggeom.getCoordinates()) {
            exteriorCoords.add(coordinate);
        }

        Coordinate[] vertices = exteriorCoords.toArray(new Coordinate[0]);
        CoordinateSnapper cs = new CoordinateSnapper(distance, vertices);
        Geometry intersection;
        // Only the working geometry is snapped; the host geometry is intersected as it is.
        intersection = cs.transform(fgeom).intersection(ggeom);
        // Elimina los residuos de la intersección
        intersection = GeometryUtils.removeSmallHoles(intersection, 0.1);

        addGeometryParts(f, out, intersection);
    }

    /**
     * Adds to out one new feature per usable part of fgeom, copying id, layer and data from f.
     * Collections, including JTS multi-geometries, which extend GeometryCollection, are walked
     * recursively, so a MultiPolygon of two polygons adds two features. A single part is kept only
     * when it is non-empty, valid and of the same kind as f's geometry: polygonal with polygonal,
     * lineal with lineal, point with point. For example, if a polygon f overlaps g in an area and
     * also touches it at a separate point, the intersection is a collection of a polygon and a
     * point, and only the polygon is added.
     */
    public static void addGeometryParts(Feature f, ArrayList<Feature> out, Geometry fgeom) {
        if (f.getGeometry() == null || fgeom == null) {
            return;
        }

        // Inserta las partes dentro de la colección de características
        if (fgeom instanceof GeometryCollection) {
            GeometryCollection geomCol = (GeometryCollection) fgeom;
            if (f.getGeometry() != null) {
                for (int idx = 0, len = geomCol.getNumGeometries(); idx < len; idx++) {
                    addGeometryParts(f, out, geomCol.getGeometryN(idx));
                }
            }
        } else if (f.getGeometry() != null && !fgeom.isEmpty() && fgeom.isValid()) {
            Geometry geom1 = f.getGeometry();
            Geometry geom2 = fgeom;
            boolean sameType = false;
            if (geom1 != null) {
                if (((geom1 instanceof Polygon || geom1 instanceof MultiPolygon)
                        && (geom2 instanceof Polygon || geom2 instanceof MultiPolygon))
                        || ((geom1 instanceof LineString || geom1 instanceof MultiLineString)
                                && (geom2 instanceof LineString || geom2 instanceof MultiLineString))
                        || ((geom1 instanceof Point || geom1 instanceof MultiPoint)
                                && (geom2 instanceof Point
                                        || geom2 instanceof MultiPoint))) {
                    sameType = true;
                }
            }

            if (sameType) {
                Feature newFeature = new Feature();
                // Every piece keeps the original id, so several inserted features can share one
                // id.
                newFeature.setId(f.getId());
                newFeature.setGeometry(fgeom);
                newFeature.setLayer(f.getLayer());
                newFeature.setTable(f.getLayer());
                newFeature.setData(f.getData());
                out.add(newFeature);
            }
        }
    }

    public FeatureGeometryTask(Context context) {
        super(context);
    }
}
