package androidx.appcompat.widget;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.noding.Noder;
import com.vividsolutions.jts.operation.buffer.BufferBuilder;
import com.vividsolutions.jts.operation.buffer.BufferParameters;

import geom.buffer.BufferParams;

/**
 * Buffer builder used by geom.buffer.BufferBuilderWrapper: builds the buffer with JTS from the
 * wrapper's parameters, with the working precision model b and the noder c when they are set.
 */
public final class w_2 {
    public final BufferParams a;
    public PrecisionModel b;
    public Noder c;

    public w_2(BufferParams params) {
        this.a = params;
    }

    public final Geometry b(Geometry geometry, double distance) {
        BufferParameters parameters = new BufferParameters(a.quadrantSegments, a.endCapStyle, a.joinStyle, a.mitreLimit);
        BufferBuilder builder = new BufferBuilder(parameters);
        if (b != null) {
            builder.setWorkingPrecisionModel(b);
        }
        if (c != null) {
            builder.setNoder(c);
        }
        return builder.buffer(geometry, distance);
    }
}
