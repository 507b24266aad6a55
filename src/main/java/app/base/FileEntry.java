package app.base;

import app.dialog.EntityView;

/**
 * Base of the loaders that fill an entity view.
 */
public abstract class FileEntry {
    public final EntityView view;

    public FileEntry(EntityView view) {
        this.view = view;
    }
}
