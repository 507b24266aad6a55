/*
 * Builds and drives an entity edit dialog. doFinish takes the first not-found entity of a result,
 * prepares the DAO, creates a RenraNexDialog, wires its buttons and calls loadEntity. After the
 * load, FinisherTask calls loadEntityData, which copies the entity's data fields into
 * entityValues, then prepareLayout, which turns each listed column that has a value into an input
 * view registered in inputViews by column name. That view is a spinner from a values file, a date
 * button, a switch or a text field. showLoading and hideLoading swap the loading text with the
 * form. The static name lists are filled by subclasses and shared by all instances.
 */
package es.vellanor.ita.frmdrd.client.ui.finisher;

import app.dialog.FragmentHelpers;
import app.feedback.FeedbackView;
import geometry.GeometryTypeCodes;
import app.properties2.PropertiesReader;
import app.finisher.ImportStats;
import app.schema.ColumnDef;
import app.schema.ColumnType;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.ActionMode;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.FeatureData;
import es.vellanor.ita.crtcyl.core.model.Label;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.service.values.KeyValuePair;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class RenraNexFinisher extends EntityFinisher {
    /**
     * FinisherTask also logs its failures through this logger.
     */
    public static final Log log = LogFactory.getLog(RenraNexFinisher.class);
    /** Nombres de los campos que no se muestran en el formulario */
    public static final ArrayList hiddenFieldNames = new ArrayList<>();
    /** Nombres de los campos editables */
    public static final ArrayList editableFieldNames = new ArrayList<>();

    /**
     * Read from the c_uuid column in prepareLayout and used with the entity's picture label to
     * find its picture files.
     */
    public String uuid;
    /**
     * Set in prepareLayout from the f_creacion column when the field list has one; otherwise it
     * keeps its earlier value.
     */
    public String creationDate;

    //Vistas
    public TextView loadingView;
    /**
     * These views are looked up in doFinish, so showLoading, hideLoading and prepareLayout may
     * only run after doFinish has built the dialog.
     */
    public LinearLayout fieldsLayout;
    public View separator;
    public LinearLayout buttonsLayout;
    /** Botón de fotos */
    public Button picturesButton;
    /** Botón para borrar */
    public Button deleteButton;
    public CheckBox checkBox;
    /** Información de la tabla */
    public Table table;
    /** Tabla que asocia los nombres de los campos con los listados con los valores que pueden tener */
    public HashMap listValueFiles;
    /** Campos a tratar */
    public List<ColumnDef> fieldDescriptors;
    /** Valores de la entidad por nombre de campo */
    public final HashMap entityValues = new HashMap<>();
    /** Vistas de entrada por nombre de campo */
    public final HashMap inputViews = new HashMap<>();

    //<editor-fold desc="Constructor y métodos de acceso">
    /**
     * Creates a new instance of RenraNexFinisher
     */
    public RenraNexFinisher(final Context context, final Activity parentActivity,
                             final FeedbackView feedbackView, ActionMode actionMode) {
        super(context, parentActivity, feedbackView, actionMode);
    }
    //</editor-fold>

    //<editor-fold desc="Métodos auxiliares para representar todos los campos de la entidad">
    /**
     * Añade un campo a un FeatureData.
     * @param featureData Información del Feature actual
     * @param dataField Campo a añadir
     */
    public static void addDataField(FeatureData featureData, DataField dataField) {
        // Copies the current non-null fields into a list, appends the new one and stores a new
        // array, so null slots are dropped while the new field is always appended. Example: [a,
        // null, b] plus c becomes [a, b, c].
        DataField dataFields[];
        ArrayList dataFieldsList = new ArrayList();
        dataFields = featureData.getDataFields();
        if (dataFields != null)
            for (DataField aDataField : dataFields)
                if (aDataField != null)
                    dataFieldsList.add(aDataField);
        dataFieldsList.add(dataField);
        // toArray fills this exactly sized array and returns it; the cast is needed because the
        // list is raw.
        dataFields = new DataField[dataFieldsList.size()];
        featureData.setDataFields((DataField[])dataFieldsList.toArray(dataFields));
    }

    /**
     * Crea la vista de un campo de texto
     * @param columnDef Información del campo
     * @param defaultValue Valor a establecer inicialmente
     * @param type Tipo de dato del campo
     * @return La vista que se representará
     */
    public final LinearLayout createTextField(final ColumnDef columnDef, String defaultValue, String type) {
        // Inflates a row with a name, a value and a clear button; the EditText is put in
        // inputViews under the column name, replacing any earlier view for that name.
        LinearLayout ll = (LinearLayout)View.inflate(themeWrapper, R.layout.tool_renranex_text, null);
        TextView name = (TextView)ll.findViewById(R.id.field_layout_name);
        EditText value = (EditText)ll.findViewById(R.id.field_layout_value);
        ImageView clearButton = (ImageView)ll.findViewById(R.id.field_layout_x);

        // Flags are added, which equals OR here because they use separate bits; any other type
        // name keeps the layout's own input type.
        if (type.equalsIgnoreCase("INTEGER"))
            value.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_SIGNED);
        else if (type.equalsIgnoreCase("DOUBLE"))
            value.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_NUMBER_FLAG_SIGNED);
        else if (type.equalsIgnoreCase("TEXT"))
            value.setInputType(InputType.TYPE_CLASS_TEXT);
        // Two known columns get fixed labels; every other column shows its raw name.
        name.setText(columnDef.name.equalsIgnoreCase("c_refrec")? "Referencia" : columnDef.name.equalsIgnoreCase("d_observa")?"Observaciones":columnDef.name);
        // Empty text and the placeholder "<vacío>", compared ignoring case, leave the field blank.
        if (defaultValue != null && !"".equalsIgnoreCase(defaultValue) && !"<vacío>".equalsIgnoreCase(defaultValue))
            value.setText(defaultValue);
        clearButton.setOnClickListener(new DateFieldClickListener(this, value, 2)); //Borrar
        inputViews.put(columnDef.name, value);
        return ll;
    }

    /**
     * Matches keys ignoring case by a linear scan, since column names may differ in case from the
     * stored field names; a null name gives false.
     */
    public final boolean hasEntityField(String fieldName) {
        if (entityValues != null && fieldName != null) {
            final Iterator iterator = entityValues.keySet().iterator();
            while (iterator.hasNext())
                if (fieldName.equalsIgnoreCase((String)iterator.next()))
                    return true;
        }
        return false;
    }

    /**
     * Obtiene el valor para un campo de la entidad
     * @param fieldName Nombre del campo
     * @return Su valor, o nulo si no hay información para el campo
     */
    public final String getEntityValue(String fieldName) {
        // Returns the value of the first key equal ignoring case; if keys differ only by case,
        // HashMap iteration order decides which one is used. A null result means no matching key
        // or a stored null, and the cast expects String values.
        String key;
        if (entityValues != null && fieldName != null) {
            final Iterator iterator = entityValues.keySet().iterator();
            while (iterator.hasNext()) {
                key = (String)iterator.next();
                if (fieldName.equalsIgnoreCase(key))
                    return (String)entityValues.get(key);
            }
        }
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="Métodos de Finisher">
    /**
     * Muestra la ventana de edición para la primera entidad del resultado.
     * @param finishResult Objeto con información del resultado
     */
    @Override
    public final void doFinish(final ImportStats finishResult) {
        // Does nothing unless the result has at least one not-found entity.
        if (finishResult != null && finishResult.notFound != null
                && finishResult.notFound.size() != 0) {
            entity = (Entity)finishResult.notFound.get(0); //Se edita sólo la primera entidad
            // table is set before prepareDao, which subclasses such as EntityEditFinisher use to
            // pick the DAO.
            table = entity.getTable();
            try {
                // A DAOException here skips building the dialog and is only logged.
                prepareDao();
                String title = context.getString(R.string.edit);
                if (entity.getLabel() != null) {
                    final Label label = entity.getLabel();
                    if (label.getTexto() != null)
                        title = context.getString(R.string.edit) + ": " + label.getTexto();
                }
                // The dialog constructor sets the content view, so the findViewById calls below
                // can find the layout's views.
                dialog = new RenraNexDialog(themeWrapper, title, this);
                fieldsLayout = (LinearLayout)dialog.findViewById(R.id.tool_renranex_layout_fields);
                loadingView = (TextView)dialog.findViewById(R.id.tool_renranex_loading);
                buttonsLayout = (LinearLayout)dialog.findViewById(R.id.tool_renranex_buttons);
                separator = dialog.findViewById(R.id.tool_renranex_separator);
                picturesButton = (Button)dialog.findViewById(R.id.tool_renranex_button_pictures);
                deleteButton = (Button)dialog.findViewById(R.id.tool_renranex_button_delete);
                Button saveButton = (Button)dialog.findViewById(R.id.tool_renranex_button_accept);
                Button cancelButton = (Button)dialog.findViewById(R.id.tool_renranex_button_cancel);
                deleteButton.setOnClickListener(new ActionClickListener(this, 0)); //Borrar
                saveButton.setOnClickListener(new ActionClickListener(this, 2)); //Guardar
                cancelButton.setOnClickListener(new ActionClickListener(this, 3)); //Cancelar
                // The dialog is shown before loadEntity; in EntityEditFinisher that call only
                // starts a background query, and the form is filled when the query returns.
                dialog.show();
                loadEntity();
                if (feedbackView != null)
                    feedbackView.onDialogShown();
            } catch (final Exception e) {
                // Any failure while building the dialog is only logged; the caller gets no error.
                log.error("Error al finalizar la edición", e);
            }
        }
    }

    /**
     * Modifica el icono del botón en función de si hay fotos o no.
     */
    public final void updatePictureIcon() {
        // Runs only while the pictures button is visible, which prepareLayout arranges; the dialog
        // also calls it on every window focus gain, so the pictures are looked up again each time.
        Drawable iconDrawable;
        File[] files;

        if (picturesButton.getVisibility() == View.VISIBLE) {
            // Requires the entity to be a Feature; the active icon is used when at least one
            // picture file is found.
            files = GeometryTypeCodes.findPictures(uuid, ((Feature)entity).getPictureLabel());
            if (files != null && files.length > 0)
                iconDrawable = context.getDrawable(R.drawable.ic_action_picture_active);
            else
                iconDrawable = context.getDrawable(R.drawable.ic_action_picture);
            picturesButton.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
        }
    }

    /**
     * Rebuilds the form from createFieldList and entityValues, so loadEntityData must have run
     * first.
     */
    public final void prepareLayout() {
        String fieldName;

        fieldDescriptors = createFieldList();
        boolean validFields = false;
        listValueFiles = new HashMap();
        // valuesFromList holds ';'-separated column=file pairs, stored in lower case; an entry
        // without exactly one '=' is skipped. Example: "tipo=tipos;estado=est" maps tipo to tipos
        // and estado to est.
        if (table.getValuesFromList() != null) {
            String lines[] = table.getValuesFromList().split(";"), columns[];
            for (String line : lines) {
                columns = line.split("=");
                if (columns != null && columns.length == 2)
                    listValueFiles.put(columns[0].toLowerCase(), columns[1].toLowerCase());
            }
        }
        // With no fields the old views stay and validFields remains false, so the message below is
        // shown and the dialog is dismissed.
        if (fieldDescriptors != null && fieldDescriptors.size() > 0) {
            fieldsLayout.removeAllViews(); //Borramos la vista anterior
            for (ColumnDef columnDef : fieldDescriptors) {
                // Read before the visibility check, so the creation date is kept even when the
                // column is hidden.
                if ("f_creacion".equalsIgnoreCase(columnDef.name)) //Cogemos la fecha de creación
                    creationDate = getEntityValue(columnDef.name);
                // A column gets a view only if it is not in hiddenFieldNames (exact,
                // case-sensitive match) and the entity has a value key for it (any case).
                if (!hiddenFieldNames.contains(columnDef.name) && hasEntityField(columnDef.name)) {
                    validFields = true;
                    View element = null;
                    // A column named in valuesFromList is handled as a list first, ahead of the
                    // date, boolean and text cases.
                    final boolean useList = columnDef.name != null && listValueFiles.containsKey(columnDef.name.toLowerCase());
                    if (useList) {
                        List<KeyValuePair> values = new ArrayList<>();
                        String file;
                        File listFile;

                        if (columnDef.name != null) //Siempre ocurrirá
                            file = (String)listValueFiles.get(columnDef.name.toLowerCase());
                        else
                            file = null;
                        if (file != null) {
                            // The file name gets a .properties suffix and is resolved in a values
                            // directory through FileUtils2.
                            listFile = new File(FileUtils2.buildFilePath(file + ".properties", "values"));
                            if (listFile.exists()) {
                                try {
                                    LinkedList<KeyValuePair> listValues = new PropertiesReader().readProperties(listFile);
                                    values.add(new KeyValuePair("-1", "")); //Simulación del campo que permite dejar valor en blanco
                                    // pop takes from the head, so the file's order is kept after
                                    // the blank entry at index 0.
                                    while (!listValues.isEmpty()) {
                                        KeyValuePair pair = listValues.pop();
                                        if (pair != null)
                                            values.add(pair);
                                    }
                                } catch (Exception e) {
                                    log.error("Error al obtener valores", e);
                                }
                            }
                        }
                        String oldValue = getEntityValue(columnDef.name);
                        // If no list file exists or it could not be read, a text field is used
                        // instead, and it starts with the stored value.
                        if (values.size() == 0) { //Campo de texto
                            element = createTextField(columnDef, oldValue, columnDef.type.toString());
                        } else {
                            // Index 0, the blank entry, stays selected when the stored value is
                            // null or matches no key.
                            int selectionIndex = 0;

                            element = (LinearLayout)View.inflate(themeWrapper, R.layout.tool_renranex_spinner, null);
                            TextView name = (TextView)element.findViewById(R.id.field_layout_name);
                            Spinner value = (Spinner) element.findViewById(R.id.field_layout_value);
                            name.setText(columnDef.name);
                            ArrayAdapter<KeyValuePair> adapter = new ArrayAdapter<>(context, R.layout.narrow_spinner_item, values);
                            adapter.setDropDownViewResource(R.layout.tool_renranex_spinner_list_item);
                            value.setAdapter(adapter);
                            if (oldValue != null) { //Buscar valor por defecto
                                for (int i = 0; i < values.size(); i++) {
                                    // The stored value is matched against each pair's key,
                                    // ignoring case.
                                    if (oldValue.equalsIgnoreCase(values.get(i).getKey())) {
                                        selectionIndex = i;
                                        break;
                                    }
                                }
                            }
                            value.setSelection(selectionIndex);
                            inputViews.put(columnDef.name, value);
                        }
                    } else if (columnDef.type == ColumnType.DATE || columnDef.name.toLowerCase().startsWith("f_")) {
                        Date date = null;
                        final String value = getEntityValue(columnDef.name);

                        try {
                            // The stored value is read as seconds; the cast to long applies before
                            // the multiply, so fractions are dropped. Example: "12.9" gives 12000
                            // ms. A null or non-numeric value is caught, leaving date null and the
                            // button text unset.
                            long timeStamp = (long)Double.parseDouble(value) * 1000;
                            date = new Date(timeStamp);
                        } catch (Exception e)  {
                            log.info("Error al formatear la fecha " + value);
                        }
                        element = (LinearLayout)View.inflate(themeWrapper, R.layout.tool_renranex_date, null);
                        TextView name = (TextView)element.findViewById(R.id.field_layout_name);
                        Button button = (Button)element.findViewById(R.id.field_layout_value);
                        Button todayButton = (Button)element.findViewById(R.id.field_layout_today);
                        ImageView clearButton = (ImageView)element.findViewById(R.id.field_layout_x);
                        name.setText(columnDef.name.equalsIgnoreCase("f_insp")? "Fecha inspección" : columnDef.name);
                        if (date != null)
                            button.setText(""+DataUtils.DATE_FORMAT.format(date));
                        button.setOnClickListener(new DateFieldClickListener(this, button, 0)); //Mostrar fecha
                        todayButton.setOnClickListener(new DateFieldClickListener(this, button, 1)); //Hoy
                        clearButton.setOnClickListener(new DateFieldClickListener(this, button, 2)); //Borrar
                        // For date columns inputViews holds the date Button, not a text field.
                        inputViews.put(columnDef.name, button);
                    } else if (columnDef.type == ColumnType.BOOLEAN) {
                        // false is the fallback passed for a missing or unreadable value.
                        final boolean initialValue = DataUtils.string2boolean(getEntityValue(columnDef.name), false);
                        element = (LinearLayout)View.inflate(themeWrapper, R.layout.tool_renranex_boolean, null);
                        TextView name = (TextView)element.findViewById(R.id.field_layout_name);
                        Switch value = (Switch)element.findViewById(R.id.field_layout_value);
                        name.setText(columnDef.name.equalsIgnoreCase("b_insp")? "Inspeccionado" : columnDef.name);
                        value.setChecked(initialValue);
                        inputViews.put(columnDef.name, value);
                    } else if (columnDef.type == ColumnType.TEXT || columnDef.type == ColumnType.DOUBLE
                                || columnDef.type == ColumnType.INTEGER) {
                        // Only text, double and integer columns get a text field here; any other
                        // column type adds no view but has already set validFields.
                        final String defaultValue = getEntityValue(columnDef.name);
                        element = createTextField(columnDef, defaultValue, columnDef.type.toString());
                    }
                    if (element != null)
                        fieldsLayout.addView(element);
                }
            }

            // The pictures button is offered only when no column is named exactly "image_file",
            // matched case-sensitively.
            boolean pictureFieldFound = false;
            for (ColumnDef pictureField : fieldDescriptors)
                if (pictureField.name.equals("image_file"))
                    pictureFieldFound = true;
            if (!pictureFieldFound) { //No hay imagen
                for (ColumnDef columnDef : fieldDescriptors) {
                    fieldName = columnDef.name;
                    // If several columns match c_uuid in any case, the last one wins.
                    if ("c_uuid".equalsIgnoreCase(fieldName)) //Cogemos el valor de UUID
                        uuid = getEntityValue(fieldName);
                }
                // Either a UUID or a picture label is enough to show the pictures button.
                if (uuid != null || entity.getPictureLabel() != null) {
                    picturesButton.setVisibility(View.VISIBLE);
                    updatePictureIcon();
                    picturesButton.setOnClickListener(new ActionClickListener(this, 1)); //Fotos
                }
            }
        }
        // If no column passed the hidden and value checks, a message is shown and the dialog is
        // dismissed directly rather than through close().
        if (!validFields) {
            FragmentHelpers.showStringToast(context, R.string.renranex_error_nofields, context, Toast.LENGTH_SHORT);
            dialog.dismiss();
        }
    }

    /**
     * Crea la lista de campos a tratar. Cada clase debe sobreescribir éste método.
     * @return La lista de campos a tratar.
     */
    public abstract List createFieldList();

    /**
     * Método que guarda la entidad actualizada
     */
    public abstract void save();

    /**
     * Este método carga en la ventana la información de la entidad situada en la base de datos
     */
    public abstract void loadEntity();

    /**
     * Carga los valores de la entidad en un HashMap
     */
    public final void loadEntityData() {
        // Each non-null field is stored under its own name, overwriting any entry with the same
        // key; nothing is removed, and a null field array throws and is only logged.
        EntityData entityData;
        try {
            entityData = entity.getData();
            if (entityData != null)
                for (DataField dataField : entityData.getDataFields())
                    if (dataField != null)
                        entityValues.put(dataField.getFieldName(), dataField.getFieldValue());
        } catch (Exception e) {
            log.error("Error al cargar los datos de Feature", e);
        }
    }

    @Override
    public final void showLoading(String text) {
        // The parent call shows progress on the feedback view; a null text shows an empty loading
        // message while the form is hidden.
        super.showLoading(text);
        if (text != null)
            loadingView.setText(text);
        else
             loadingView.setText("");
        loadingView.setVisibility(View.VISIBLE);
        fieldsLayout.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
    }

    @Override
    public final void hideLoading() {
        // Undoes showLoading: the loading text is hidden and the fields, buttons and separator are
        // shown again.
        super.hideLoading();
        loadingView.setVisibility(View.GONE);
        fieldsLayout.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
    }
    //</editor-fold>

    //<editor-fold desc="Métodos específicos por cada clase">
    /**
     * Carga el DAO para la tabla. Cada clase debe sobreescribir éste método.
     */
    public abstract void prepareDao() throws DAOException;

    /**
     * Cierra el diálogo de edición. Cada clase debe sobreescribir éste método.
     */
    public abstract void onCancel();
    //</editor-fold>
}
