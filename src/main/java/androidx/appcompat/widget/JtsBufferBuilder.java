package androidx.appcompat.widget;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.noding.Noder;
import com.vividsolutions.jts.operation.buffer.BufferBuilder;
import com.vividsolutions.jts.operation.buffer.BufferParameters;

import geom.buffer.BufferParams;

/**
 * Buffer builder used by geom.buffer.BufferBuilderWrapper: builds the buffer with JTS from the
 * wrapper's parameters, with the working precision model and the noder when they are set.
 */
public final class JtsBufferBuilder {
    public final BufferParams params;
    public PrecisionModel precisionModel;
    public Noder noder;

    public JtsBufferBuilder(BufferParams params) {
        this.params = params;
    }

    public final Geometry buffer(Geometry geometry, double distance) {
        BufferParameters parameters = new BufferParameters(params.quadrantSegments, params.endCapStyle, params.joinStyle, params.mitreLimit);
        BufferBuilder builder = new BufferBuilder(parameters);
        if (precisionModel != null) {
            builder.setWorkingPrecisionModel(precisionModel);
        }
        if (noder != null) {
            builder.setNoder(noder);
        }
        return builder.buffer(geometry, distance);
    }
}
