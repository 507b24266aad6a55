package predicate;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;

/**
 * Tests whether a part of a geometry certainly meets a rectangle from envelopes alone: a part
 * whose envelope lies inside the rectangle, or spans it across in x or in y, meets it.
 */
public final class EnvelopeIntersectsVisitor {
    public final Envelope rectangle;
    public boolean intersects = false;

    public EnvelopeIntersectsVisitor(Envelope rectangle) {
        this.rectangle = rectangle;
    }

    public void applyTo(Geometry geometry) {
        if (intersects) return;
        if (geometry instanceof GeometryCollection) {
            for (int i = 0; i < geometry.getNumGeometries() && !intersects; i++) {
                applyTo(geometry.getGeometryN(i));
            }
            return;
        }
        Envelope env = geometry.getEnvelopeInternal();
        if (!rectangle.intersects(env)) return;
        if (rectangle.contains(env)
                || (env.getMinX() >= rectangle.getMinX() && env.getMaxX() <= rectangle.getMaxX())
                || (env.getMinY() >= rectangle.getMinY() && env.getMaxY() <= rectangle.getMaxY())) {
            intersects = true;
        }
    }
}
