/*
 * Responds to the delete confirmation dialog built by ActionClickListener. Cancel closes the host
 * finisher entirely, not just the dialog. Accept starts an AsyncOperationTask that deletes the
 * host's entity. When the dialog's check box is ticked, another task that deletes the entity's
 * pictures is started first.
 */
package es.vellanor.ita.frmdrd.client.ui.finisher;

import android.content.DialogInterface;

import es.vellanor.ita.crtcyl.core.model.Entity;

import app.op.AsyncTask2;
import app.op.DeletePicturesTask;
import app.op.EntityListTask;

import java.util.ArrayList;

public final class DeleteDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ActionClickListener owner;

    public DeleteDialogListener(ActionClickListener owner, int action) {
        this.action = action;
        this.owner=owner;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        switch (action) {
            case 0:
                this.owner.host.close();
                break;
            default:
                // Create the async task
                if (this.owner.host.checkBox.isChecked() == true) {
                    AsyncTask2 asyncPictures = new DeletePicturesTask(this.owner.host.context);
                    ArrayList<Entity> pictures = new ArrayList<Entity>();
                    pictures.add(this.owner.host.entity);
                    asyncPictures.input = pictures;
                    // Throw the process
                    new AsyncOperationTask(this.owner.host, 1).execute(asyncPictures);
                }
                AsyncTask2 async = new EntityListTask(this.owner.host.context);
                ArrayList<Entity> list = new ArrayList<Entity>();
                list.add(this.owner.host.entity);
                async.input = list;
                // Throw the process
                new AsyncOperationTask(this.owner.host, 0).execute(async);
                break;
        }
    }
}
