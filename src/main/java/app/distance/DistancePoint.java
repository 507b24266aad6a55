/*
 * Wraps a single JTS Coordinate so DistanceOperation can report the nearest points it found.
 */
package app.distance;

import androidx.annotation.NonNull;

import com.vividsolutions.jts.geom.Coordinate;

public final class DistancePoint {

    public Coordinate coordinate = null;

    public DistancePoint( @NonNull Coordinate coordinate) {

        this.coordinate = coordinate;
    }
}
