/*
 * Buffers one JTS geometry by a distance, first at the geometry's own precision and, if that gives
 * no result, again with snap-rounding on a fixed grid. buffer stores the distance and drives the
 * attempts. The precision helpers read bufferDistance and write result and failure, so buffer must
 * set the distance first. setQuadrantSegments edits the shared BufferParams and must run before
 * buffer to take effect.
 */
package geom.buffer;

import androidx.appcompat.widget.JtsBufferBuilder;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.geom.TopologyException;

import com.vividsolutions.jts.noding.ScaledNoder;
import com.vividsolutions.jts.noding.snapround.MCIndexSnapRounder;
import geometry.util.GeometryConstants;

public final class BufferBuilderWrapper {
    public double bufferDistance;
    public RuntimeException failure;
    public final Geometry input;
    public Geometry result = null;
    public final BufferParams bufferParams = new BufferParams();

    public BufferBuilderWrapper(Geometry inputGeom) {
        this.input = inputGeom;
    }

    public final void bufferWithPrecision(PrecisionModel precisionModel) {
        // ScaledNoder scales coordinates by the model's scale, so a snap rounder on a unit grid
        // lands on the model's grid.
        ScaledNoder noder = new ScaledNoder(new MCIndexSnapRounder(new PrecisionModel(1.0d)), precisionModel.getScale());
        JtsBufferBuilder bufferBuilder = new JtsBufferBuilder(this.bufferParams);
        bufferBuilder.precisionModel = precisionModel;
        bufferBuilder.noder = noder;
        this.result = bufferBuilder.buffer(this.input, this.bufferDistance);
    }

    public final void bufferWithScaleDigits(int i) {
        double distance = this.bufferDistance;
        Envelope envelope = this.input.getEnvelopeInternal();
        double maxX = Math.abs(envelope.getMaxX());
        double maxY = Math.abs(envelope.getMaxY());
        double minX = Math.abs(envelope.getMinX());
        double minY = Math.abs(envelope.getMinY());
        int i2 = GeometryConstants.BASE_VALUE;
        // These comparisons, plus the one inside the exponent, pick the largest of the four
        // absolute envelope bounds.
        if (maxY > maxX) {
            maxX = maxY;
        }
        if (!(minX > maxX)) {
            minX = maxX;
        }
        // Scale that keeps i significant digits for the envelope grown by the buffer distance
        double scale = Math.pow(10.0d,
                i - (int) (Math.log((!(distance > 0.0d) ? 0.0d : distance) * 2.0d + (!(minY > minX) ? minX : minY)) / Math.log(10.0d)
                + 1.0d));
        // Example: bounds up to 1000 and a distance of 10 give 1020, whose log10 is about 3.01, so
        // 4 digits; with i = 12 the scale is 10^8.
        bufferWithPrecision(new PrecisionModel(scale));
    }

    public final Geometry buffer(double inputBufferDistance) {
        this.bufferDistance = inputBufferDistance;
        Geometry obj = this.input;
        try {
            this.result = new JtsBufferBuilder(this.bufferParams).buffer(obj, this.bufferDistance);
        } catch (RuntimeException e) {
            // This is kept so it can be rethrown if every fallback attempt also fails.
            this.failure = e;
        }
        if (this.result == null) {
            PrecisionModel precisionModel = obj.getFactory().getPrecisionModel();
            // A fixed model gets a single retry on its own grid, and any exception from that retry
            // propagates.
            if (precisionModel.getType() == PrecisionModel.FIXED) {
                bufferWithPrecision(precisionModel);
            } else {
                // Coarser grids are tried, from 12 digits down to 0, until one succeeds. Only
                // TopologyException is caught, so any other error ends the loop at once.
                for (int i = 12; i >= 0; i--) {
                    try {
                        bufferWithScaleDigits(i);
                    } catch (TopologyException e2) {
                        this.failure = e2;
                    }
                    if (this.result != null) {
                        break;
                    }
                }
                if (this.result == null) {
                    throw this.failure;
                }
            }
        }
        return this.result;
    }

    public final void setQuadrantSegments(int quadrantSegments) {
        BufferParams obj = this.bufferParams;
        obj.quadrantSegments = quadrantSegments;
        if (quadrantSegments == 0) {
            // Zero selects join style 3. A negative value selects style 2 and uses its magnitude
            // as the mitre limit, so -4 gives a limit of 4. Both cases end with 8 quadrant
            // segments.
            obj.joinStyle = 3;
        }
        if (quadrantSegments < 0) {
            obj.joinStyle = 2;
            obj.mitreLimit = Math.abs(quadrantSegments);
        }
        if (quadrantSegments <= 0) {
            obj.quadrantSegments = 1;
        }
        // joinStyle is never set back to 1 here, so after a zero or negative call, any later value
        // still leaves quadrantSegments at 8.
        if (obj.joinStyle != 1) {
            obj.quadrantSegments = 8;
        }
    }
}
