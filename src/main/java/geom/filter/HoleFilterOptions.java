/*
 * Carries the area threshold that hole removal compares each interior ring against.
 */
package geom.filter;

import com.vividsolutions.jts.geom.Geometry;

import threshold.AreaThreshold;

public final class HoleFilterOptions {
    public final AreaThreshold params;

    public HoleFilterOptions(Geometry geometry, AreaThreshold areaThreshold) {
        this.params = areaThreshold;
    }
}
