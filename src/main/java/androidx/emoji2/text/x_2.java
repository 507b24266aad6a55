package androidx.emoji2.text;

import android.util.SparseArray;

/**
 * Node of the codepoint trie of emoji metadata: children by codepoint, and the entry of the
 * emoji whose sequence ends here.
 */
public final class x_2 {
    public final SparseArray children;
    public EmojiMetadataEntry data;

    public x_2() {
        this(1);
    }

    public x_2(int defaultChildrenSize) {
        this.children = new SparseArray(defaultChildrenSize);
    }

    /** Adds the codepoints start..end (inclusive) of the entry below this node. */
    public void a(EmojiMetadataEntry entry, int start, int end) {
        int codepoint = entry.getCodepointAt(start);
        x_2 node = (x_2) children.get(codepoint);
        if (node == null) {
            node = new x_2();
            children.put(codepoint, node);
        }
        if (end > start) {
            node.a(entry, start + 1, end);
        } else {
            node.data = entry;
        }
    }
}
