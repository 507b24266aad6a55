package app.loader;

import app.dialog.FragmentHelpers;
import app.support.BufferDefaults;

import androidx.lifecycle.ViewModel;

import p.k_2;

/**
 * Kept in the owner's ViewModel store, so the loader table survives configuration changes.
 * LoaderManagerImpl looks it up with FACTORY.
 */
public final class LoaderViewModel extends ViewModel {
    public static final BufferDefaults FACTORY = new BufferDefaults(1);

    public final k_2 loaders = new k_2();

    @Override // androidx.lifecycle.ViewModel
    public final void onCleared() {
        k_2 loaders = this.loaders;
        int size = loaders.e;
        if (size > 0) {
            FragmentHelpers.consume(loaders.d[0]);
            throw null;
        }
        Object[] values = loaders.d;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        loaders.e = 0;
    }
}
