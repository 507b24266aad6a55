/*
 * Builds one page of a data-entry form at runtime: for each Field of tab it inflates a row (text
 * box, spinner, date button, switch, signature image, separator, info or error row) and fills it
 * from the DataField in fields whose name matches ignoring case. tab, entity and fields are only
 * read here, so they must be assigned before the first onCreateView. That call builds the rows
 * once, guarded by initialized, and the retained instance returns the same rootView afterwards.
 * Editable widgets are kept in widgets by column name, and buildChoices reads an earlier spinner's
 * selection from there for a dependent query.
 */
package app.entity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SpinnerItemSelectedListener;
import androidx.fragment.app.Fragment;

import es.vellanor.ita.crtcyl.client.controller.impl.ConnectionPoolManagerImpl;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtcyl.util.SQLiteUtils;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.service.values.KeyValuePair;
import es.vellanor.ita.frmdrd.client.ui.form.Field;
import es.vellanor.ita.frmdrd.client.ui.form.FieldType;
import es.vellanor.ita.frmdrd.client.ui.form.Tab;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jsqlite.Stmt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.dialog.ImageDialog;
import app.geom.IdGenerator;
import app.properties2.PropertiesReader;

/**
 * Pages de formulario
 */
public class FormFragment extends Fragment {

    /**
     * Shared logger for date conversion notices and for failures while loading choice lists.
     */
    public static final Log log = LogFactory.getLog(FormFragment.class);

    /**
     * Parent layout that receives one inflated row per field; it is emptied before the rows are
     * added.
     */
    public LinearLayout container;
    /**
     * Banner line that updateMessage fills from message or hides.
     */
    public TextView errorView;

    public Context context;
    /**
     * tab and entity are only read during the first onCreateView; with a null tab, or a tab
     * without fields, the page stays empty.
     */
    public Tab tab;
    public Entity entity;

    /**
     * Set after the first build; it keeps onCreateView from rebuilding rows and lets updateMessage
     * touch errorView only once that view exists.
     */
    public boolean initialized = false;
    /**
     * Text for the banner; null or empty hides it.
     */
    public String message = null;

    /**
     * Maps a lower-cased column name to a lower-cased values-file base name, parsed from the
     * table's valuesFromList; stays null when entity or its table is null.
     */
    public HashMap valuesMap;
    /**
     * Row data the widgets are filled from; setFieldValue writes back into these same objects in
     * place.
     */
    public DataField[] fields;

    /**
     * Holo dialog theme wrapper that every row is inflated with.
     */
    public ContextThemeWrapper themedContext;

    public View rootView;

    /**
     * Maps a persisted column name to its editable widget (EditText, Spinner, Button or
     * ImageView); buildChoices also reads it while later spinners build query-based choices.
     */
    public final HashMap widgets = new HashMap();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FormFragment() {
    }

