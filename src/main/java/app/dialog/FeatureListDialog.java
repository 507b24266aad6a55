/*
 * Shows a set of selected features as a grid: a header row of column names over a list whose rows
 * come from LayerItemAdapter. Headers are derived only from the first feature. If its layer has a
 * list-view SQL definition, the columns are the data fields named in that definition; otherwise
 * they are the feature's own data fields, capped at fifteen. The adapter receives the chosen
 * column names or null, and the static helpers format cell values and look fields up by name.
 * Closing the dialog is handed to a selection dismiss listener.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class FeatureListDialog extends Dialog {

    private static final Log LOG = LogFactory.getLog(FeatureListDialog.class);

    static {
        Pattern.compile("^(\\s*((\"([\\w\\s]*)\")|(\\w+))\\s*)((\\s+(as|AS)\\s+)?(\\s*((\"([\\w\\s]*)\")|(\\w+))\\s*))?$");
    }

    public final Context context;
    public final Activity activity;
    public final CrtdrdMapFragment mapFragment;
    public final SelectionManager selectionManager;
    public final List<Feature> featureList;
    /**
     * A copy of the incoming list, or an empty list for null input, while featureList keeps the
     * caller's list; the adapter works on this copy.
     */
    public final ArrayList<Feature> features;

    private ViewGroup headersLayout;

    public FeatureListDialog(Context context, Activity activity, CrtdrdMapFragment mapFragment, SelectionManager selectionManager,
                             ActionMode mode, ArrayList<Feature> features) {

        super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog));
        setContentView(R.layout.aslist_dialog_main);

        this.context = context;
        this.activity = activity;
        this.mapFragment = mapFragment;
        this.selectionManager = selectionManager;
        this.featureList = features;
        this.features = features == null ? new ArrayList<Feature>() : new ArrayList<>(features);

        // Empty or null input only shows a toast and returns. No adapter, scroll listener or
        // dismiss listener is installed, so the list stays empty.
        if (features == null || features.size() == 0) {
            FragmentHelpers.showStringToast(context, R.string.selection_0selected, context, Toast.LENGTH_SHORT);
            return;
        }

        // Both counts are the incoming size, so 3 features give a title with 3 on each side of the
        // two localized words.
        updateTitle(features.size(), this.features.size());
        this.headersLayout = (ViewGroup) findViewById(R.id.aslist_layout_headers);

        LayerItemAdapter adapter = null;

        if (features.size() > 0) { // Con llegar uno debería bastar
            Feature f = this.featureList.get(0);

            if (f != null) {
                // A non-null label on the first feature renames the ID header to the localized
                // label text in both branches.
                String label = f.getLabel() == null? null : f.getLabel().getTexto();
                String asListViewDefinition = f.getLayer().getSqlAsListView();
                boolean hasViewDefinition = StringUtils.isNotEmpty(asListViewDefinition);
                EntityData fData = f.getData();

                if(hasViewDefinition){

                    DataField[] dataFields = fData == null ? null : fData.getDataFields();
                    ArrayList<String> fieldsToShow = new ArrayList<>();


                    if(asListViewDefinition != null && !asListViewDefinition.isEmpty()){

                        // Each comma piece loses its quotes and has pipes and parentheses turned
                        // into spaces, then it is split on single spaces. For example,
                        // "upper(tipo)  AS t" yields upper, tipo, an empty token, AS and t.
                        String[] fields = asListViewDefinition.split(",");

                        for(String field : fields){

                            field = field.replaceAll("\\|"," ");
                            field = field.replaceAll("\"","");
                            field = field.replaceAll("\\("," ");
                            field = field.replaceAll("\\)"," ");


                            String[] subfields = field.split(" ");

                            for(String subfield : subfields){
                                // A token is kept only if a data field of the first feature has
                                // that name, ignoring case. It is stored upper-cased and only
                                // once, so tipo and TIPO give a single TIPO column.
                                if(dataFields != null && findField(dataFields, subfield) != null){
                                    if(!fieldsToShow.contains(subfield.toUpperCase())){
                                        fieldsToShow.add(subfield.toUpperCase());
                                    }
                                }
                            }
                        }
                    }


                    // Header order is a blank cell over the check column, then the ID or label
                    // column, then one column per kept field in definition order.
                    headersLayout.removeAllViews();

                    DataField checkField = new DataField();
                    checkField.setFieldName("");

                    TextView view = (TextView) getLayoutInflater().inflate(R.layout.aslist_list_item_checkheader, headersLayout, false);
                    view.setText(DataUtils.nullFormatEmpty(checkField.getFieldName()));
                    headersLayout.addView(view);

                    DataField idField = new DataField();
                    idField.setFieldName("ID");

                    if(label != null){
                        idField.setFieldName(getContext().getString(R.string.label));
                    }

                    view = createItemView(headersLayout);
                    view.setText(idField.getFieldName());
                    headersLayout.addView(view);


                    for(String subfield : fieldsToShow){

                        if(subfield != null){
                            view = createItemView(headersLayout);
                            view.setText(subfield);
                            headersLayout.addView(view);
                        }
                    }

                    headersLayout.setVisibility(View.VISIBLE);

                    // The kept names go to the adapter, so they match the header columns built
                    // above.
                    adapter = new LayerItemAdapter(this, context, this.features, fieldsToShow);

                }else{
                    // Headers are built here only when the layout has no children and the feature
                    // has data; otherwise the layout is left as it is.
                    if (fData != null && headersLayout.getChildCount() <= 0) {

                        headersLayout.removeAllViews();

                        DataField checkField = new DataField();
                        checkField.setFieldName("");

                        TextView view = (TextView) getLayoutInflater().inflate(R.layout.aslist_list_item_checkheader, headersLayout, false);
                        view.setText(DataUtils.nullFormatEmpty(checkField.getFieldName()));
                        headersLayout.addView(view);

                        DataField idField = new DataField();
                        idField.setFieldName("ID");

                        if(label != null){
                            idField.setFieldName(getContext().getString(R.string.label));
                        }

                        view = createItemView(headersLayout);
                        view.setText(idField.getFieldName());
                        headersLayout.addView(view);

                        // Ahora todos los datos
                        int count = 0;
                        DataField[] dataFields = fData.getDataFields();
                        if (dataFields != null) {
                            for (DataField dataField : dataFields) {
                                if (dataField != null) {
                                    view = createItemView(headersLayout);
                                    view.setText(dataField.getFieldName());
                                    headersLayout.addView(view);

                                    // Como mucho 15 columnas, seguidas de una última columna vacía
                                    if (++count >= 15) {
                                        DataField lastField = new DataField();
                                        lastField.setFieldName("");
                                        lastField.setFieldValue("");
                                        view = createItemView(headersLayout);
                                        view.setText(lastField.getFieldName());
                                        headersLayout.addView(view);
                                        break;
                                    }
                                }
                            }
                            // Mostrar la cabecera
                            headersLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // This branch passes a null column list to the adapter.
                    adapter = new LayerItemAdapter(this, context, this.features, null);
                }
            }
        }

        ListView list = (ListView) findViewById(R.id.list);
        // The adapter is still null if the first feature is null, which leaves the list without
        // rows.
        list.setAdapter(adapter);
        list.setOnScrollListener(new ListRefreshScrollListener(list));
        setOnDismissListener(new SelectionDismissListener(this, selectionManager, mode));
    }

    public void updateTitle(int selectionSize, int totalItems) {
        final String title = selectionSize + " " + context.getString(R.string.selected_pl) + " "
                + context.getString(R.string.from_pl) + " " + totalItems;
        setTitle(title);
    }

    public TextView createItemView(ViewGroup v) {
        return (TextView) getLayoutInflater().inflate(R.layout.aslist_list_item_textview, v, false);
    }

    /**
     * Formatea un valor para el grid. Si es una fecha intenta convertirlo primero.
     */
    public static void bindFieldValue(FeatureListDialog featureListDialog, TextView t, DataField field) {

        String val = field.getFieldValue();

        String fieldName = field.getFieldName();
        // Fields whose name starts with f_ (case-sensitive) or contains fecha (any case) are read
        // as seconds since the epoch. The cast applies before the multiply, so "12.7" becomes 12
        // and then 12000 ms.
        if (fieldName.startsWith("f_") || field.getFieldName().toLowerCase().contains("fecha")) {
            if (val != null) {
                try {
                    long time = (long) Double.parseDouble(val) * 1000L;
                    Date date = new Date(time);
                    val = DataUtils.DATE_FORMAT.format(date);
                }catch (Exception e) {
                    LOG.error("Error al formatear la fecha "+val);
                }

            }
        } else if (fieldName.equals("file") && val != null) {
            // trim path to file
            File f = new File(val);
            // For the file field only the last path element is shown, so "dir/a.jpg" becomes
            // "a.jpg".
            val = f.getName();
        }
        t.setText(DataUtils.nullFormat(val));
    }

    public static DataField findField(DataField[] fields, String fieldName) {

        // A linear scan that ignores case and returns the first match, or null if none matches;
        // every entry and its name must be non-null.
        int size = fields.length;
        for (int i = 0; i < size; i++) {
            DataField f = fields[i];
            if (f.getFieldName().equalsIgnoreCase(fieldName)) return f;
        }
        return null;
    }
}
