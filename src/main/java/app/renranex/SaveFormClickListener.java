/*
 * Handles the form save button. Action 0 validates every form fragment's editable fields and
 * writes each fragment's error text; only when all forms pass does it copy widget values into the
 * fragments' data fields and call onTableReady on the host. Any other action asks the host to
 * confirm exit. Validation reads each value by field type from the matching widget, falling back
 * to the stored DataField value when the widget or the DataField is missing. Saving converts dates
 * to epoch seconds and booleans through DataUtils.boolean2int.
 */
package app.renranex;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import app.entity.FormFragment;
import app.entity.FormPagerAdapter;

import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.service.values.KeyValuePair;
import es.vellanor.ita.frmdrd.client.ui.form.Field;
import es.vellanor.ita.frmdrd.client.ui.form.FieldType;
import es.vellanor.ita.frmdrd.client.ui.form.Tab;
import es.vellanor.ita.frmdrd.util.DataUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SaveFormClickListener implements View.OnClickListener {

    public final RenraNexActivity host;
    public final int action;

    public SaveFormClickListener(RenraNexActivity host, int action) {
        this.host = host;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                RenraNexActivity activity = host;
                boolean validForms = true;

                // Recoge todos los datos
                FormPagerAdapter fpa = (FormPagerAdapter) host.dataSource.importHelper.d;
                int fms = fpa.getCount();
                // getFragment is called for every page index, from 0 to the adapter count minus
                // one, before the map cast from importHelper.c is iterated; the returned fragments
                // are not used here.
                for (int i=0; i< fms; i++){
                    host.dataSource.importHelper.getFragment(i);
                }

                Map store = (Map) host.dataSource.importHelper.c;
                for(Integer k : (Set<Integer>) store.keySet())
                {
                    // Obtenemos el FormFragment
                    FormFragment form = (FormFragment) store.get(k);
                    boolean validForm = true;

                    // Obtenemos su tab con valores
                    Tab t = form.tab;
                    // A form without a tab is skipped entirely, so its message is neither cleared
                    // nor updated.
                    if (t == null) {continue;}
                    // limpiamos mensajes anteriores
                    form.message = "";
                    for (Field f :  t.getFields()) {
                        // Only editable fields with a persisted field name are checked, and that
                        // name is the key into the form's widgets map.
                        if (!f.isEditable() || f.getPersistedField()==null) continue;
                        if (f.getRegexp()!=null) {
                            boolean valid = true;
                            // The pattern is applied only to TEXT fields, and empty text passes
                            // it. For example, with the pattern [0-9]+ the value 12a fails and is
                            // reported, while an empty box is left for the required check.
                            if (f.getType()== FieldType.TEXT) {
                                // buscamos el campo en el widget segun su persistedField
                                EditText et = (EditText) form.widgets.get(f.getPersistedField());
                                // comprueba que no es vacio
                                if (et != null && et.getText()!=null) {
                                    String value = et.getText().toString();
                                    if (value !=null && value.length() > 0 && !value.matches(f.getRegexp())) {
                                        valid = false;
                                    }
                                }
                            }
                            if (!valid){
                                form.message = form.message+"ERROR: "+form.context.getString(R.string.thefield)+" \""+f.getName()+"\" "+form.context.getString(R.string.doesntmatchtheformat)+"\n";
                                validForm = false;
                            }
                        }
                        if (f.isRequired()) {
                            boolean filled = true;
                            // obtiene el field
                            DataField df = form.findField(f.getPersistedField());
                            // obtiene el widget
                            View widget = (View)form.widgets.get(f.getPersistedField());
                            String valor = null;
                            // When the DataField or the widget is missing, the stored DataField
                            // value is used; with no DataField the value stays null and the field
                            // counts as unfilled. A widget whose class does not match the field
                            // type also leaves the value null.
                            if (df==null || widget==null) {
                                    if (df != null) valor = df.getFieldValue();
                            // segun el tipo obtenga el valor
                            } else if (f.getType() == FieldType.TEXT && widget instanceof EditText) {
                                valor = ((EditText)widget).getText().toString();
                            } else if ((f.getType() == FieldType.COMBO || f.getType() == FieldType.DROPDOWN) && widget instanceof Spinner) {

                                KeyValuePair key = (KeyValuePair)((Spinner)widget).getSelectedItem();
                                if (key!= null) {
                                    valor = key.getKey();
                                    // A spinner key of -1 means no choice and counts as empty.
                                    if (valor.equalsIgnoreCase("-1")) valor = null;
                                }
                            } else if (f.getType() == FieldType.DATE && widget instanceof Button) {
                                valor = ((Button) widget).getText().toString();
                            } else if (f.getType() == FieldType.BOOLEAN && widget instanceof Switch) {
                                Switch sw = (Switch)widget;
                                // A switch always yields true or false, so a required BOOLEAN
                                // field always counts as filled.
                                valor = new Boolean(sw.isChecked()).toString();
                            } else if (f.getType() == FieldType.SIGN && widget instanceof ImageView) {
                                valor = DataUtils.ImageView2Hex((ImageView) widget);
                            }
                            // Null, empty text and the placeholder <vacío> all count as unfilled.
                            if (valor == null || valor.isEmpty() || valor.equalsIgnoreCase("<vacío>")) {
                                filled = false;
                            }

                                if (filled==false) {
                                form.message = form.message+"ERROR: "+form.context.getString(R.string.thefield)+" \""+f.getName()+"\" "+form.context.getString(R.string.itmustbefilled)+"\n";
                                validForm = false;
                            }
                        }
                    }
                    // Each error line ends with a newline, and the last one is trimmed before
                    // updateMessage shows the text. Valid forms also get their cleared message
                    // shown.
                    if (!validForm && !form.message.isEmpty()) {
                        form.message = form.message.substring(0, form.message.length() - 1);
                    }
                    form.updateMessage();
                    if (!validForm) {validForms=false;}
                }

                // A single invalid form blocks saving for all forms.
                if (validForms) {

                    // copia los datos al datasource;
                    Map forms = (Map) host.dataSource.importHelper.c;
                    for(Integer k : (Set<Integer>) forms.keySet())
                    {
                        FormFragment form = (FormFragment) forms.get(k);

                        HashMap<String, View> w = form.widgets;

                        if (w ==null) {continue;}
                        // Obtenemos su tab con valores
                        Tab t = form.tab;
                        if (t == null || t.getFields() == null) {continue;}
                        // Here the lookup key is the widget's tag, not the map key. The tab field
                        // is matched to that tag ignoring case, and widgets with no matching
                        // DataField or Field are skipped.
                        for (String persistedField : w.keySet()) {
                            View widget = w.get(persistedField);
                            String tag = widget.getTag().toString();
                            DataField df = form.findField(tag);
                            Field f = null;
                            if (tag != null && form.tab != null && form.tab.getFields() != null) {
                                for (Field tabField : form.tab.getFields()) {
                                    if (tag.equalsIgnoreCase(tabField.getPersistedField())) {
                                        f = tabField;
                                        break;
                                    }
                                }
                            }
                            if (df==null ||  f ==null) {continue;}
                            String valor =  null;
                            if (f.getType() == FieldType.TEXT && widget instanceof EditText) {
                                valor = ((EditText)widget).getText().toString();
                            } else if ((f.getType() == FieldType.COMBO || f.getType() == FieldType.DROPDOWN) && widget instanceof Spinner) {
                                KeyValuePair key = (KeyValuePair)((Spinner)widget).getSelectedItem();
                                // Unlike validation, a -1 key is stored as it is. A spinner with
                                // no selection is skipped, leaving the old value in place.
                                if (key==null) continue;
                                valor = key.getKey();
                            } else if (f.getType() == FieldType.DATE && widget instanceof Button) {
                                try{
                                    // The button text is parsed with DataUtils.DATE_FORMAT and the
                                    // milliseconds are divided by 1000, so a date whose getTime()
                                    // is 86,400,000 is stored as 86400. Text that fails to parse
                                    // is stored unchanged.
                                    Date date = DataUtils.DATE_FORMAT.parse(((Button)widget).getText().toString());
                                    // fecha en segundos
                                    valor = ""+date.getTime()/1000;
                                    form.setFieldValue(tag, valor);
                                    continue;
                                }catch (ParseException e){
                                    valor = ((Button)widget).getText().toString();
                                }
                            } else if (f.getType() == FieldType.BOOLEAN && widget instanceof Switch) {
                                Switch sw = (Switch)widget;
                                // The switch state goes through DataUtils.boolean2int and is
                                // stored as the decimal string of the result.
                                valor = ""+DataUtils.boolean2int(sw.isChecked());

                            } else if (f.getType() == FieldType.SIGN && widget instanceof ImageView) {
                                valor = DataUtils.ImageView2Hex((ImageView)widget);
                                // A null signature hex leaves the field's existing value
                                // untouched.
                                if (valor==null) continue;
                            } else {
                                // Any other combination of field type and widget is not written.
                                continue;
                            }
                            form.setFieldValue(tag, valor);
                        }
                    }

                    activity.onTableReady();
                } else {
                    Context context = host;
                    Toast.makeText(context, context.getString(R.string.founderroronform), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                host.confirmExit();
        }
    }
}
