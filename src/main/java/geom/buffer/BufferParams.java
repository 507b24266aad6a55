package geom.buffer;

/**
 * Buffer settings read by JtsBufferBuilder; setQuadrantSegments in BufferBuilderWrapper changes
 * them.
 */
public final class BufferParams {
    public int joinStyle;
    public double mitreLimit;
    public int quadrantSegments = 8;
    public int endCapStyle = 1;

    public BufferParams() {
        this.joinStyle = 1;
        this.mitreLimit = 5.0d;
    }
}
