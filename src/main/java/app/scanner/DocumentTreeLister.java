/*
 * Collects every non-folder document under a tree document. It queries the content resolver for
 * each folder's children and recurses into subfolders depth-first, adding each file as a
 * ContentUriSource built on the same tree uri. A failure is logged and stops only the folder where
 * it happened, so the list can come back partial.
 */
package app.scanner;

import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.content.ContentUriSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files under a document of a document tree (storage access framework), walking its
 * folders.
 */
public final class DocumentTreeLister {

    public static final Log log = LogFactory.getLog(DocumentTreeLister.class);

    private DocumentTreeLister() {
    }

    /** The files under dir, whose uri is a tree document uri; empty when it cannot be read. */
    public static List list(ContentUriSource dir) {
        List<ContentUriSource> files = new ArrayList<ContentUriSource>();
        // The walk starts from the document id carried by dir's uri. Deeper calls pass the ids of
        // child folders.
        addChildren(dir, DocumentsContract.getDocumentId(dir.uri), files);
        return files;
    }

    private static void addChildren(ContentUriSource dir, String documentId, List<ContentUriSource> files) {
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(dir.uri, documentId);
        Cursor cursor = null;
        try {
            // Only two columns are requested, and the getString(0) and getString(1) reads below
            // depend on this order.
            cursor = dir.context.getContentResolver().query(childrenUri,
                    new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_MIME_TYPE},
                    null, null, null);
            // A null cursor is treated as a folder with no children.
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String childId = cursor.getString(0);
                String mimeType = cursor.getString(1);
                if (DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType)) {
                    // A subfolder's files are added where that folder appears in the query order,
                    // before its later siblings.
                    addChildren(dir, childId, files);
                } else {
                    files.add(new ContentUriSource(dir.context, DocumentsContract.buildDocumentUriUsingTree(dir.uri, childId)));
                }
            }
        } catch (Exception e) {
            log.error("Error al recorrer la carpeta " + childrenUri, e);
        } finally {
            // Closing in finally releases the cursor after errors too, once every nested folder
            // has been walked.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
