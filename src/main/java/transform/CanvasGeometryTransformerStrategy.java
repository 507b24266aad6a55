package transform;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;

/**
 * Thins the vertices of a geometry before it is drawn: a vertex no farther than threshold from the
 * last one kept is left out. The first and the last vertex always stay, so rings stay closed. With
 * threshold 0 only repeated vertices go.
 */
public final class CanvasGeometryTransformerStrategy {
    public final Geometry geometry;
    public double threshold;

    public CanvasGeometryTransformerStrategy(Geometry geometry) {
        this.geometry = geometry;
    }

    public final Coordinate[] filter(Coordinate[] coords) {
        if (coords.length < 3) {
            return coords;
        }
        ArrayList<Coordinate> kept = new ArrayList<Coordinate>();
        kept.add(coords[0]);
        for (int i = 1; i < coords.length - 1; i++) {
            if (coords[i].distance(kept.get(kept.size() - 1)) > threshold) {
                kept.add(coords[i]);
            }
        }
        Coordinate last = coords[coords.length - 1];
        // The last vertex takes the place of a kept vertex that lies too close to it.
        if (kept.size() > 1 && last.distance(kept.get(kept.size() - 1)) <= threshold) {
            kept.remove(kept.size() - 1);
        }
        kept.add(last);
        return kept.toArray(new Coordinate[kept.size()]);
    }
}
