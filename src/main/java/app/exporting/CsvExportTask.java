/*
 * Reads a table's rows by temporarily changing the input's Table object. It saves the definition
 * query, clears it when the input leaves it out, and searches through the table's DAO. It then
 * puts the saved query back in a finally block.
 */
package app.exporting;

import android.content.Context;

import app.dao.DaoFactory;
import app.dialog.FragmentHelpers;
import app.op.AsyncTask2;
import app.op.ServiceException;

import es.vellanor.ita.crtcyl.client.dao.EditionDAO;
import es.vellanor.ita.crtcyl.core.model.Table;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the rows of a table to share (input ExportParams) through the table's DAO. Without
 * exportDefinitionQuery the table's definition query is left out of the search.
 */
public final class CsvExportTask extends AsyncTask2<ExportParams, List> {

    public static final Log LOG = LogFactory.getLog(CsvExportTask.class);

    public CsvExportTask(Context context) {
        super(context);
    }

    @Override
    public final List run() throws ServiceException {
        List entities = new ArrayList();
        // A null input or table gives an empty list, not an error.
        if (this.input == null || this.input.table == null) {
            return entities;
        }
        Table table = this.input.table;
        String definitionQuery = table.getDefinitionQuery();
        try {
            if (!this.input.exportDefinitionQuery) {
                table.setDefinitionQuery(null);
            }
            Object dao = DaoFactory.getInstance(this.context).getTableDAO(table, null);
            // A DAO that is not an EditionDAO yields the empty list.
            if (dao instanceof EditionDAO) {
                entities = ((EditionDAO) dao).search(table, this.input.filter);
            }
        } catch (Exception e) {
            throw FragmentHelpers.logAndWrap(LOG, "Error al ejecutar operación", e, e);
        } finally {
            // Runs on failure too, so the Table never keeps the cleared query.
            table.setDefinitionQuery(definitionQuery);
        }
        return entities;
    }
}
