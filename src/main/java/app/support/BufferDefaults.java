package app.support;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.loader.LoaderViewModel;

/**
 * ViewModel factory; the code picks what it makes: 1 the loader table (LoaderViewModel.FACTORY).
 */
public final class BufferDefaults implements ViewModelProvider.Factory {

    public final int kind;

    public BufferDefaults(int kind) {
        this.kind = kind;
    }

    @Override
    public final <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new LoaderViewModel();
    }
}
