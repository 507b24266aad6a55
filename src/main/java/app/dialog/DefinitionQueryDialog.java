/*
 * Builds the modal dialog for editing a table's definition query and wires its buttons to
 * DefinitionQueryButtonListener instances, chosen by action code. The constructor fills an
 * optional spinner of predefined queries read from a per-table properties file and loads the
 * stored history from the project's "defqueries" table. The history button appears only when that
 * history is non-empty. The text field starts with the table's current definition query. The
 * history list and helper are public so the listeners can read them and
 * DefinitionQueryClickListener2 can clear the history.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import app.callbacks.LayerDeleteCallback;
import app.errors.LayerValidationException;
import app.feedback.FeedbackView;
import app.geom.DbUtils;
import app.listeners.AppConstants;
import app.properties.PropertiesReader;
import app.properties.Property;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.dao.impl.DefinitionQueriesDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Modal dialog for Definition Queries
 */
public final class DefinitionQueryDialog extends Dialog {

    public static final Log LOG = LogFactory.getLog(DefinitionQueryDialog.class);
    public final Table table;
    public final Context context;
    public final LayerDeleteCallback projectStore;
    public final FeedbackView feedbackView;
    public final ImageView closeButton;
    public final ImageView historyButton;
    public final Button acceptButton;
	/**
	 * Replaced as a whole by loadHistory rather than appended to, so it always reflects the latest
	 * read; newest entries come first.
	 */
	public ArrayList<String> history = new ArrayList<String>();
    /**
     * Opened per dialog and shared with DefinitionQueryClickListener2, which deletes history rows
     * through it.
     */
    public final DefinitionQueriesDbHelper historyDao;

    public final EditText textInput;


    public DefinitionQueryDialog(final Context context, final FeedbackView feedbackView, final LayerDeleteCallback projectStore, final Table table) {
        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
        setContentView(R.layout.definitionquery_dialog);

        this.context=context;
        this.feedbackView = feedbackView;
        this.projectStore = projectStore;
        this.table = table;
        this.setTitle(context.getString(R.string.definitionquery));

        //Elementos de la UI del modal
        final Spinner predefinedQueries = (Spinner) findViewById(R.id.dialog_definitionquery_predefined);
        this.textInput = (EditText) findViewById(R.id.dialog_definitionquery_text);
        this.acceptButton = (Button) findViewById(R.id.dialog_definitionquery_accept);
        this.closeButton = (ImageView) findViewById(R.id.dialog_definitionquery_x);
        this.historyButton = (ImageView) findViewById(R.id.dialog_definitionquery_history);

        this.historyDao = new DefinitionQueriesDbHelper(context);

        //Añadir el fichero de propiedades si existe
        final String filePath = FileUtils2.buildFilePath(table.getId() + "DefinitionQueries.properties",
                "values");

        File file = new File(filePath);
        if (file.exists()) {
            predefinedQueries.setVisibility(View.VISIBLE);
            try {
                final ArrayList<Property> predefinedQueriesList = new ArrayList<Property>();
                final LinkedList<Property> definitionQueries =
                        new PropertiesReader().readProperties(file);
                // The first spinner entry is a header labelled with the "most used filters" text
                // and an empty value, placed ahead of the real queries.
                Property separator = new Property(context.getString(R.string.mostusedfilters),"");
                //Separador
                predefinedQueriesList.add(separator);
                // Drains the list with pop, so queries keep their file order after the header;
                // null entries are skipped.
                while (!definitionQueries.isEmpty()) {
                    final Property query = definitionQueries.pop();
                    if (query != null) {
                        predefinedQueriesList.add(query);
                    }
                }
                final ArrayAdapter<Property> tablesAdapter = new ArrayAdapter<Property>(
                        context, R.layout.narrow_spinner_item, predefinedQueriesList);
                tablesAdapter.setDropDownViewResource(R.layout.spinner_item);
                predefinedQueries.setAdapter(tablesAdapter);
                // Action code 6 selects the behaviour of the shared spinner listener for this
                // dialog.
                predefinedQueries.setOnItemSelectedListener(new androidx.appcompat.widget.SpinnerItemSelectedListener(this, 6));
            } catch (final LayerValidationException ave) {
                // On a validation error the spinner is hidden again, so the user never sees a
                // partial list.
                predefinedQueries.setVisibility(View.GONE);
                LOG.error("Error al cargar las definition queries para la capa");
                FragmentHelpers.showStringToast(context,R.string.error_loadingdefinitionqueries_fromfile,
                        context,Toast.LENGTH_SHORT);
            }
        }
        //Consultar historial para habilitar o no el botón
        loadHistory();
        // The history must be loaded before this check; a failed or empty read leaves the button
        // unwired.
        if (this.history != null && this.history.size() > 0) {
            this.historyButton.setVisibility(View.VISIBLE);
            // Codes 0, 1 and 2 route the history, accept and close buttons through the same
            // listener class.
            this.historyButton.setOnClickListener(new DefinitionQueryButtonListener(this,0));
        }
        acceptButton.setOnClickListener(new DefinitionQueryButtonListener(this,1));
        closeButton.setOnClickListener(new DefinitionQueryButtonListener(this,2));
        if (table.getDefinitionQuery() != null) {
            textInput.setText(table.getDefinitionQuery());
        }
    }

    /**
     * Reads every stored query for the current project and this table, ordered by id descending so
     * the most recent comes first. It returns nothing and always replaces the history field, with
     * an empty list when there is no project name, no table or a read error.
     */
    public void loadHistory() {
        String projectName = AppConstants.projectName;
        SQLiteOpenHelper historyDao = this.historyDao;
        ArrayList<String> history = new ArrayList<String>();
        if (projectName != null) {
            Table table = this.table;
            if (table != null) {
                Cursor cursor = null;
                SQLiteDatabase database = null;
                try {
                    database = historyDao.getReadableDatabase();
                    cursor = database.query("defqueries", new String[]{"defquery"}, "project=? AND layer=?",
                            new String[]{projectName, table.getId()}, null, null, "id DESC", null);
                    // moveToFirst returns false on an empty result, so nothing is added and the
                    // do-while never runs.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            history.add(cursor.getString(0));
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    DefinitionQueriesDbHelper.LOG.error("Error al obtener las definition queries del historial");
                } finally {
                    // The cursor is closed before the database it came from.
                    DbUtils.closeCursor(cursor);
                    DbUtils.closeDatabase(database);
                }
            }
        }
        this.history = history;
    }
}
