package bytes;

/**
 * Immutable bytes of a text, with the text kept beside them.
 */
public final class ByteString {

    public static final ByteString EMPTY = new ByteString(new byte[0]);

    public final byte[] data;
    /**
     * The text the bytes encode, when known.
     */
    public String utf8;

    public ByteString(byte[] data) {
        this.data = data;
    }
}