    /**
     * Because the instance is retained, initialized and rootView survive a rotation, so
     * onCreateView hands back the existing tree instead of rebuilding it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment vive en rotacion
        setRetainInstance(true);

    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!initialized) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // parent itself.
            rootView = inflater.inflate(R.layout.tool_renranex_finisher_fromxmlfragment, container, false);
            this.container = rootView.findViewById(R.id.tool_renranex_finisher_fromxmfragment_containerlayout);
            this.errorView = rootView.findViewById(R.id.tool_renranex_finisher_fromxmfragment_error);
            // Here container is the ViewGroup parameter, which shadows the field assigned above,
            // so the theme wraps the parent's context.
            themedContext = new ContextThemeWrapper(container.getContext(), android.R.style.Theme_Holo_Dialog);
            // Rows are built only when the tab has a field list; removeAllViews drops anything the
            // layout itself declared in the container.
            if (tab != null && tab.getFields() != null) {
                this.container.removeAllViews();

                // Relacion campo -> fichero de valores (campo=fichero;campo=fichero)
                if (entity != null && entity.getTable() != null) {

                    valuesMap = new HashMap();
                    if (entity.getTable().getValuesFromList() != null) {

                        // Example: "Tipo=Tipos;Estado" yields {"tipo" → "tipos"}; "Estado" has no
                        // '=' and is skipped, as is any entry with more than one '='.
                        String listas[] = entity.getTable().getValuesFromList().split(";");
                        for (String lista : listas) {
                            String campos[] = lista.split("=");
                            if (campos != null && campos.length == 2) {
                                valuesMap.put(campos[0].toLowerCase(), campos[1].toLowerCase());
                            }
                        }
                    }
                }

                // Each branch either sets fieldView, leaves it null, or skips the field with
                // continue; a null fieldView gets one more try as an error row after the branches.
                for (Field field : tab.getFields()) {
                    View fieldView = null;
                    // Campos tipo texto
                    if (FieldType.TEXT == field.getType()) {

                        // A column missing from fields, or a null persisted name, takes this path;
                        // createErrorView returns null for the latter, so such a field adds no
                        // row.
                        if (!hasField(field.getPersistedField())) {
                            fieldView = createErrorView(field);

                        } else {
                            // Campo tipo texto y en modo lectura/escritura
                            if (field.isEditable()) {
                                // se omite en el caso de que no tenga datos persistentes
                                if (field.getPersistedField() == null) {
                                    continue;
                                }
                                fieldView = View.inflate(themedContext, R.layout.tool_renranex_userform_text, null);
                                TextView nameView = fieldView.findViewById(R.id.field_layout_name);
                                // Every row of a layout carries the same resource ids, so each
                                // looked-up view gets a new id from IdGenerator.nextId() in place
                                // of the shared one.
                                nameView.setId(IdGenerator.nextId());
                                TextView hintView = fieldView.findViewById(R.id.field_layout_hint);
                                hintView.setId(IdGenerator.nextId());
                                EditText valueView = fieldView.findViewById(R.id.field_layout_value);
                                valueView.setId(IdGenerator.nextId());
                                valueView.setInputType(field.getInputType());
                                // default value
                                if (field.getDefaultValue() != null) {
                                    // The default text is written first so that a stored value,
                                    // applied further down, replaces it.
                                    valueView.setText(field.getDefaultValue());
                                }
                                // Borrar caja de texto
                                ImageView delete = fieldView.findViewById(R.id.field_layout_x);
                                delete.setId(IdGenerator.nextId());
                                // si no esta habilitado el borrar por defecto se oculta
                                if (!field.isDeletable()) {
                                    delete.setVisibility(View.GONE);
                                }
                                // The delete icon is wired even when hidden; clicking it empties
                                // the text box.
                                delete.setOnClickListener(view -> {
                                    valueView.setText(null);
                                });

                                nameView.setText(field.getName());
                                bindHint(hintView, field);
                                bindExtendedHint(nameView, field);

                                String value = null;
                                DataField dataField = findField(field.getPersistedField());
                                if (dataField != null) {
                                    value = dataField.getFieldValue();
                                }
                                // Empty text and the "<vacío>" marker count as no value and leave
                                // the default in place; a stored "12" replaces a default of "0".
                                if (value != null && !"".equalsIgnoreCase(dataField.getFieldValue()) && !"<vacío>".equalsIgnoreCase(dataField.getFieldValue())) {
                                    valueView.setText(value);
                                }

                                // The tag and the widgets entry both carry the column name, so the
                                // widget can be traced back to its DataField.
                                valueView.setTag(field.getPersistedField());
                                this.widgets.put(field.getPersistedField(), valueView);
                            } else {
                                // campo no editable
                                // se omite en el caso de que no tenga datos persistentes

                                if (field.getPersistedField() == null) {

                                    continue;
                                }
                                // Read-only rows reuse the noedit text layout, as read-only combo
                                // and date rows do, and are not added to widgets.
                                fieldView = View.inflate(themedContext, R.layout.tool_renranex_userform_text_noedit, null);

                                TextView nameView = fieldView.findViewById(R.id.field_layout_name);
                                nameView.setId(IdGenerator.nextId());
                                TextView hintView = fieldView.findViewById(R.id.field_layout_hint);
                                hintView.setId(IdGenerator.nextId());
                                TextView valueView = fieldView.findViewById(R.id.field_layout_value);
                                valueView.setId(IdGenerator.nextId());
                                nameView.setText(field.getName());
                                bindHint(hintView, field);
                                bindExtendedHint(nameView, field);
                                // values
                                String value = null;
                                DataField dataField = findField(field.getPersistedField());
                                if (dataField != null) {
                                    value = dataField.getFieldValue();
                                }
                                // DataUtils.nullFormat receives null when the column has no
                                // DataField.
                                valueView.setText(DataUtils.nullFormat(value));
                            }
                        }


                    } else if (field.getType() == FieldType.COMBO || field.getType() == FieldType.DROPDOWN) {

                        // Spinner
                        if (!hasField(field.getPersistedField())) {
                            fieldView = createErrorView(field);


                        } else {
                            // Campo combo y en modo lectura/escritura
                            if (field.isEditable()) {
                                if (field.getPersistedField() == null) {
                                    continue;
                                }
                                fieldView = View.inflate(themedContext, R.layout.tool_renranex_userform_spinner, null);
                                TextView nameView = fieldView.findViewById(R.id.field_layout_name);
                                nameView.setId(IdGenerator.nextId());
                                TextView hintView = fieldView.findViewById(R.id.field_layout_hint);
                                hintView.setId(IdGenerator.nextId());
                                Spinner valueView = fieldView.findViewById(R.id.field_layout_value);
                                valueView.setId(IdGenerator.nextId());
                                nameView.setText(field.getName());

                                bindHint(hintView, field);
                                bindExtendedHint(nameView, field);

                                // For query-driven lists buildChoices may read spinners already in
                                // widgets, so a spinner can depend only on fields placed earlier
                                // in this tab.
                                List<KeyValuePair> choices = buildChoices(field);
                                ArrayAdapter<KeyValuePair> adapter = new ArrayAdapter(getActivity(),
                                        R.layout.narrow_spinner_item, choices);
                                // Adapter para el layout del select
                                adapter.setDropDownViewResource(R.layout.tool_renranex_spinner_list_item);
                                // narrow_spinner_item lays out the closed spinner and
                                // tool_renranex_spinner_list_item each open row; ArrayAdapter
                                // renders each KeyValuePair through toString().
                                valueView.setAdapter(adapter);
                                // The selection follows the stored key, else the default key, else
                                // index 0.
                                valueView.setSelection(findSelectedIndex(choices, field));

                                valueView.setTag(field.getPersistedField());
                                this.widgets.put(field.getPersistedField(), valueView);
                                valueView.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, 12));

                            } else {
                                // combo no editable
                                if (field.getPersistedField() == null) {
                                    continue;
                                }
                                fieldView = View.inflate(themedContext, R.layout.tool_renranex_userform_text_noedit, null);
                                TextView nameView = fieldView.findViewById(R.id.field_layout_name);
                                nameView.setId(IdGenerator.nextId());
                                TextView hintView = fieldView.findViewById(R.id.field_layout_hint);
                                hintView.setId(IdGenerator.nextId());
                                TextView valueView = fieldView.findViewById(R.id.field_layout_value);
                                valueView.setId(IdGenerator.nextId());
                                nameView.setText(field.getName());
                                bindHint(hintView, field);
                                bindExtendedHint(nameView, field);
                                List<KeyValuePair> choices = buildChoices(field);
                                // findSelectedIndex gives 0 when nothing matches, so the text
                                // falls back to the first option, which is the blank entry for
                                // most sources.
                                int selection = findSelectedIndex(choices, field);

                                // An empty list shows the nullFormat text for null instead of
                                // indexing into the list.
                                valueView.setText(DataUtils.nullFormat(choices.isEmpty() ? null : choices.get(selection).toString()));

                            }
                        }


                    } else if (field.getType() == FieldType.DATE) {
                        if (!hasField(field.getPersistedField())) {
                            fieldView = createErrorView(field);


                        } else {
                            // Campos tipo fecha y con modo lectura/escritura
                            if (field.isEditable()) {
                                if (field.getPersistedField() == null) {
                                    continue;
                                }
                                fieldView = View.inflate(themedContext, R.layout.tool_renranex_userform_date, null);
                                TextView nameView = fieldView.findViewById(R.id.field_layout_name);
                                nameView.setId(IdGenerator.nextId());
                                TextView hintView = fieldView.findViewById(R.id.field_layout_hint);
                                hintView.setId(IdGenerator.nextId());
                                Button valueView = fieldView.findViewById(R.id.field_layout_value);
                                valueView.setId(IdGenerator.nextId());
                                Button todayView = fieldView.findViewById(R.id.field_layout_today);
                                todayView.setId(IdGenerator.nextId());
                                // borrar fecha
                                ImageView delete = fieldView.findViewById(R.id.field_layout_x);
                                delete.setId(IdGenerator.nextId());
                                // si no esta habilitado el borrar por defecto se oculta
                                if (!field.isDeletable()) {
                                    delete.setVisibility(View.GONE);
                                }

                                // The delete, value and today buttons share DateButtonListener
                                // with modes 0, 1 and 2 respectively, all acting on valueView.
                                delete.setOnClickListener(new DateButtonListener(this, valueView, 0));
                                // defecto
                                if (field.getDefaultValue() != null) {

                                    try {
                                        // The default is parsed only to check that it fits
                                        // DATE_FORMAT; the parsed Date is discarded, and an
                                        // unparsable default is ignored, leaving the button text
                                        // unset.
                                        Date date = DataUtils.DATE_FORMAT.parse(field.getDefaultValue());
                                        valueView.setText(field.getDefaultValue());
                                    } catch (ParseException parseException) {
                                        // ignore
                                    }
                                }
                                valueView.setOnClickListener(new DateButtonListener(this, valueView, 1));
                                todayView.setOnClickListener(new DateButtonListener(this, valueView, 2));


                                nameView.setText(field.getName());
                                bindHint(hintView, field);
                                bindExtendedHint(nameView, field);

                                String value = null;
                                DataField dataField = findField(field.getPersistedField());
                                if (dataField != null) {
                                    value = dataField.getFieldValue();
                                }
                                // Stored dates are seconds, possibly with a fraction, turned into
                                // milliseconds: "90.5" becomes 90 s, i.e. new Date(90000). Text
                                // that does not parse is logged and shown unchanged.
                                if (value != null && !"".equalsIgnoreCase(value) && !"<vacío>".equalsIgnoreCase(value)) {
                                    Date date = null;
                                    try {
                                        Double segundos = Double.parseDouble(value);
                                        date = new Date(segundos.longValue() * 1000L);
                                    } catch (Exception exception) {
                                        log.info("Error al formatear la fecha " + value);
                                    }
                                    if (date != null) {
                                        value = DataUtils.DATE_FORMAT.format(date);
                                    }
                                }
                                // Only the "<vacío>" marker keeps the default; any other value,
                                // null included, is written to the button.
                                if (!"<vacío>".equalsIgnoreCase(value)) {
                                    valueView.setText(value);
                                }


                                valueView.setTag(field.getPersistedField());
                                this.widgets.put(field.getPersistedField(), valueView);
                            } else {
                                // date  no editable
                                // se omite en el caso de que no tenga datos persistentes

                                if (field.getPersistedField() == null) {

                                    continue;
                                }
                                fieldView = View.inflate(themedContext, R.layout.tool_renranex_userform_text_noedit, null);
                                TextView nameView = fieldView.findViewById(R.id.field_layout_name);
                                nameView.setId(IdGenerator.nextId());
                                TextView hintView = fieldView.findViewById(R.id.field_layout_hint);
                                hintView.setId(IdGenerator.nextId());
                                TextView valueView = fieldView.findViewById(R.id.field_layout_value);
                                valueView.setId(IdGenerator.nextId());
                                nameView.setText(field.getName());
                                bindHint(hintView, field);
                                bindExtendedHint(nameView, field);

                                String value = null;
                                DataField dataField = findField(field.getPersistedField());
                                // Unlike the editable branch, empty text and the marker go through
                                // parsing too; they fail, are logged, and the raw text is
                                // displayed.
                                if (dataField != null) {
                                    value = dataField.getFieldValue();
                                    Date date = null;
                                    try {
                                        Double segundos = Double.parseDouble(value);
                                        date = new Date(segundos.longValue() * 1000L);
                                    } catch (Exception exception) {
                                        log.info("Error al formatear la fecha " + value);
                                    }
                                    if (date != null) {
                                        value = DataUtils.DATE_FORMAT.format(date);
                                    }

                                }

                                valueView.setText(DataUtils.nullFormat(value));
                            }

                        }


                    } else if (field.getType() == FieldType.BOOLEAN) {
                        if (!hasField(field.getPersistedField())) {
                            fieldView = createErrorView(field);


                        } else {
                            // Campo tipo boolean, Switch  y en modo lectura/escritura
                            if (field.isEditable()) {
                                if (field.getPersistedField() == null) {

                                    continue;
                                }
                                fieldView = View.inflate(themedContext, R.layout.tool_renranex_userform_boolean, null);
                                TextView nameView = fieldView.findViewById(R.id.field_layout_name);
                                nameView.setId(IdGenerator.nextId());
                                TextView hintView = fieldView.findViewById(R.id.field_layout_hint);
                                hintView.setId(IdGenerator.nextId());
                                Switch valueView = fieldView.findViewById(R.id.field_layout_value);
                                valueView.setId(IdGenerator.nextId());
                                nameView.setText(field.getName());
                                bindHint(hintView, field);
                                bindExtendedHint(nameView, field);
                                // default value
                                if (field.getDefaultValue() != null) {
                                    // Boolean.parseBoolean treats only "true", in any letter case,
                                    // as true, so any other default leaves the switch off.
                                    valueView.setChecked(Boolean.parseBoolean(field.getDefaultValue()));
                                }

                                String check = null;
                                DataField dataField = findField(field.getPersistedField());
                                if (dataField != null) {
                                    check = dataField.getFieldValue();
                                }
                                // The stored text overrides the default unless it is the "<vacío>"
                                // marker; false is the fallback passed to
                                // DataUtils.string2boolean.
                                if (!"<vacío>".equalsIgnoreCase(check)) {
                                    valueView.setChecked(DataUtils.string2boolean(check, false));
                                }

                                valueView.setTag(field.getPersistedField());
                                this.widgets.put(field.getPersistedField(), valueView);
                            } else {
                                // check, campo no editable
                                if (field.getPersistedField() == null) {

                                    continue;
                                }
                                // This read-only variant keeps the layout's ids and puts nothing
                                // in widgets or tags.
                                fieldView = View.inflate(themedContext, R.layout.tool_renranex_userform_boolean_noedit, null);
                                TextView nameView = fieldView.findViewById(R.id.field_layout_name);
                                TextView hintView = fieldView.findViewById(R.id.field_layout_hint);
                                Switch valueView = fieldView.findViewById(R.id.field_layout_value);

                                nameView.setText(field.getName());
                                bindHint(hintView, field);
                                bindExtendedHint(nameView, field);

                                String check = null;
                                DataField dataField = findField(field.getPersistedField());
                                if (dataField != null) {
                                    check = dataField.getFieldValue();
                                }
                                // Only the stored value is applied here; the field's default is
                                // not used for read-only switches.
                                valueView.setChecked(DataUtils.string2boolean(check, false));

                            }

                        }


                    } else if (field.getType() == FieldType.SEPARATOR) {
                        // Separator rows bind no data; the label is set and made visible only when
                        // the field has a name.
                        fieldView = View.inflate(themedContext, R.layout.tool_renranex_userform_separator, null);
                        TextView separatorView = fieldView.findViewById(R.id.field_layout_value);
                        separatorView.setId(IdGenerator.nextId());
                        if (field.getName() != null) {
                            separatorView.setText(field.getName());
                            separatorView.setVisibility(View.VISIBLE);
                        }


                    } else if (field.getType() == FieldType.INFO) {

                        // Info rows show only the name and hint, with no value widget and no
                        // widgets entry.
                        fieldView = View.inflate(themedContext, R.layout.tool_renranex_userform_info, null);
                        TextView nameView = fieldView.findViewById(R.id.field_layout_name);
                        nameView.setId(IdGenerator.nextId());
                        TextView hintView = fieldView.findViewById(R.id.field_layout_hint);
                        hintView.setId(IdGenerator.nextId());
                        nameView.setText(field.getName());
                        bindHint(hintView, field);
                        bindExtendedHint(nameView, field);

                    } else if (field.getType() == FieldType.SIGN) {

                        // Signature fields skip the hasField check, so a missing column still gets
                        // a row, just without any image loaded.
                        if (field.getPersistedField() == null) {
                            continue;
                        }
                        fieldView = View.inflate(themedContext, R.layout.tool_renranex_userform_sign, null);
                        TextView nameView = fieldView.findViewById(R.id.field_layout_name);
                        nameView.setId(IdGenerator.nextId());
                        TextView hintView = fieldView.findViewById(R.id.field_layout_hint);
                        hintView.setId(IdGenerator.nextId());
                        ImageView valueView = fieldView.findViewById(R.id.field_layout_value);
                        valueView.setId(IdGenerator.nextId());
                        // sign
                        Button signButton = fieldView.findViewById(R.id.field_layout_sign);
                        signButton.setId(IdGenerator.nextId());


                        nameView.setText(field.getName());
                        bindHint(hintView, field);
                        bindExtendedHint(nameView, field);

                        // value
                        DataField signField = findField(field.getPersistedField());
                        if (signField != null) {
                            // The stored column text is handed to
                            // DataUtils.insertHexIntoImageView, which fills valueView.
                            DataUtils.insertHexIntoImageView(signField.getFieldValue(), valueView);
                        }
                        // onclick firma
                        signButton.setOnClickListener(new ImageClickListener(this, valueView, 0));
                        // image view onclick
                        valueView.setOnClickListener(new ImageClickListener(this, valueView, 1));

                        valueView.setTag(field.getPersistedField());
                        this.widgets.put(field.getPersistedField(), valueView);

                    } else {
                        // pinta el campo con error!!
                        fieldView = createErrorView(field);


                    }
                    // si el campo no tiene vista
                    if (fieldView != null) {
                        // If the retry below is also null (the field has no persisted name), the
                        // field is left out of the page.
                        this.container.addView(fieldView);
                    } else {
                        // pinta la vista con error
                        fieldView = createErrorView(field);
                        if (fieldView != null) {
                            this.container.addView(fieldView);
                        }
                    }


                }
            }
            // Set even when tab or its fields were null, so an empty page is not rebuilt on later
            // calls.
            initialized = true;
        }

        // Runs on every call, so a message set while the view was detached shows when the view
        // returns.
        updateMessage();
        return rootView;
    }

    /**
     * Builds a row naming the broken field: the erroronfield resource text, then the field name in
     * quotes and the column in parentheses, e.g. … "Tipo" (tipo_id); returns null when the field
     * has no persisted name.
     */
    public final View createErrorView(Field field) {

        View fieldView = null;

        if (field.getPersistedField() != null) {
            fieldView = View.inflate(themedContext, R.layout.tool_renranex_userform_fielderror, null);
            TextView errorView = fieldView.findViewById(R.id.field_layout_error);
            errorView.setId(IdGenerator.nextId());

            errorView.setText(getActivity().getResources().getText(R.string.erroronfield) + " \"" + field.getName() + "\" (" +
                    field.getPersistedField() + ")");
        }

        return fieldView;
    }

