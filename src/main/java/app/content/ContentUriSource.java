/*
 * Holds a Context and a content Uri together as one immutable pair of references.
 */
package app.content;

import android.content.Context;
import android.net.Uri;

public final class ContentUriSource {
    public final Context context;
    public final Uri uri;

    public ContentUriSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }
}
