package buffers;

/**
 * The shared default that every FlatTable looks up when it is built: one instance, made by the
 * first table.
 */
public class BufferDefaults {

    public static BufferDefaults instance;

    public BufferDefaults() {
    }
}