    /**
     * Comprueba si existe la columna persistida en los datos
     */
    public final boolean hasField(String persistedField) {

        // True when some DataField's name equals persistedField ignoring case; false when fields
        // or persistedField is null.
        boolean ok = false;
        if (fields != null && persistedField != null) {
            // Recorrer para saber si existe
            for (DataField dataField : fields) {
                if (persistedField.equalsIgnoreCase(dataField.getFieldName())) {
                    ok = true;
                    break;
                }
            }

        }

        return ok;
    }

    /**
     * Opens ImageDialog for the given ImageView; the window background is made transparent before
     * show so only the dialog's own content is drawn.
     */
    public static void showImageDialog(FormFragment activity, ImageView imageView) {

        Dialog mDialog = new ImageDialog(activity.getActivity(), imageView);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
    }

    /**
     * Looks up the stored key first and, only when it is null or the "<vacío>" marker, the field's
     * default; keys compare ignoring case. Example: choices [("-1",""),("A","Alpha")] with stored
     * "a" give 1; no match in either case gives 0.
     */
    public final int findSelectedIndex(List<KeyValuePair> choices, Field field) {
        int selected = 0;
        // currentValue
        String currentValue = null;
        DataField dataField = null;
        dataField = findField(field.getPersistedField());
        if (dataField != null) {
            currentValue = dataField.getFieldValue();
        }

        if (currentValue == null || "<vacío>".equalsIgnoreCase(currentValue)) {
            if (field.getDefaultValue() != null) {
                // find defaultvalue
                for (int i = 0; i < choices.size(); i++) {
                    KeyValuePair pair = choices.get(i);
                    if (field.getDefaultValue().equalsIgnoreCase(pair.getKey())) {
                        return i;
                    }

                }

            }
        } else {
            for (int i = 0; i < choices.size(); i++) {
                // se guarda la clave
                KeyValuePair pair = choices.get(i);
                if (currentValue.equalsIgnoreCase(pair.getKey())) {
                    return i;
                }
            }
        }


        return selected;
    }

