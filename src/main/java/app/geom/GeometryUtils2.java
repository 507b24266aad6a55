package app.geom;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import es.vellanor.ita.crtcyl.client.map.ViewPort;
import es.vellanor.ita.crtcyl.core.model.Range;

import transform.CanvasGeometryTransformerStrategy;
import transform.GeometryTransformer2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Geometry helpers for the map viewport and for layer scale-range visibility.
 */
abstract public class GeometryUtils2 {

    public static final Log log = LogFactory.getLog(GeometryUtils2.class);

    /**
     * Transforma la geometría y obtiene un punto de su intersección con el envelope actual del viewport.
     *
     * @return punto interior (o centroide) de la intersección, o null si no hay envelope
     */
    public static Point clipToViewport(Geometry _geom, ViewPort viewPort) {

        Point projectedGeometry = null;
        CanvasGeometryTransformerStrategy canvasTr = new CanvasGeometryTransformerStrategy(_geom);

        canvasTr.threshold = 0.;
        Geometry tr = null;
        // Empty geometries skip the transformer and a clone of them is intersected instead.
        if (_geom.isEmpty() == false) {
            GeometryTransformer2 transformer = new GeometryTransformer2(canvasTr);
            tr = transformer.transform(_geom);
        } else {
            tr = (Geometry) _geom.clone();
        }

        // polígono del envelope para poder hacer una intersección posterior
        Geometry bufferGeom = null;
        if (viewPort != null) {
            if (viewPort.getCurrEnvelope() != null) {
                try {
                    // A failure here is only logged and leaves bufferGeom null, so the result is
                    // null, as with no viewport.
                    bufferGeom = es.vellanor.ita.crtcyl.util.GeometryUtils.envelopeToPolygon(viewPort.getCurrEnvelope());
                } catch (Exception e) {
                    log.error("Error al obtener la geometría del envelope");
                }
            }
        }
        if (bufferGeom != null) {
            Geometry clippedGeom = bufferGeom.intersection(tr);
            // Lines use the centroid of the clipped part. Other types try getInteriorPoint first
            // and fall back to the centroid if it throws.
            if (!(_geom instanceof LineString)) {
                try {
                    // este método puede fallar si no encuentra el interior del polígono
                    projectedGeometry = clippedGeom.getInteriorPoint();
                } catch (Exception e) {
                    projectedGeometry = clippedGeom.getCentroid();
                }
            } else {
                // si es una línea computa el centroide
                projectedGeometry = clippedGeom.getCentroid();
            }
        }
        return projectedGeometry;
    }


    /**
     * Indica si el rango recibido contiene al valor indicado. El rango representa la visibilidad de una capa, y el alor la escala en la que se dibuja
     *
     * @param range rango de visibilidad (null se considera sin límites)
     * @param value escala a comprobar
     * @return true si el valor está dentro del rango
     */
    public static boolean containsValue(Range range, float value) {
        // A null range means no limits. Both bounds are inclusive: with range 5..21, 5 and 21 pass
        // and 21.5 fails.
        if (null == range) {
            return true;
        } else if (range.getMax() < value || range.getMin() > value) {
            return false;
        } else {
            return true;
        }
    }


}
