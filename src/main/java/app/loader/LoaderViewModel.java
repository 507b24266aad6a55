/*
 * Lives in a view-model store and holds the int-keyed loader registry that LoaderManagerImpl
 * reads. FACTORY is the factory that manager supplies when it asks for this model.
 */
package app.loader;

import app.dialog.FragmentHelpers;
import app.support.BufferDefaults;

import androidx.collection.SparseArrayCompat;
import androidx.lifecycle.ViewModel;

public final class LoaderViewModel extends ViewModel {
    public static final BufferDefaults FACTORY = new BufferDefaults(1);

    public final SparseArrayCompat loaders = new SparseArrayCompat();

    @Override // androidx.lifecycle.ViewModel
    public final void onCleared() {
        SparseArrayCompat loaders = this.loaders;
        int size = loaders.size();
        if (size > 0) {
            FragmentHelpers.requireNullObject(loaders.valueAt(0));
            throw null;
        }
        loaders.clear();
    }
}
