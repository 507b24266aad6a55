package flatbuffers.table;

import java.nio.ByteBuffer;

import buffers.BufferDefaults;

/**
 * Base class for tables stored in a ByteBuffer; subclasses add their own accessors.
 */
public abstract class FlatTable {
    public int vtablePos; // Offset of the vtable for this type
    // in the Table instance.
    public int vtableLength; // Length of the vtable
    public int tablePos; // Offset of the actual table data
    public Object buffer;

    public FlatTable() {
      // lazily creates the shared default instance
      if (BufferDefaults.instance == null) {
        BufferDefaults.instance = new BufferDefaults();
      }
    }
    
    /**
     * Reads the 16-bit vtable entry at offset. Offsets past the vtable's length read as 0, which
     * FlatBuffers uses for a field that is not present.
     */
    public final int getShortField(int offset) {
      return offset < vtableLength ? ((ByteBuffer) this.buffer).getShort(vtablePos + offset) : 0;
    }

    /**
     * Initialize a Table with an index in a a Struct owned by a ByteBuffer.
     *
     * @param i     The starting index of the Table in the Struct.
     * @param bb    The Struct's ByteBuffer.
     */
    public final void init(int i, ByteBuffer bb) {
      buffer = bb;
      // A null buffer zeroes every offset, so getShortField then returns 0 for any offset.
      if (buffer != null) {
        tablePos = i;
        // The table's first int is the signed distance back to its vtable, e.g. a table at 100
        // holding 12 has its vtable at 88. The vtable's first short is its own length.
        vtablePos = tablePos - bb.getInt(tablePos);
        vtableLength = ((ByteBuffer) buffer).getShort(vtablePos);        
      } else {
        tablePos = 0;
        vtablePos = 0;
        vtableLength = 0;
      }
    }
}
