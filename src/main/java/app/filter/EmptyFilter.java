/*
 * A Filter with one shared instance; equals accepts any EmptyFilter once the OctantUtil checks on
 * null pass, and hashCode is constant.
 */
package app.filter;

import androidx.annotation.NonNull;

import db.spatial.meta.OctantUtil;

import java.util.Arrays;

import app.api.Filter;

public final class EmptyFilter implements Filter {

    @NonNull
    public static final EmptyFilter INSTANCE = new EmptyFilter();

    @Override
    public final boolean equals( Object o ) {

        if (o == this) return true;
        if (!(o instanceof EmptyFilter)) return false;
        return OctantUtil.matches(null, null) && OctantUtil.matches(null, null) && OctantUtil.matches(null, null) && OctantUtil.matches(null, null) && OctantUtil.matches(null, null);
    }

    @Override
    public final int hashCode() {

        // Hashes a fixed array, so every instance returns the same value, which keeps it
        // consistent with equals.
        return Arrays.hashCode(new Object[]{false, false, null, false, false, null, null, null, null});
    }
}
