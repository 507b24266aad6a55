/*
 * Keeps process-wide static state (float tags, string dimensions, a step counter and a list of
 * pending Bundles), and flush writes that state into a queued Bundle under prefixed keys. The maps
 * and the list are raw types, so anything that adds to them must store String keys with Float or
 * String values, or the casts during the copy throw ClassCastException.
 */
package app.bundle;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public abstract class BundleQueue {

    public static final HashMap floatTags = new HashMap<>();
    public static final HashMap stringDims = new HashMap<>();
    public static final ArrayList pending = new ArrayList<>();

    public static long step = 0L;

    /**
     * Holds the class lock while it stamps a pending Bundle with the current step, then copies in
     * the tags, then the dimensions.
     */
    public static synchronized void flush() {
        ArrayList arrayList = BundleQueue.pending;
        boolean b = (arrayList != null);
        if (b && arrayList.size() > 0) {
            Iterator iterator = arrayList.iterator();
            if (iterator.hasNext()) {
                Bundle next = (Bundle) iterator.next();
                next.putLong("2_step", step);
                putTags(next);
                putDimensions(next);
                throw null;
            }
            arrayList.clear();
            floatTags.clear();

        }

    }

    public static void putDimensions(Bundle bundle) {
        HashMap stringDims = BundleQueue.stringDims;
        for (String str : (Set<String>) stringDims.keySet()) {
            // Each dimension key gets the prefix, so a key "screen" is written as "0_dim_screen"
            // with its string value.
            bundle.putString("0_dim_" + str, (String) stringDims.get(str));
        }
    }

    public static void putTags(Bundle bundle) {
        HashMap floatTags = BundleQueue.floatTags;
        Iterator iterator = floatTags.keySet().iterator();
        while (iterator.hasNext()) {
            String next = (String) iterator.next();
            // The Float is unboxed for putFloat, so a null value stored in the map throws
            // NullPointerException here.
            bundle.putFloat("1_tag_" + next, (Float) floatTags.get(next));
        }

    }
}
