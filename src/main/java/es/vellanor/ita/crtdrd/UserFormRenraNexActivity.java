/*
 * Wires a feature's user form into the RenraNexActivity hooks. loadTable looks up the current
 * entity by its pk_id and runs the lookup through UserFormLoadTask with code 1. onTableReady hands
 * the entity to an UpdateFeatureCommand run through UserFormLoadTask with code 0. The form file
 * name is taken from the entity's table id and resolved under "values" by FileUtils2.
 */
package es.vellanor.ita.crtdrd;

import app.renranex.RenraNexActivity;

import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.util.FileUtils2;

import app.listeners.UserFormLoadTask;

import app.op.AsyncTask2;
import app.op.QueryParams;

import app.task2.DaoSearchTask;
import app.task2.UpdateFeatureCommand;

public class UserFormRenraNexActivity extends RenraNexActivity {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void initContent() {
        // No content is built; the activity closes as soon as it is asked for content.
        finish();
    }

    @Override
    public final void onTableReady() {
        UpdateFeatureCommand task = new UpdateFeatureCommand(UserFormRenraNexActivity.this);
        // The entity must be a Feature, or the cast throws ClassCastException.
        task.input = (Feature) entity;
        new UserFormLoadTask(this, 0).execute(new AsyncTask2[]{task});

    }

    @Override
    public final String resolveFormFile(String formName) {
        return FileUtils2.buildFilePath(formName, "values");
    }

    @Override
    public final String getFormName() {
        // A missing entity or table yields null instead of a name.
        if (entity == null || entity.getTable() == null) {
            return null;
        }
        // e.g. table id "roads" gives "roads_RenraNex.xml".
        return entity.getTable().getId() + "_RenraNex.xml";
    }

    @Override
    public final void loadTable() {
        Filter filter = new Filter();
        // The filter matches only the row whose pk_id equals the entity id; the entity must be
        // non-null here.
        filter.setParameter("pk_id", entity.getId());
        QueryParams queryParams = new QueryParams();
        queryParams.filter = filter;
        queryParams.table = (entity.getTable());
        DaoSearchTask task = new DaoSearchTask(this);
        task.input = queryParams;
        new UserFormLoadTask(this, 1).execute(new AsyncTask2[]{task});
    }
}
