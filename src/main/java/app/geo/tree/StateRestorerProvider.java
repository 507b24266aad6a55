/*
 * Supplies the Bundle a SavedStateRegistry asks for, with kind choosing one of two behaviours.
 * Kind 0 wraps a ToolbarActivity and returns an empty Bundle after touching its delegate. Kind 1
 * registers itself on construction under a fixed key and saves its class-name set as a string
 * list.
 */
package app.geo.tree;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import androidx.savedstate.SavedStateRegistry;

/**
 * Provider de estado para componentes registrados via {@link SavedStateRegistry#registerSavedStateProvider(String, SavedStateRegistry.SavedStateProvider)}.
 */
public final class StateRestorerProvider implements SavedStateRegistry.SavedStateProvider {
    /**
     * 0 when built from an activity, 1 when built from a registry; saveState treats every other
     * value as 1.
     */
    public final int kind;
    /**
     * Holds the ToolbarActivity for kind 0 and a LinkedHashSet of class names for kind 1.
     */
    public final Object payload;

    /**
     * @param activity atividade consumidora do estado.
     */
    public StateRestorerProvider(ToolbarActivity activity) {
        this.kind = 0;
        this.payload = activity;
    }

    @SuppressWarnings("unchecked")
    /**
     * @param registry registro de estado onde o provider sera registrado.
     */
    public StateRestorerProvider(SavedStateRegistry registry) {
        this.kind = 1;
        com.vividsolutions.jts.util.MixedHelpers.checkNotNullParameter(registry, "registry");
        this.payload = new LinkedHashSet<>();
        registry.registerSavedStateProvider("androidx.savedstate.Restarter", this);
    }

    @Override
    public final Bundle saveState() {
        switch (this.kind) {
            case 0:
                final Bundle o_0 = new Bundle();
                ((ToolbarActivity) this.payload).getDelegate().getClass();
                return o_0;
            default:
                final Bundle o_1 = new Bundle();
                // The LinkedHashSet keeps insertion order, so the list follows the order names
                // were added; an empty set saves an empty list.
                o_1.putStringArrayList("classes_to_restore", new ArrayList<>((Set) this.payload));
                return o_1;
        }
    }
}
