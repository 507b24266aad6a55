/*
 * Asks the user to pick a folder tree on primary storage when no tree URI is known yet, then keeps
 * read and write access to that tree. onCreate launches the system picker with request code 44.
 * onActivityResult takes the persistable permission only when that code comes back with an OK
 * result.
 */
package es.vellanor.ita.crtdrd.storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.storage.StorageUriHelper;

/**
 * Pide permisos para guardar los archivos de forma persistente
 */
public class PermissionsExternalStorageActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri primaryTreeUri = StorageUriHelper.getPrimaryTreeUri(this);

        // When a tree URI already exists, no picker is launched.
        if (primaryTreeUri == null) {
            StorageManager mStorageManager = ContextCompat.getSystemService(this, StorageManager.class);
            // Without the storage service, nothing is launched.
            if (mStorageManager != null) {
                Intent intent = mStorageManager.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                startActivityForResult(intent, 44);
            }

        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent res) {

        ContentResolver contentResolver = getContentResolver();

        Uri treeUri;

        // A cancelled picker can return a null intent, so treeUri falls back to null here.
        if (res != null) {
            treeUri = res.getData();
        } else {
            treeUri = null;
        }

        if (resultCode == RESULT_OK && requestCode == 44) {
            if (treeUri != null) {
                try {

                    // Taking the persistable grant keeps both read and write access to the tree
                    // after the process ends. A failure is only logged.
                    contentResolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (SecurityException e) {

                    Log.e("PermissionsExternalStorageActivity", "Fallo al coger permisos", e);
                }
            }
        }
    }
}
