/*
 * Handles a dialog button according to the action code given at construction. Code 0 dismisses the
 * dialog, 1 starts deletion of the current entity, 2 does nothing, and any other code asks the
 * host to reinitialize its content.
 */
package app.renranex;

import android.content.DialogInterface;

import app.op.AsyncTask2;
import app.op.DeletePicturesTask;
import app.op.EntityListTask;

import java.util.ArrayList;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final RenraNexActivity host;
    public final int action;

    public ConfirmClickListener(RenraNexActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:

                dialog.dismiss();
                break;
            // When the pictures checkbox is ticked, a mode 1 OperationTask for the pictures is
            // started before the mode 0 entity delete. The two run as separate AsyncTasks, and
            // each receives a one-element list holding the static RenraNexActivity.entity.
            case 1:
                // delete photos
                if(host.picturesCheckBox.isChecked()) {
                    // run the operation to delete photos
                    AsyncTask2 task= new DeletePicturesTask(host);
                    ArrayList list = new ArrayList<>();
                    list.add(RenraNexActivity.entity);

                    task.input = list;
                    new OperationTask(host, 1).execute(task);
                }
                // execute delete entities
                AsyncTask2 task= new EntityListTask(host);
                ArrayList list = new ArrayList<>();
                list.add(RenraNexActivity.entity);
                task.input = list;

                new OperationTask(host, 0).execute(task);

                break;
            case 2:
                break;
            default:
                host.initContent();
        }
    }
}
