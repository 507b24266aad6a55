package app.features;

import android.content.Context;

import app.dao.DaoFactory;
import app.dialog.FragmentHelpers;
import app.importer.ImportInput;
import app.importer.ImportResult;
import app.op.AsyncTask2;
import app.op.ServiceException;

import es.vellanor.ita.crtcyl.client.dao.EditionDAO;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.Table;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Imports the lines of a CSV file (input ImportInput) as rows of an alphanumeric table, the
 * counterpart of LineImportTask for tables without geometry. The first line holds the column names
 * and the values are separated by ';'. Every line is listed as a success or, with its error, as an
 * error; the accepted rows go in one insert through the table's DAO.
 */
public final class FeatureImportTask extends AsyncTask2<ImportInput, ImportResult> {

    public static final Log LOG = LogFactory.getLog(FeatureImportTask.class);

    public FeatureImportTask(Context context) {
        super(context);
    }

    @Override
    public final ImportResult run() throws ServiceException {
        ImportResult result = new ImportResult();
        if (this.input == null || this.input.items == null || this.input.items.isEmpty() || this.input.table == null) {
            return result;
        }
        Table table = this.input.table;
        try {
            Object dao = DaoFactory.getInstance(this.context).getTableDAO(table, null);
            List<Entity> entities = new ArrayList<Entity>();
            String[] columns = null;
            for (Object item : this.input.items) {
                String line = (String) item;
                if (columns == null) {
                    columns = line.split(";");
                    continue;
                }
                try {
                    String[] values = line.split(";", -1);
                    DataField[] fields = new DataField[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        fields[i] = new DataField();
                        fields[i].setFieldName(columns[i]);
                        fields[i].setFieldValue(values[i]);
                    }
                    FeatureData data = new FeatureData();
                    data.setDataFields(fields);
                    Entity entity = new Entity();
                    entity.setTable(table);
                    entity.setData(data);
                    entities.add(entity);
                    result.successes.add(line);
                } catch (Exception e) {
                    LOG.error("Error al importar la línea " + line, e);
                    result.errors.add(line + " --> " + e.getMessage());
                }
            }
            if (!(dao instanceof EditionDAO)) {
                throw new IllegalStateException("La tabla " + table.getId() + " no admite inserciones");
            }
            ((EditionDAO) dao).insert(entities);
        } catch (Exception e) {
            throw FragmentHelpers.logAndWrap(LOG, "Error al ejecutar operación", e, e);
        }
        return result;
    }
}