    /**
     * Linear, case-insensitive search by column name that skips null entries; returns the first
     * match, or null when there is none or field or fields is null.
     */
    public final DataField findField(String field) {
        if (field != null && fields != null) {

            for (DataField dataValue : fields) {
                if (dataValue != null && field.equalsIgnoreCase(dataValue.getFieldName())) {
                    return dataValue;
                }
            }
        }

        return null;
    }


    /**
     * Picks one source in fixed order: the field's own choices, then choicesQuery, then
     * choicesFile, then the entity's column-to-file mapping in valuesMap. The result starts with
     * the blank pair ("-1","") except when a values file is missing or no mapping exists.
     */
    public final List<KeyValuePair> buildChoices(Field field) {
        List<KeyValuePair> choices = null;
        if (field.getChoices() != null) {
            // anadir el default: vacio -1

            KeyValuePair keyValuePair = new KeyValuePair("-1", "");
            // The blank entry goes into the list returned by getChoices() at index 0, ahead of the
            // configured options.
            field.getChoices().add(0, keyValuePair);
            choices = field.getChoices();
            return choices;

        } else if (field.getChoicesQuery() != null) {
            //es una consulta
            String path = field.getChoicesQuery().getDbFile();
            String query = field.getChoicesQuery().getQuery();
            // Key - Value
            ArrayList<KeyValuePair> keyValues = new ArrayList();
            keyValues.add(new KeyValuePair("-1", ""));

            Stmt statement = null;
            try {
                // The database path is resolved under "data"; if that file is absent only the
                // blank entry is returned and no connection is opened.
                path = FileUtils2.buildFilePath(path, "data");
                File file = new File(path);
                if (file.exists()) {

                    // existe form, ontonces la query varia
                    // se hace aquí para no abrir conexion innecesariamente
                    if (query.contains("$form.")) {
                        // modificar la query con el valor que tenga el formulario
                        query = query.replace("{", "").replace("}", "");
                        // after $form. comes the field's name, up to the first character that
                        // can't be in a name
                        String fieldForm = query.split("\\$form\\.")[1];
                        // Example: "SELECT id, name FROM town WHERE prov = {$form.prov}" loses its
                        // braces, the text after "$form." starts with "prov", and splitting on
                        // non-word characters leaves "prov" as the widget key.
                        String[] camps = fieldForm.split("\\W");


                        // Only a Spinner already registered replaces the placeholder; any other
                        // widget, or none, leaves "$form.prov" in the query text.
                        View viewResult = (View) this.widgets.get(camps[0]);
                        if(viewResult instanceof Spinner){

                            // When the referenced spinner still shows the blank entry ("-1"), only
                            // the blank entry is returned and the database is not queried.
                            KeyValuePair pair = (KeyValuePair) ((Spinner) viewResult).getSelectedItem();
                            // value es la key
                            if(pair.getKey().equals("-1")) {
                                // si no hay seleccion, puede que emiten errores al buscar...se sale
                                return keyValues;
                            }
                            // With a selected key "7" the example query becomes "... WHERE prov =
                            // 7".
                            query = query.replace("$form." + camps[0], pair.getKey());
                        }
                    }


                    // The connection comes from ConnectionPoolManagerImpl for this path; only the
                    // statement is closed in the finally block.
                    statement = ConnectionPoolManagerImpl.getInstance().getSpatialiteConnection(path).prepare(query);

                    while (statement.step()) {
                        int numOfColumns = statement.column_count();
                        // Rows with fewer than two columns are skipped; column 0 is the stored key
                        // and column 1 the shown label.
                        if (numOfColumns >= 2) {
                            // Key - Value
                            String key = statement.column(0).toString();
                            String value = statement.column(1).toString();
                            keyValues.add(new KeyValuePair(key, value));
                        }
                    }

                }
            } catch (Exception e) {
                // Any failure is logged and the entries read so far are still returned.
                log.error("", e);
            } finally {
                SQLiteUtils.closeStmt(statement);
            }

            return keyValues;

        } else if (field.getChoicesFile() != null) {
            // choicesFile is resolved under "values" by loadValuesFile.
            return loadValuesFile(field.getChoicesFile());


        } else {
            // dinamico
            DataField dataField = findField(field.getPersistedField());
            List<KeyValuePair> values = new ArrayList();
            if (dataField != null && dataField.getFieldName() != null) {
                // Names were lower-cased when valuesMap was filled, so the lookup lower-cases too;
                // "Tipo" maps to "tipos" and loads "tipos.properties". Without a mapping the list
                // stays empty.
                String normalizedKey = dataField.getFieldName().toLowerCase();
                String property = (String) valuesMap.get(normalizedKey);
                if (property != null) {
                    property += ".properties";
                    values = loadValuesFile(property);

                }
            }

            return values;


        }


    }

