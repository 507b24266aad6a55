/*
 * Finds the document Uri for the root of primary external storage among the app's persisted Uri
 * permissions and caches it in a static field. The first call that finds one stores it, and later
 * calls return it without checking the permissions again.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class StorageUriHelper {

    public static final Log log = LogFactory.getLog(StorageUriHelper.class);
    public static Uri rootUri = null;

    public static Uri getPrimaryTreeUri(Context ctx) {

        // Only a non-null result is reused. A null result is looked up again on the next call.
        if (rootUri != null) {
            return rootUri;
        }

        ContentResolver resolver = ctx.getContentResolver();
        List<UriPermission> uriPermissionList = resolver.getPersistedUriPermissions();

        if (uriPermissionList.size()>0){
            for (UriPermission uriPermission: uriPermissionList) {
                String path = uriPermission.getUri().getPath();
                String authority = uriPermission.getUri().getAuthority();
                // Matches only a grant on the whole primary volume, whose decoded tree path is
                // "/tree/primary:". Grants on subfolders are skipped.
                if ("/tree/primary:".equals(path) && "com.android.externalstorage.documents".equals(authority)){
                    Uri treeUri = uriPermission.getUri();
                    Uri uri = null;
                    // A tree Uri is turned into the Uri of its root document for DocumentsContract
                    // calls. If the matched Uri is not a tree Uri, null is stored and returned.
                    if (DocumentsContract.isTreeUri(treeUri)) {
                        // convert uri to document uri
                        if (DocumentsContract.isDocumentUri(ctx, treeUri)) {
                            uri = treeUri;
                        } else {
                            uri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                                    DocumentsContract.getTreeDocumentId(treeUri));
                        }

                    }
                    rootUri = uri;
                    return uri;
                }
            }
        }
        rootUri = null;
        return null;
    }
}
