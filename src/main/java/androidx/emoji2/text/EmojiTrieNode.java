package androidx.emoji2.text;

import android.util.SparseArray;

/**
 * Node of the codepoint trie of emoji metadata: children by codepoint, and the entry of the
 * emoji whose sequence ends here.
 */
public final class EmojiTrieNode {
    public final SparseArray children;
    public EmojiMetadataEntry data;

    public EmojiTrieNode() {
        this(1);
    }

    public EmojiTrieNode(int defaultChildrenSize) {
        this.children = new SparseArray(defaultChildrenSize);
    }

    /** Adds the codepoints start..end (inclusive) of the entry below this node. */
    public void put(EmojiMetadataEntry entry, int start, int end) {
        int codepoint = entry.getCodepointAt(start);
        EmojiTrieNode node = (EmojiTrieNode) children.get(codepoint);
        if (node == null) {
            node = new EmojiTrieNode();
            children.put(codepoint, node);
        }
        if (end > start) {
            node.put(entry, start + 1, end);
        } else {
            node.data = entry;
        }
    }
}