    /**
     * Reads pairs from the properties file under "values" through PropertiesReader; returns an
     * empty list when the file is absent, otherwise the blank ("-1","") entry followed by the read
     * pairs, skipping nulls. A read failure is logged and leaves what was collected.
     */
    public static ArrayList loadValuesFile(String key) {

        ArrayList<KeyValuePair> values = new java.util.ArrayList<KeyValuePair>();
        String file = FileUtils2.buildFilePath(key, "values");
        File f = new File(file);
        if (f.exists()) {
            try {
                PropertiesReader propertiesReader = new PropertiesReader();
                LinkedList properties = propertiesReader.readProperties(f);
                KeyValuePair all = new KeyValuePair("-1", "");
                values.add(all);
                // pop() takes from the head, so the pairs keep the reader's order.
                while (!properties.isEmpty()) {
                    KeyValuePair property = (KeyValuePair) properties.pop();
                    if (property != null) {
                        values.add(property);
                    }
                }

            } catch (Exception e) {
                log.error("Error al obtener valores", e);
            }
        }
        return values;
    }

    /**
     * Actualiza el mensaje informativo
     */
    public final void updateMessage() {
        // Vista generada por completo
        if (initialized) {

            // errorView exists only after the first build, which is why the initialized guard sits
            // above.
            if (message == null || message.isEmpty()) {
                errorView.setText(null);
                errorView.setVisibility(View.GONE);

            } else {
                errorView.setText(message);
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes value into the first DataField whose name matches ignoring case; a null name or no
     * match changes nothing.
     */
    public final void setFieldValue(String field, String value) {
        if (field == null) {
            return;
        }
        for (DataField dataField : fields) {
            if (field.equalsIgnoreCase(dataField.getFieldName())) {

                dataField.setFieldValue(value);
                break;
            }
        }
    }

    /**
     * Asocia un hint extendido a un textView
     */
    public final void bindExtendedHint(TextView messageView, Field field) {
        // Tapping the name shows the extended hint through HintToastListener with mode 1; bindHint
        // uses mode 0 for the hint line.
        if (field.getExtendedHint() != null) {
            messageView.setOnClickListener(new HintToastListener(this, field, 1));
        }
    }

    /**
     * The hint line is filled and made visible only when the field has a hint, so an extended hint
     * without a plain hint is reachable only through the name.
     */
    public final void bindHint(TextView hintView, Field field) {
        if (hintView != null
                && field.getHint() != null) {
            String hint = field.getHint();

            if (field.getExtendedHint() != null) {
                hintView.setOnClickListener(new HintToastListener(this, field, 0));
            }
            hintView.setText(hint);
            hintView.setVisibility(View.VISIBLE);
        }
    }


}
