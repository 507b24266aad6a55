/*
 * Edits one entity through the parent RenraNex activity. Once the table is ready an entity check
 * runs, and loading the table queries the row whose pk_id equals the entity id. Both steps run
 * inside EditFormAsyncTask, tagged 1 and 2.
 */
package es.vellanor.ita.frmdrd;

import app.renranex.RenraNexActivity;
import app.renranex.EditFormAsyncTask;
import app.op.AsyncTask2;
import app.op.EntityCheckTask;
import app.op.FilteredQueryTask;
import app.op.QueryParams;

import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.util.FileUtils2;

public class UserFormRenraNexActivity extends RenraNexActivity {

    @Override
    public final void initContent() {
        // The activity closes as soon as its content would be initialised.
        finish();

    }

    @Override
    public final void onTableReady() {
        AsyncTask2 task = new EntityCheckTask(this);
        task.input = entity;
        new EditFormAsyncTask(this, 1).execute(new AsyncTask2[]{task});
    }


    @Override
    public final String resolveFormFile(String form) {
        // Form names are resolved by FileUtils2 against the values folder.
        return FileUtils2.buildFilePath(form, "values");
    }

    @Override
    public final String getFormName() {
        String fileName = null;

        if(entity!=null && entity.getTable()!=null){
            // For table id T the form is "T_RenraNex.xml". The result is null when the entity or
            // its table is missing.
            fileName = entity.getTable().getId() + "_RenraNex.xml";
        }
        return fileName;
    }


    @Override
    public final void loadTable() {
        Filter filter = new Filter();
        // Filtering on pk_id with the entity id limits the query to that one record.
        filter.setParameter("pk_id", entity.getId());
        QueryParams queryParams = new QueryParams();
        queryParams.filter = filter;
        queryParams.table = entity.getTable();
        AsyncTask2 task = new FilteredQueryTask(this);
        task.input = queryParams;
        new EditFormAsyncTask(this, 2).execute(new AsyncTask2[]{task});
    }




}
