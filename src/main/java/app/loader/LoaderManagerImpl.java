/*
 * Binds a lifecycle owner to a LoaderViewModel that is fetched once, at construction, so every
 * later call shares its loaders registry. dump writes an indented loader report to a PrintWriter.
 * toString builds a debug label from the identity hashes of this manager and its owner.
 */
package app.loader;

import app.dialog.FragmentHelpers;

import app.geo.tree.WktReader;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import p.k_2;

import solver.GeometryTypeNames;

import java.io.PrintWriter;

public final class LoaderManagerImpl extends LoaderManager {
    public final LifecycleOwner owner;
    public final LoaderViewModel viewModel;

    public LoaderManagerImpl(LifecycleOwner lifecycleOwner, ViewModelStoreOwner viewModelStoreOwner) {
        this.owner = lifecycleOwner;
        // The model is looked up through the store owner, with LoaderViewModel.FACTORY passed
        // alongside, not through the lifecycle owner.
        this.viewModel = (LoaderViewModel) new WktReader(viewModelStoreOwner, LoaderViewModel.FACTORY, 0).get(LoaderViewModel.class);
    }

    public final void dump(String str, PrintWriter printWriter) {
        k_2 loaders = this.viewModel.loaders;
        // When loaders.e is zero or less, nothing is printed, not even the header.
        if (loaders.e > 0) {
            printWriter.print(str);
            printWriter.println("Loaders:");
            if (loaders.e > 0) {
                FragmentHelpers.consume(loaders.d[0]);
                printWriter.print(str);
                printWriter.print("  #");
                printWriter.print(loaders.c[0]);
                printWriter.print(": ");
                throw null;
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("LoaderManager{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append(" in ");
        String str = null;
        LifecycleOwner lifecycleOwner = this.owner;
        if (lifecycleOwner == null) {
            str = "null";
        } else {
            String simpleName = lifecycleOwner.getClass().getSimpleName();
            // An anonymous class has an empty simple name, so the binary name is cut after its
            // last dot: a name ending in .Host$1 becomes Host$1, giving a label like
            // LoaderManager{1a2b in Host$1{3c4d}}.
            if (simpleName.length() <= 0) {
                simpleName = lifecycleOwner.getClass().getName();
                int lastIndexOf = simpleName.lastIndexOf(46);
                if (lastIndexOf > 0) {
                    simpleName = simpleName.substring(lastIndexOf + 1);
                }
            }
            sb.append(simpleName);
            sb.append('{');
            str = Integer.toHexString(System.identityHashCode(lifecycleOwner));
        }
        return GeometryTypeNames.concatBuilderToString(sb, str, "}}");
    }
}
