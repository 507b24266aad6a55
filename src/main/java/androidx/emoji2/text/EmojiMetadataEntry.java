package androidx.emoji2.text;

import androidx.emoji2.text.flatbuffer.MetadataItem;
import androidx.emoji2.text.flatbuffer.MetadataList;

import app.map.ui.LayerMenuHelper;

/**
 * Entry index of the emoji metadata held by a mode-3 LayerMenuHelper (its target is the
 * MetadataList): the emoji's id and the codepoints that spell it.
 */
public final class EmojiMetadataEntry {
    public final LayerMenuHelper repo;
    public final int index;

    public EmojiMetadataEntry(LayerMenuHelper repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    private MetadataItem item() {
        return ((MetadataList) repo.target).list(new MetadataItem(), index);
    }

    /** Id of the emoji, which is also its glyph's codepoint in the emoji font. */
    public int getId() {
        return item().id();
    }

    /** Number of codepoints of the emoji sequence. */
    public int getCodepointsLength() {
        return item().codepointsLength();
    }

    /** Codepoint at position i of the emoji sequence. */
    public int getCodepointAt(int i) {
        return item().codepoints(i);
    }
}
