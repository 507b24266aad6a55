package app.photo;

import com.vividsolutions.jts.geom.Point;

/**
 * Point of a photo, with the direction the camera was facing in degrees. It shares the
 * coordinates and the factory of the point it is built from.
 */
public class PhotoPoint extends Point {

    public Double direction;

    public PhotoPoint(Point point, Double direction) {
        super(point.getCoordinateSequence(), point.getFactory());
        this.direction = direction;
    }
}
