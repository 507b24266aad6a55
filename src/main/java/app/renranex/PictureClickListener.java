/*
 * Handles clicks on a picture row: modes 0 and 1 open the file through PictureAdapter.openPicture,
 * and any other mode asks for confirmation before deleting it.
 */
package app.renranex;

import app.dialog.DialogClickHandler;
import app.listeners.CancelListener;

import android.app.AlertDialog;
import android.view.View;

import es.vellanor.ita.crtdrd.R;

import java.io.File;

public final class PictureClickListener implements View.OnClickListener {
    public final File file;
    public final PictureAdapter adapter;
    /**
     * Chooses the action in onClick and is fixed for the life of the listener.
     */
    public final int mode;

    public PictureClickListener(PictureAdapter adapter, File file, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                PictureAdapter.openPicture(adapter, file);
                break;
            case 1:
                PictureAdapter.openPicture(adapter, file);
                break;
            // PictureAdapter passes 2 for the delete icon. Nothing is deleted here: the accept
            // handler receives the adapter and the file, and cancel gets a CancelListener with the
            // adapter.
            default:
                // Confirmar el borrado de la imagen
                new AlertDialog.Builder(adapter.activity)
                        .setMessage(R.string.deletepicture)
                        .setTitle(R.string.delete)
                        .setPositiveButton(R.string.accept,
                                new DialogClickHandler(7, adapter,
                                        file))
                        .setNegativeButton(R.string.cancel,
                                new CancelListener(adapter, 17)).create()
                        .show();
                break;
        }
    }
}
